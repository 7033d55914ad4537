/*
 * Builds a volume screen with one SeekBar and a "current/max" label for each of five audio streams
 * (ring, notification, media, voice call and alarm), plus a radio group for the ringer mode. Each
 * bar's range and position are read from AudioManager once, in setupViews. Each listener records
 * progress while the user drags and writes the volume only when the touch ends. The ring and
 * notification bars are tied to the radio group: silent and vibrate disable both bars and show
 * zero, while normal re-enables them and reloads the real volumes. Picking silent on Android 6 or
 * later first checks notification policy access; if it is missing, the user is sent to system
 * settings and the radio group is restored.
 */
package org.garvivo.android.shibachinbattery.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.garvivo.android.shibachinbattery.R;
import org.garvivo.android.shibachinbattery.ads.AdBanner;

/**
 * 音量設定画面
 *
 */
public class VolumeActivity extends BaseActivity {

    /**
     * 画面を構築する
     * ActivityのonCreateで呼ぶ必要あり
     */
    private void setupViews() {

        // The content view must be set before any of the findViewById lookups below.
        this.setContentView(R.layout.activity_volume);

        // 戻る
        ImageView btn1 = findViewById(R.id.ImageBack);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // オーディオマネージャー
        final AudioManager am = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);

        // 着信音量調整
        final int ringVolume = am.getStreamVolume(AudioManager.STREAM_RING);
        final int ringMax = am.getStreamMaxVolume(AudioManager.STREAM_RING);

        final SeekBar seekbarRing = findViewById(R.id.SeekBarVolumeRing);
        // Max is set before progress so the thumb is placed against this stream's own range; for
        // example, a ring volume of 5 with a max of 7 puts the thumb at 5/7 of the bar.
        seekbarRing.setMax(ringMax);
        seekbarRing.setProgress(ringVolume);

        final TextView textRing = findViewById(R.id.TextVolumeRing);
        // The label format is "volume/max", e.g. "5/7".
        textRing.setText(ringVolume + "/" + ringMax);

        // 通知音量
        final int notificationVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        final int notificationMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

        final SeekBar seekbarNotification = findViewById(R.id.SeekBarVolumeNotification);
        seekbarNotification.setMax(notificationMaxVolume);
        seekbarNotification.setProgress(notificationVolume);

        final TextView textNotification = findViewById(R.id.TextVolumeNotification);
        textNotification.setText(notificationVolume + "/" + notificationMaxVolume);

