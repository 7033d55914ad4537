/*
 * Base screen class whose shared click feedback reads the sound and vibration settings from
 * AppPreferences at each tap, so a changed setting applies on the next tap without reopening the
 * screen. playClickSound and onButtonTap only forward to playClickFeedback, so both settings apply
 * to all three.
 */
package org.garvivo.android.shibachinbattery.activity;

import android.app.Activity;
import android.os.Vibrator;

import org.garvivo.android.shibachinbattery.AppPreferences;
import org.garvivo.android.shibachinbattery.R;
import org.garvivo.android.shibachinbattery.SoundPlayer;

/**
 * 各画面の基底クラス
 */
public class BaseActivity extends Activity {

    /**
     * Click sound when the sound setting is on, a short vibration when the vibration setting is on.
     */
    protected void playClickFeedback() {
        if (AppPreferences.getInstance().isSoundEnabled()) {
            SoundPlayer.getInstance().playSound(getApplicationContext(), R.raw.tm2_switch001);
        }
        if (AppPreferences.getInstance().isVibrationEnabled()) {
            // The two settings are checked separately, so sound and vibration can play together,
            // alone, or not at all.
            Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // The vibration lasts 30 milliseconds.
            vib.vibrate(30);
        }
    }

    protected void playClickSound() {
        playClickFeedback();
    }

    protected void onButtonTap() {
        playClickFeedback();
    }
}
