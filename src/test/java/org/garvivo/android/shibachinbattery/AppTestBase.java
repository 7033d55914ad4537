/*
 * Gives every Robolectric test class one shared setup and a set of user-level steps. Before each
 * test it fetches the application, fakes media durations, records each media player created, marks
 * the policy as agreed, turns auto-rotation off and grants the notification permission. Subclasses
 * then drive the app through helpers: they send the battery broadcast, launch the main screen or
 * the activity it started, click views and dialog views, and read back a dialog's text, a view's
 * drawable and whether a sound played. The battery and click helpers idle the main looper
 * afterwards, so posted work has run before a test asserts.
 */
package org.garvivo.android.shibachinbattery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.shibachinbattery.activity.MainActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the started application, the phone's parts that Robolectric lacks, and
 * a few steps a user takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    /** The media players made since the test began. */
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // Every data source reports a 100 ms duration and no preparation delay, so players can be
        // prepared and started without real media files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Each player's shadow is recorded as it is made, so played() can inspect it later; the
        // list only grows during a test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Set before any screen starts, so every launched activity sees the policy as already
        // agreed.
        AppPreferences.getInstance().setAgreedPolicy(true);
        // Auto-rotation starts at 0, which the rotation toggle test expects before its first
        // toggle.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // Granted up front, so the runtime permission does not block posting notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The sticky battery broadcast, as the system sends it. */
    protected void setBattery(int level, int status) {
        // Sent sticky, so a receiver registered later still gets the last level and status as
        // registerReceiver's return value.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        app.sendStickyBroadcast(intent);
        // Delivers the broadcast to registered receivers before the helper returns.
        ShadowLooper.idleMainLooper();
    }

    protected void setBattery(int level) {
        // Defaults to discharging; e.g. setBattery(50) sends level 50 with
        // BATTERY_STATUS_DISCHARGING.
        setBattery(level, BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    protected MainActivity launchMain(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the screen is fully
        // shown when it is returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected MainActivity launchMain() {
        return launchMain(new Intent(app, MainActivity.class));
    }

    /** Launches the activity that the given one started last, as Android would. */
    protected <T extends Activity> T launchNext(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each start can be launched only once;
        // with nothing started it is null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static void click(Activity activity, int id) {
        // Idling afterwards runs what the click posted, such as a dialog or an activity start.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the latest dialog is showing the given text. */
    protected boolean dialogShows(int stringId) {
        // With no dialog ever shown this is false rather than throwing; the match is a substring
        // of all texts joined together.
        return latestDialog() != null && latestDialog().isShowing()
                && texts(latestDialog().getWindow().getDecorView()).contains(app.getString(stringId));
    }

    private static String texts(View view) {
        // Depth first: a TextView adds its own text plus a newline, and a ViewGroup adds its
        // children's in order. For example, a title "A" and a button "B" give "A\nB\n".
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    protected static void clickInDialog(int id) {
        // Throws if no dialog has been shown or the id is not in it.
        latestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The resource name of the drawable an image view shows, e.g. "img_num_7". */
    protected String imageOf(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        // Works only for drawables Robolectric created from a resource id; the entry name leaves
        // out the package and the type.
        return app.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    /**
     * States taken as proof of playback; a released player loses its state, so played() also
     * checks its position.
     */
    private static final EnumSet<ShadowMediaPlayer.State> STARTED = EnumSet.of(ShadowMediaPlayer.State.STARTED,
            ShadowMediaPlayer.State.PLAYBACK_COMPLETED, ShadowMediaPlayer.State.STOPPED);

    /** Whether a sound resource was started since the test began (or the players were cleared). */
    protected boolean played(int rawId) {
        DataSource sound = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + rawId);
        for (ShadowMediaPlayer player : players) {
            // a released player keeps the position it played to
            if (sound.equals(player.getDataSource())
                    && (STARTED.contains(player.getState()) || player.getCurrentPositionRaw() > 0)) {
                return true;
            }
        }
        return false;
    }
}