        seekbarRing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Starts at the volume read at build time and follows every progress change, including
            // programmatic setProgress calls from the other listeners and the radio group, so a
            // release always writes the current thumb value.
            private int lastProgress = ringVolume;

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                lastProgress = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The volume is written only on release, not on each drag step; FLAG_PLAY_SOUND plays
            // a sample at the new level.
            public void onStopTrackingTouch(SeekBar seekBar) {
                textRing.setText(lastProgress + "/" + ringMax);
                am.setStreamVolume(AudioManager.STREAM_RING, lastProgress, AudioManager.FLAG_PLAY_SOUND);

                // 通知音量のUI連動
                int num = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                textNotification.setText(num + "/" + notificationMaxVolume);
                // This setProgress also fires the notification bar's onProgressChanged, updating
                // its lastProgress to the value just read back.
                seekbarNotification.setProgress(num);
            }
        });

        seekbarNotification.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private int lastProgress = notificationVolume;

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                lastProgress = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The mirror of the ring listener: writes the notification stream on release, then
            // reads the ring volume back into the ring bar and label.
            public void onStopTrackingTouch(SeekBar seekBar) {
                textNotification.setText(lastProgress + "/" + notificationMaxVolume);
                am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, lastProgress, AudioManager.FLAG_PLAY_SOUND);

                // 着信音量のUI連動
                int num = am.getStreamVolume(AudioManager.STREAM_RING);
                textRing.setText(num + "/" + ringMax);
                // Also fires the ring bar's onProgressChanged, so its lastProgress follows the
                // value read back.
                seekbarRing.setProgress(num);
            }
        });

        // メディア音量調整
        final int musicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int musicMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The media, call and alarm bars are independent; each listener touches only its own
        // stream and label.
        SeekBar seekbarMusic = findViewById(R.id.SeekBarVolumeMusic);
        seekbarMusic.setMax(musicMaxVolume);
        seekbarMusic.setProgress(musicVolume);

        final TextView textMusic = findViewById(R.id.TextVolumeMusic);
        textMusic.setText(musicVolume + "/" + musicMaxVolume);

        seekbarMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private int lastProgress = musicVolume;

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                lastProgress = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                textMusic.setText(lastProgress + "/" + musicMaxVolume);
                // Same write-on-release pattern as ring, without syncing any other bar.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, lastProgress, AudioManager.FLAG_PLAY_SOUND);
            }
        });


        // 通話音量調整
        final int callVolume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        final int callMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

        SeekBar seekbarCall = findViewById(R.id.SeekBarVolumeCall);
        seekbarCall.setMax(callMaxVolume);
        seekbarCall.setProgress(callVolume);

        final TextView textCall = findViewById(R.id.TextVolumeCall);
        textCall.setText(callVolume + "/" + callMaxVolume);

        seekbarCall.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private int lastProgress = callVolume;

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                lastProgress = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                textCall.setText(lastProgress + "/" + callMaxVolume);
                // Writes only the voice call stream; no other bar or label is refreshed.
                am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, lastProgress, AudioManager.FLAG_PLAY_SOUND);
            }
        });

        //アラーム音量調整
        final int alarmVolume = am.getStreamVolume(AudioManager.STREAM_ALARM);
        final int alarmMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);

        SeekBar seekbarAlarm = findViewById(R.id.SeekBarVolumeAlarm);
        seekbarAlarm.setMax(alarmMaxVolume);
        seekbarAlarm.setProgress(alarmVolume);

        final TextView textAlarm = findViewById(R.id.TextVolumeAlarm);
        textAlarm.setText(alarmVolume + "/" + alarmMaxVolume);

        seekbarAlarm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private int lastProgress = alarmVolume;

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                lastProgress = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                textAlarm.setText(lastProgress + "/" + alarmMaxVolume);
                // Writes only the alarm stream; no other bar or label is refreshed.
                am.setStreamVolume(AudioManager.STREAM_ALARM, lastProgress, AudioManager.FLAG_PLAY_SOUND);
            }
        });

        // マナー設定
        RadioGroup group = findViewById(R.id.RadioGroup);

        // Syncs the radio group and bar enablement to the system ringer mode before the listener
        // is attached, so the check() call inside does not trigger onCheckedChanged on this first
        // pass.
        updateRingerMode(am, seekbarRing, seekbarNotification);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // The listener fires for programmatic check() calls as well as taps.
                if (id == R.id.RadioSilent) {
                    // Android6以上の場合は許可がないと無音に設定できないので許可を促す
                    if (!checkNotificationPolicy()) {
                        // Puts the radio back on the mode the system still reports. Because the
                        // listener is attached by now, that check() re-enters onCheckedChanged
                        // with that mode's id and runs its branch.
                        updateRingerMode(am, seekbarRing, seekbarNotification);

                        // Returns without touching the ringer mode or the bars' progress.
                        return;
                    }

                    // 無音の場合
                    seekbarRing.setEnabled(false);
                    seekbarNotification.setEnabled(false);

                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                    // バーのつまみをリセットする
                    seekbarRing.setProgress(0);
                    seekbarNotification.setProgress(0);

                    textRing.setText("0/" + ringMax);
                    textNotification.setText("0/" + notificationMaxVolume);

                } else if (id == R.id.RadioManner) {
                    // マナーの場合
                    seekbarRing.setEnabled(false);
                    seekbarNotification.setEnabled(false);

                    // Uses the same disable-and-zero steps as silent, but sets vibrate mode and
                    // then buzzes once.
                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                    // バーのつまみをリセットする
                    seekbarRing.setProgress(0);
                    seekbarNotification.setProgress(0);

                    textRing.setText("0/" + ringMax);
                    textNotification.setText("0/" + notificationMaxVolume);

                    // バイブをオンにする
                    Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                    // Vibrates for 250 milliseconds as feedback that vibrate mode was chosen.
                    vib.vibrate(250);
                } else {
                    // 着信バーの動作をさせる
                    seekbarRing.setEnabled(true);
                    seekbarNotification.setEnabled(true);

                    // The ringer mode is set to normal before the volumes are read back, so the
                    // bars show whatever levels the system reports after the switch.
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                    int num1 = am.getStreamVolume(AudioManager.STREAM_RING);
                    int num2 = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

                    // バーのつまみを現在の音量に合わせる
                    seekbarRing.setProgress(num1);
                    seekbarNotification.setProgress(num2);

                    textRing.setText(num1 + "/" + ringMax);
                    textNotification.setText(num2 + "/" + notificationMaxVolume);
                }
            }
        });
    }

    /**
     * Maps the system ringer mode to a radio id and bar enablement; any mode other than silent or
     * vibrate is treated as normal. Bar progress and labels are left unchanged.
     */
    private void updateRingerMode(AudioManager am, SeekBar seekbarRing, SeekBar seekbarNotification) {
        int ringerMode = am.getRingerMode();

        int checked;
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            checked = R.id.RadioSilent;

            seekbarRing.setEnabled(false);
            seekbarNotification.setEnabled(false);
        } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            checked = R.id.RadioManner;

            seekbarRing.setEnabled(false);
            seekbarNotification.setEnabled(false);
        } else {
            checked = R.id.RadioNormal;

            seekbarRing.setEnabled(true);
            seekbarNotification.setEnabled(true);
        }

        // Finds the group again by id instead of taking it as a parameter.
        RadioGroup group = findViewById(R.id.RadioGroup);
        group.check(checked);
    }


    private boolean checkNotificationPolicy() {
        // Below Android 6 (API 23) it returns true without checking, since
        // isNotificationPolicyAccessGranted exists only from that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        Context appContext = getApplicationContext();
        NotificationManager manager = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
        if (manager.isNotificationPolicyAccessGranted()) {
            // 許可されている
            return true;
        }

        // 許可されていない場合は設定画面を開く
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        // Opens the system screen for notification policy access and returns false at once without
        // waiting for the result, so the user must pick silent again after coming back.
        startActivity(intent);

        // Tells the user why the settings screen opened.
        Toast.makeText(this, R.string.permission_request, Toast.LENGTH_LONG).show();

        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // UI構築
        setupViews();

        // バナー広告を設置
        AdBanner ad = new AdBanner(this);
        // The banner is created after setupViews has set the content view.
        ad.show();
    }


    @Override
    protected void onResume() {
        // Volumes are not re-read on resume, so changes made elsewhere while this screen was
        // paused are not shown until the screen is rebuilt.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
