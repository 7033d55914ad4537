/*
 * Tests the star-based gacha from the main screen through the roll. Covered are taps that show the
 * intro, spend a star or show the not-enough-star dialog; rolls that unlock one locked design, or
 * miss once all are unlocked; outside intents that open the gacha only while stars are left; and
 * an old reward video that turns the button into a refill. State lives in the AppPreferences and
 * WidgetItemManager instances, which the tests set and read directly around the activities.
 */
package org.garvivo.android.shibachinbattery;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.garvivo.android.shibachinbattery.activity.BatteryGachaActivity;
import org.garvivo.android.shibachinbattery.activity.MainActivity;
import org.garvivo.android.shibachinbattery.activity.WidgetDesginActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gacha, its star rules and the rewarded video (issue 6). */
public class GachaTest extends AppTestBase {

    @Before
    public void launchedBefore() {
        // no stars refill from a launch long ago
        AppPreferences.getInstance().setLastLaunchTime(System.currentTimeMillis());
    }

    private static int stars() {
        return AppPreferences.getInstance().getGameGachaStar();
    }

    private static String text(BatteryGachaActivity gacha) {
        return ((TextView) gacha.findViewById(R.id.TextGachaResult)).getText().toString();
    }

    @Test
    public void firstTapShowsIntroThenTapsSpendStarsUntilNone() {
        // On a first tap the intro is shown and no star is spent, so the count is still five.
        MainActivity main = launchMain();
        click(main, R.id.LayoutGacha);
        assertTrue(dialogShows(R.string.gacha_first_message));
        assertEquals(5, stars());
        clickInDialog(R.id.ButtonClose);

        // With the intro closed, one tap spends a star, hides the fifth star image and starts the
        // gacha.
        click(main, R.id.LayoutGacha);
        assertEquals(4, stars());
        assertEquals(View.GONE, main.findViewById(R.id.ImageStar5).getVisibility());
        assertTrue(System.currentTimeMillis() - AppPreferences.getInstance().getLastGachaTapTime() < 5000);
        // Also asserts that the started activity is the gacha screen.
        launchNext(main, BatteryGachaActivity.class);

        // no stars, and a reward video watched lately
        AppPreferences.getInstance().setGameGachaStar(0);
        AppPreferences.getInstance().setLastRewardVideoTime(System.currentTimeMillis());
        // A fresh main screen reads the zero count; because the video is recent, the tap shows the
        // not-enough dialog and starts nothing.
        main = launchMain();
        click(main, R.id.LayoutGacha);
        assertTrue(dialogShows(R.string.not_enough_star_message));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void gachaUnlocksRolledDesignOnHitAndNothingOnMiss() {
        // Prepares the gacha sounds so that played() finds the start sound among the recorded
        // players.
        SoundPlayer.getInstance().prepareGachaSound(app);
        ActivityController<BatteryGachaActivity> controller = null;
        int hit = -1;
        // The roll is random, so up to 30 gacha screens are launched until one leaves a design in
        // 2 to 42 unlocked; the loop stops at the first hit.
        for (int i = 0; i < 30 && hit < 0; i++) {
            controller = Robolectric.buildActivity(BatteryGachaActivity.class).setup();
            for (int design = 2; design < 43; design++) {
                // Keeps the highest unlocked design in the range, or -1 if none.
                hit = WidgetItemManager.getInstance().isEnabled(design) ? design : hit;
            }
        }
        assertTrue(played(R.raw.gacha_start));
        assertTrue(hit >= 2);
        assertTrue(AppPreferences.getInstance().isKisekaeBadge());
        // the success frames end with the design and its title
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Resource name of the hit design's image, compared against what each screen shows.
        String image = app.getResources().getResourceEntryName(WidgetItemManager.getInstance().getImageId(hit));
        // a rotation shows the same result and rolls no more
        for (int i = 0; i < 3; i++) {
            // recreate() mimics a rotation; the new instance has to restore the shown result
            // instead of rolling again.
            BatteryGachaActivity gacha = controller.recreate().get();
            assertEquals(image, imageOf(gacha.findViewById(R.id.ImageGachaResult)));
            assertEquals(app.getString(WidgetItemManager.getInstance().getTitleId(hit)), text(gacha));
        }
        // Exactly one design in 2 to 42 ends up unlocked, even after earlier missed attempts.
        for (int design = 2; design < 43; design++) {
            assertEquals(design == hit, WidgetItemManager.getInstance().isEnabled(design));
        }
        assertEquals(View.VISIBLE, launchMain().findViewById(R.id.ImageBadgeWidget).getVisibility());
        WidgetDesginActivity design = Robolectric.buildActivity(WidgetDesginActivity.class).setup().get();
        // Design views are named from ImageWidgetItem01, one ahead of the design index; e.g.
        // design 7 is ImageWidgetItem08.
        int item = app.getResources().getIdentifier(String.format("ImageWidgetItem%02d", hit + 1), "id", app.getPackageName());
        assertEquals(image, imageOf(design.findViewById(item)));

        // every design unlocked: a certain miss
        for (int i = 0; i < 43; i++) {
            // Indices 0 through 42.
            WidgetItemManager.getInstance().enableItem(i);
        }
        // Cleared so that the later assert shows a miss does not set the badge.
        AppPreferences.getInstance().setKisekaeBadge(false);
        BatteryGachaActivity gacha = Robolectric.buildActivity(BatteryGachaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.gacha_miss), text(gacha));
        // A miss shows a character thumbnail numbered 000 to 099.
        assertTrue(imageOf(gacha.findViewById(R.id.ImageGachaResult)).matches("img_character_0\\d\\d_thumb"));
        assertFalse(AppPreferences.getInstance().isKisekaeBadge());
        click(gacha, R.id.ButtonClose);
        assertTrue(gacha.isFinishing());
    }

