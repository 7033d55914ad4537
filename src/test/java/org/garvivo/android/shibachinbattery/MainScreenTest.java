/*
 * Checks the main screen from launch onward: the policy hand-over on first start, the level digits
 * and background, the character's pressed image and sound, star refill from stored times, the
 * widget badge and the upgrade dialog. Each test sets preferences or the battery before launching,
 * so the screen reads them as it is created. The battery cases then change the state on the live
 * screen and expect it to redraw without a relaunch.
 */
package org.garvivo.android.shibachinbattery;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.garvivo.android.shibachinbattery.activity.MainActivity;
import org.garvivo.android.shibachinbattery.activity.PolicyActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start and the main screen's own display (issue 2, jobs 1, 2 and 6). */
public class MainScreenTest extends AppTestBase {

    @Test
    public void firstLaunchShowsPolicyUntilAgreed() {
        // Without a stored agreement, the main screen finishes during create and its next started
        // activity is the policy screen.
        AppPreferences.getInstance().setAgreedPolicy(false);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(first.isFinishing());
        PolicyActivity policy = launchNext(first, PolicyActivity.class);

        // Agreeing both stores the flag and finishes the policy screen in favour of the main
        // screen.
        click(policy, R.id.ButtonAgree);
        assertTrue(AppPreferences.getInstance().isAgreedPolicy());
        assertTrue(policy.isFinishing());
        MainActivity main = launchNext(policy, MainActivity.class);
        assertFalse(main.isFinishing());

        // the next launch goes straight to the main screen
        MainActivity again = Robolectric.buildActivity(MainActivity.class).create().get();
        assertFalse(again.isFinishing());
    }

    @Test
    public void showsLevelDigitsAndBackgroundAndFollowsBattery() {
        // The sampled levels pin the digit split and one background each. At 47 the tens show 4
        // and the ones 7 on back02. At 7 the tens are hidden on back01. At 100 the hundreds digit
        // shows with 0 0 on back04. At 60 the background is back03.
        setBattery(47);
        MainActivity main = launchMain();
        assertEquals("img_num_4", imageOf(main.findViewById(R.id.ImageNumber10)));
        assertEquals("img_num_7", imageOf(main.findViewById(R.id.ImageNumber1)));
        assertEquals(View.GONE, main.findViewById(R.id.ImageNumber100).getVisibility());
        assertEquals("img_num_back02", imageOf(main.findViewById(R.id.ImageBattery)));

        setBattery(7);
        assertEquals(View.GONE, main.findViewById(R.id.ImageNumber10).getVisibility());
        assertEquals("img_num_7", imageOf(main.findViewById(R.id.ImageNumber1)));
        assertEquals("img_num_back01", imageOf(main.findViewById(R.id.ImageBattery)));

        setBattery(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ImageNumber100).getVisibility());
        assertEquals("img_num_0", imageOf(main.findViewById(R.id.ImageNumber10)));
        assertEquals("img_num_0", imageOf(main.findViewById(R.id.ImageNumber1)));
        assertEquals("img_num_back04", imageOf(main.findViewById(R.id.ImageBattery)));

        assertEquals(View.GONE, main.findViewById(R.id.LayoutCloud).getVisibility());
        // While charging, the background becomes the charging image and the cloud layout appears;
        // a plain 60 afterwards restores both.
        setBattery(60, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("img_charging", imageOf(main.findViewById(R.id.ImageBattery)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.LayoutCloud).getVisibility());

        setBattery(60);
        assertEquals("img_num_back03", imageOf(main.findViewById(R.id.ImageBattery)));
        assertEquals(View.GONE, main.findViewById(R.id.LayoutCloud).getVisibility());
    }

