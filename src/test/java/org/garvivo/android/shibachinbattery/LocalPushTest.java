/*
 * Tests the daily bonus push. The application's start leaves one alarm a day ahead, aimed at the
 * push receiver. Firing that alarm either sets it again or posts notification 300 with stamps from
 * the bonus schedule, depending on the days passed since the push start time. Days are faked by
 * moving that start time back rather than the clock. Tapping the posted notification is checked to
 * unlock the first stamp on the main screen and to show the matching bonus dialog.
 */
package org.garvivo.android.shibachinbattery;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.garvivo.android.shibachinbattery.activity.MainActivity;
import org.garvivo.android.shibachinbattery.receiver.LocalPushAlarmReceiver;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local bonus push, from its alarm to the bonus dialog (issue 5). */
public class LocalPushTest extends AppTestBase {

    /**
     * The L makes the product long, so startedDaysAgo(43), about 3.7 billion ms, does not overflow
     * an int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The one pending alarm, checked to be about a day ahead and aimed at the receiver. */
    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        // Exactly one alarm must be pending, so each firing must leave a single alarm behind.
        List<ShadowAlarmManager.ScheduledAlarm> pending = alarms().getScheduledAlarms();
        assertEquals(1, pending.size());
        ShadowAlarmManager.ScheduledAlarm alarm = pending.get(0);
        assertEquals(LocalPushAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Allows one minute of slack for the time between scheduling and this check.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - DAY) < 60 * 1000);
        return alarm;
    }

    private void fire() {
        // Cleared first, so a missing notification afterwards proves this firing posted nothing.
        notifications().cancelAll();
        alarms().fireAlarm(nextAlarm());
        ShadowLooper.idleMainLooper();
    }

    private void startedDaysAgo(int days) {
        AppPreferences.getInstance().setLocalPushStartTime(System.currentTimeMillis() - days * DAY);
    }

    @Test
    public void startSetsOneBonusAlarmADayAhead() {
        // Nothing is launched; the application's start alone has set the alarm, and nextAlarm's
        // asserts are the whole test.
        nextAlarm();
    }

    @Test
    public void firstFiringPostsOneDayBonusAndLaterOnesFollowTheSchedule() {
        fire();
        // The first firing sets status 1 and posts the one-day bonus at once, before three days
        // have passed.
        assertEquals(1, AppPreferences.getInstance().getLocalPushStatus());
        // Four scheduled stamps, all still locked while the notification is up.
        List<Integer> stamps = LocalPushScheduler.getBonusStamps();
        assertEquals(4, stamps.size());
        for (int stamp : stamps) {
            assertFalse(WidgetItemManager.getInstance().isEnabled(stamp));
        }
        // The custom content view is inflated into a throwaway parent so its stamp image and title
        // can be read.
        View bonus = shadowOf(notifications()).getNotification(300).contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getResources().getResourceEntryName(WidgetItemManager.getInstance().getImageId(stamps.get(0))),
                imageOf(bonus.findViewById(R.id.ImageStamp01)));
        assertEquals(app.getString(R.string.notification_1day_title), ((TextView) bonus.findViewById(R.id.TextTitle)).getText().toString());
        nextAlarm();

        // before 3 days the alarm is only set again
        fire();
        assertEquals(1, AppPreferences.getInstance().getLocalPushStatus());
        assertNull(shadowOf(notifications()).getNotification(300));
        nextAlarm();

        // Four days after the start the status moves from 1 to 3.
        startedDaysAgo(4);
        fire();
        assertEquals(3, AppPreferences.getInstance().getLocalPushStatus());
        assertTrue(shadowOf(notifications()).getNotification(300) != null);

        // from 28 days on every 15 more
        AppPreferences.getInstance().setLocalPushStatus(28);
        // Day 42 is one short of 28 plus 15, so the status stays 28; day 43 moves it to 43.
        startedDaysAgo(42);
        fire();
        assertEquals(28, AppPreferences.getInstance().getLocalPushStatus());
        startedDaysAgo(43);
        fire();
        assertEquals(43, AppPreferences.getInstance().getLocalPushStatus());
    }

    @Test
    public void fewerThanFiveLockedDesignsPostNothing() {
        // With indices 0 to 38 unlocked, fewer than five designs stay locked, and the firing posts
        // nothing.
        for (int i = 0; i < 39; i++) {
            WidgetItemManager.getInstance().enableItem(i);
        }
        fire();
        assertNull(shadowOf(notifications()).getNotification(300));
    }

    @Test
    public void tappedBonusUnlocksFirstDesignAndShowsBonusDialog() throws Exception {
        fire();
        Notification bonus = shadowOf(notifications()).getNotification(300);
        // The notification's intent is started through the application, so it is read from the
        // app's shadow.
        bonus.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The action string is matched exactly as spelt.
        assertEquals("action_local_push_bouns", open.getAction());
        int first = LocalPushScheduler.getBonusStamps().get(0);

        // Launching with that intent unlocks the first stamp, shows the widget badge and opens the
        // one-day bonus dialog.
        MainActivity main = launchMain(open);
        assertTrue(WidgetItemManager.getInstance().isEnabled(first));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ImageBadgeWidget).getVisibility());
        assertTrue(dialogShows(R.string.dialog_bouns_1day_title));
        assertEquals(app.getResources().getResourceEntryName(WidgetItemManager.getInstance().getImageId(first)),
                imageOf(latestDialog().findViewById(R.id.ImageStamp01)));
        // the gacha button follows the star rules: the first tap shows the intro
        clickInDialog(R.id.ButtonGacha);
        assertTrue(dialogShows(R.string.gacha_first_message));

        // At status 3 the same intent shows the general bonus dialog instead of the one-day one.
        AppPreferences.getInstance().setLocalPushStatus(3);
        launchMain(open);
        assertTrue(dialogShows(R.string.dialog_bouns_title));
        assertFalse(dialogShows(R.string.dialog_bouns_1day_title));
        clickInDialog(R.id.ButtonClose);
        assertFalse(latestDialog().isShowing());
    }
}
