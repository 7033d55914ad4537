/*
 * Tests the main screen's buttons and the system dialog that some of them open. The checks cover
 * the privacy page chosen by locale, the alarm and stamp pages, the memo and clock apps launched
 * or offered through the store, the volume screen's sliders and ringer buttons, and the
 * auto-rotation toggle, which first needs write-settings permission. Each test launches the main
 * screen and clicks real views and dialog views with the base helpers. It then checks the started
 * intents and the faked system services, not what other apps do.
 */
package org.garvivo.android.shibachinbattery;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Process;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.garvivo.android.shibachinbattery.activity.MainActivity;
import org.garvivo.android.shibachinbattery.activity.VolumeActivity;
import org.garvivo.android.shibachinbattery.activity.WebActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's buttons and its system dialog (issue 2, jobs 4 and 5). */
public class MainButtonsTest extends AppTestBase {

    /**
     * Packages that install() can register as apps with a launcher activity.
     */
    private static final String CLOCK = "org.garvivo.android.simpleanalogclock";
    private static final String MEMO = "org.garvivo.android.shibachinmemo";

    @Test
    public void userDataPolicyOpensPageForLocale() {
        // The default locale is JVM-wide, so it is saved here and restored in finally to keep it
        // from leaking into later tests.
        Locale locale = Locale.getDefault();
        try {
            MainActivity main = launchMain();
            click(main, R.id.LayoutUserData);
            // The test's default locale gets the _en page.
            assertTrue(launchNext(main, WebActivity.class).getIntent().getStringExtra("extra_url").endsWith("_en.html"));

            // The locale is read on each click, so changing it between clicks switches to the _ja
            // page.
            Locale.setDefault(Locale.JAPAN);
            click(main, R.id.LayoutUserData);
            assertTrue(launchNext(main, WebActivity.class).getIntent().getStringExtra("extra_url").endsWith("_ja.html"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void alarmAndLineStampOpenTheirPages() {
        MainActivity main = launchMain();
        click(main, R.id.LayoutAlarm);
        // The alarm button opens the system's alarm list.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(main).getNextStartedActivity().getAction());

        click(main, R.id.LayoutGame);
        Intent stamp = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, stamp.getAction());
        // The stamp button opens a VIEW intent whose URI ends with the tested path.
        assertTrue(stamp.getDataString().endsWith("/4428"));
    }

    @Test
    public void memoAndClockLaunchWhenInstalledElseOfferTheStore() {
        MainActivity main = launchMain();
        // With the memo app not installed, the tap shows a dialog offering the store.
        click(main, R.id.LayoutMemo);
        assertTrue(latestDialog().isShowing());
        // No closes the dialog and starts nothing.
        clickInDialog(R.id.ButtonNo);
        assertFalse(latestDialog().isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        click(main, R.id.LayoutMemo);
        clickInDialog(R.id.ButtonYes);
        assertFalse(latestDialog().isShowing());
        // Yes opens the store listing for the memo package with a referrer parameter.
        assertEquals("market://details?id=" + MEMO + "&referrer=battery_memo", shadowOf(main).getNextStartedActivity().getDataString());

        install(CLOCK);
        click(main, R.id.LayoutSystem);
        clickInDialog(R.id.LayoutClock);
        // The clock is started through the application, so the intent is read from the app's
        // shadow rather than the activity's.
        assertEquals(CLOCK, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Registers a fake package with one MAIN/LAUNCHER activity named <package>.Main, enough for a
     * launcher-intent lookup to resolve it.
     */
    private void install(String packageName) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void volumeScreenShowsAndSetsStreamsAndRingerMode() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int[] streams = {AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_ALARM};
        for (int stream : streams) {
            // Ring, notification, call and alarm start at 3 and music at 4, so each slider's
            // starting value is known.
            audio.setStreamVolume(stream, 3, 0);
        }
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        MainActivity main = launchMain();
        click(main, R.id.LayoutSystem);
        clickInDialog(R.id.LayoutVolume);
        assertFalse(latestDialog().isShowing());
        VolumeActivity volume = launchNext(main, VolumeActivity.class);

        // The maximum comes from the faked audio service, so the expected label is built from it
        // rather than from a fixed number.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        TextView text = volume.findViewById(R.id.TextVolumeMusic);
        assertEquals("4/" + max, text.getText().toString());
        SeekBar bar = volume.findViewById(R.id.SeekBarVolumeMusic);
        // a slider touched and let go without moving keeps its stream's volume
        int[] bars = {R.id.SeekBarVolumeRing, R.id.SeekBarVolumeNotification, R.id.SeekBarVolumeCall, R.id.SeekBarVolumeAlarm};
        for (int i = 0; i < bars.length; i++) {
            SeekBar untouched = volume.findViewById(bars[i]);
            // Calling stop-tracking directly imitates a touch that does not move the bar, so each
            // stream has to stay at 3.
            shadowOf(untouched).getOnSeekBarChangeListener().onStopTrackingTouch(untouched);
            assertEquals(3, audio.getStreamVolume(streams[i]));
        }
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Moving the bar to 2 and letting go sets music to 2 and the label to 2/max, e.g. "2/15"
        // when the maximum is 15.
        bar.setProgress(2);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("2/" + max, text.getText().toString());
        // The other labels only have to keep the current/max form.
        for (int id : new int[]{R.id.TextVolumeRing, R.id.TextVolumeNotification, R.id.TextVolumeCall, R.id.TextVolumeAlarm}) {
            assertTrue(((TextView) volume.findViewById(id)).getText().toString().matches("\\d+/\\d+"));
        }

        // The manner button maps to vibrate mode.
        click(volume, R.id.RadioManner);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        click(volume, R.id.RadioNormal);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Silent mode needs notification policy (Do Not Disturb) access, so access is granted
        // before that click.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        click(volume, R.id.RadioSilent);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void autoRotationAsksForWriteSettingsThenToggles() throws Exception {
        // An errored write-settings op leaves the app unable to change system settings.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        MainActivity main = launchMain();
        click(main, R.id.LayoutSystem);
        clickInDialog(R.id.LayoutAutoRotation);
        // Without permission the toggle opens the system's write-settings screen and leaves
        // rotation at 0.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Once permission is allowed, the same dialog toggle turns rotation on and switches its
        // icon and text.
        clickInDialog(R.id.LayoutAutoRotation);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        assertEquals("btn_auto_rotate", imageOf(latestDialog().findViewById(R.id.ImageAutoRotation)));
        assertEquals(app.getString(R.string.activity_main_btn_auto_rotation),
                ((TextView) latestDialog().findViewById(R.id.TextAutoRotation)).getText().toString());
        // A second toggle turns rotation off again and shows the portrait icon.
        clickInDialog(R.id.LayoutAutoRotation);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        assertEquals("btn_portrait", imageOf(latestDialog().findViewById(R.id.ImageAutoRotation)));
    }

    /**
     * Sets the write-settings app-op for this app's uid and package; MODE_ALLOWED lets the toggle
     * change the setting.
     */
    private void setWriteSettings(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }
}