    @Test
    public void characterShowsPressedImageAndPlaysItsSound() {
        MainActivity main = launchMain();
        View icon = main.findViewById(R.id.ImageMainIcon);
        String idle = imageOf(icon);
        // The idle name is "img_char_" plus a two-digit character number and "_1", so the digits
        // sit at indices 9 and 10.
        assertTrue(idle, idle.matches("img_char_\\d\\d_1"));
        int character = Integer.parseInt(idle.substring(9, 11));

        touch(icon, MotionEvent.ACTION_DOWN);
        // Pressing swaps the trailing 1 for 2, so img_char_03_1 becomes img_char_03_2.
        assertEquals(idle.substring(0, 12) + "2", imageOf(icon));
        // Characters cycle through the five level sounds: character 3 gives index 2
        // (battery_lv_03), and character 7 gives (7 - 1) % 5 = 1 (battery_lv_02).
        int sound = new int[]{R.raw.battery_lv_01, R.raw.battery_lv_02, R.raw.battery_lv_03,
                R.raw.battery_lv_04, R.raw.battery_lv_05}[(character - 1) % 5];
        assertTrue(played(sound));
        touch(icon, MotionEvent.ACTION_UP);
        assertEquals(idle, imageOf(icon));

        // Forgets earlier players so the next check sees only a player created after sound is
        // turned off.
        players.clear();
        AppPreferences.getInstance().setSoundEnabled(false);
        touch(icon, MotionEvent.ACTION_DOWN);
        assertTrue(players.isEmpty());
    }

    /**
     * Builds a touch at (10, 10) with equal down and event times and no meta state, and sends it
     * through dispatchTouchEvent so the view's own touch handling runs.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void starsRefillOnePerFiveMinutesAndCarryTheRest() {
        // The setup is 2 stars, 8 minutes since the last launch and 3 minutes already carried.
        // That makes 11 minutes, which earn two stars at five minutes each, so 2 + 2 = 4 and 1
        // minute carries on.
        long minute = 60 * 1000;
        AppPreferences.getInstance().setGameGachaStar(2);
        AppPreferences.getInstance().setLastLaunchTime(System.currentTimeMillis() - 8 * minute);
        AppPreferences.getInstance().setRecoverTimeForStar(3 * minute);
        MainActivity main = launchMain();

        // 8 + 3 minutes earn two stars; one minute carries over
        assertEquals(4, AppPreferences.getInstance().getGameGachaStar());
        long carried = AppPreferences.getInstance().getRecoverTimeForStar();
        // A 5-second margin allows for the time that passes between storing the launch time and
        // the screen reading it.
        assertTrue(String.valueOf(carried), carried >= minute && carried < minute + 5000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ImageStar4).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ImageStar5).getVisibility());
    }

    @Test
    public void starsStopAtFiveAndDropTheCarry() {
        AppPreferences.getInstance().setGameGachaStar(1);
        // An hour would earn twelve stars, but the count stops at five and no remainder is kept.
        AppPreferences.getInstance().setLastLaunchTime(System.currentTimeMillis() - 60 * 60 * 1000);
        MainActivity main = launchMain();

        assertEquals(5, AppPreferences.getInstance().getGameGachaStar());
        assertEquals(0, AppPreferences.getInstance().getRecoverTimeForStar());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ImageStar5).getVisibility());
    }

    @Test
    public void widgetBadgeFollowsPreference() {
        AppPreferences.getInstance().setKisekaeBadge(true);
        assertEquals(View.VISIBLE, launchMain().findViewById(R.id.ImageBadgeWidget).getVisibility());
        AppPreferences.getInstance().setKisekaeBadge(false);
        assertEquals(View.GONE, launchMain().findViewById(R.id.ImageBadgeWidget).getVisibility());
    }

    @Test
    public void upgradeIntentShowsUpgradeDialog() {
        // Launching with this action alone shows the upgrade dialog, which its close button
        // dismisses.
        launchMain(new Intent(app, MainActivity.class).setAction("action_upgrade_notify"));
        assertTrue(latestDialog().isShowing());
        assertTrue(latestDialog().findViewById(R.id.ButtonClose) != null);
        clickInDialog(R.id.ButtonClose);
        assertFalse(latestDialog().isShowing());
    }
}