    @Test
    public void outsideIntentsOpenGachaOnlyWhileStarsLeft() {
        // Skips the intro dialog so that each intent goes straight to the gacha.
        AppPreferences.getInstance().setFirstGameGacha(false);
        // A recent video keeps the refill path out of the way.
        AppPreferences.getInstance().setLastRewardVideoTime(System.currentTimeMillis());
        String[] actions = {"action_gacha_battery_charge", "action_quick_gacha", "action_quick_gacha_badge"};
        for (String action : actions) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                    new Intent(app, MainActivity.class).setAction(action)).setup();
            assertEquals(BatteryGachaActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
            // a rotation re-creates the screen with the same intent; it must not spend another star
            assertNull(shadowOf(controller.recreate().get()).getNextStartedActivity());
        }
        // Three actions from five stars leave two, which shows the recreates spent none.
        assertEquals(2, stars());
        AppPreferences.getInstance().setGameGachaStar(0);
        // With no stars, each action starts nothing and shows no dialog, unlike a tap on the
        // button.
        for (String action : actions) {
            MainActivity main = launchMain(new Intent(app, MainActivity.class).setAction(action));
            assertNull(shadowOf(main).getNextStartedActivity());
            assertNull(latestDialog());
        }
    }

    @Test
    public void rewardVideoAfterThreeHoursRefillsStars() {
        AppPreferences.getInstance().setFirstGameGacha(false);
        AppPreferences.getInstance().setGameGachaStar(0);
        // Four hours ago, past the three hours after which the button offers a reward video.
        AppPreferences.getInstance().setLastRewardVideoTime(System.currentTimeMillis() - 4 * 60 * 60 * 1000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // No stars and an old video switch the button to the reward image.
        assertEquals("btn_reward", imageOf(main.findViewById(R.id.ImageGacha)));

        // The tap refills the stars to five and records the video time at once.
        click(main, R.id.LayoutGacha);
        assertEquals(5, stars());
        assertTrue(System.currentTimeMillis() - AppPreferences.getInstance().getLastRewardVideoTime() < 5000);
        // The rewarded dialog is checked after a pause and resume, the cycle that leaving the
        // screen and coming back causes.
        controller.pause().resume();
        assertTrue(dialogShows(R.string.reward_rewarded_meesage));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ImageStar5).getVisibility());
        clickInDialog(R.id.ButtonPositive);
        // Another pause and resume after closing the dialog must not show it again.
        controller.pause().resume();
        assertFalse(latestDialog().isShowing());

        // within 3 hours of the video the normal button stays
        AppPreferences.getInstance().setGameGachaStar(0);
        // Resume reads the stars again; a video under three hours old keeps the normal gacha image
        // even at zero.
        controller.pause().resume();
        assertEquals("btn_gachya", imageOf(main.findViewById(R.id.ImageGacha)));
    }
}
