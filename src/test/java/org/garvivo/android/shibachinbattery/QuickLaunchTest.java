/*
 * Exercises the quick-launch notification with id 1. The main screen starts its service once, and
 * the bar shows the level and charge state and follows battery changes. Destroying the service
 * removes both the bar and the service instance, and a missing notification permission stops the
 * start and asks for it instead. Each bar button, or the older receiver path, opens the main
 * screen with an action that it turns into the matching screen or dialog.
 */
package org.garvivo.android.shibachinbattery;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.garvivo.android.shibachinbattery.activity.BatteryGachaActivity;
import org.garvivo.android.shibachinbattery.activity.FlashLightActivity;
import org.garvivo.android.shibachinbattery.activity.MainActivity;
import org.garvivo.android.shibachinbattery.calc.Calculator;
import org.garvivo.android.shibachinbattery.receiver.QuickLaunchReceiver;
import org.garvivo.android.shibachinbattery.service.MainService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quick-launch notification and its service (issue 3). */
public class QuickLaunchTest extends AppTestBase {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Inflates the RemoteViews into a real view tree under a throwaway FrameLayout parent so
     * findViewById can read the result.
     */
    private View apply(RemoteViews views) {
        return views.apply(app, new FrameLayout(app));
    }

    private String level(Notification bar) {
        return ((TextView) apply(bar.contentView).findViewById(R.id.TextBattery)).getText().toString();
    }

    /**
     * Creates the service and sends it start command 1, then runs the main looper so work the
     * service posts, such as the notification, is done before the caller looks.
     */
    private ServiceController<MainService> startService(Intent intent) {
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return service;
    }

    @Test
    public void mainScreenStartsServiceWhoseBarFollowsBatteryUntilStopped() {
        setBattery(42);
        launchMain();
        // getNextStartedService consumes the recorded intent, which is why the later null check
        // proves the second launch started nothing new.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        ServiceController<MainService> service = startService(started);
        assertSame(service.get(), MainService.getInstance());
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification bar = shadowOf(notifications()).getNotification(1);
        assertEquals("42%", level(bar));
        // At 42%, the bar uses battery image 2.
        assertEquals("img_quick_launch_battery_2", imageOf(apply(bar.contentView).findViewById(R.id.ImageBattery)));

        // a running service is not started again
        launchMain();
        assertNull(shadowOf(app).getNextStartedService());

        // Charging switches the expanded view to the charge image while the text keeps the level.
        setBattery(80, BatteryManager.BATTERY_STATUS_CHARGING);
        bar = shadowOf(notifications()).getNotification(1);
        assertEquals("80%", level(bar));
        assertEquals("img_quick_launch_battery_charge", imageOf(apply(bar.bigContentView).findViewById(R.id.ImageBattery)));

        // Destroying the service must cancel notification 1 and clear the static instance.
        service.destroy();
        assertNull(shadowOf(notifications()).getNotification(1));
        assertNull(MainService.getInstance());
    }

    @Test
    public void withoutNotificationPermissionNoServiceAndPermissionAsked() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = launchMain();
        assertNull(shadowOf(app).getNextStartedService());
        // The main screen asks for the permission itself instead of starting the service.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void barButtonsOpenMainScreenWhichDoesTheirAction() {
        AppPreferences.getInstance().setFirstGameGacha(false);
        // With the first gacha done and the last tap 25 hours ago, the gacha button carries a
        // badge.
        AppPreferences.getInstance().setLastGachaTapTime(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        ServiceController<MainService> service = startService(new Intent(app, MainService.class));
        View bar = apply(shadowOf(notifications()).getNotification(1).bigContentView);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.ImageBadge).getVisibility());

        // Each row holds the bar view id, the action the main screen must receive, and the
        // activity it then opens, or null where it opens none.
        Object[][] buttons = {
                {R.id.LayoutFlashLight, "action_quick_flashlight", FlashLightActivity.class},
                {R.id.LayoutCalc, "action_quick_calc", Calculator.class},
                {R.id.LayoutGacha, "action_quick_gacha_badge", BatteryGachaActivity.class},
                {R.id.LayoutMemo, "action_quick_memo", null},
                {R.id.LayoutBattery, "action_quick_battery", null},
        };
        for (Object[] button : buttons) {
            bar.findViewById((Integer) button[0]).performClick();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(button[1], open.getAction());
            // Launching the main screen with the bar's intent must carry out the action, seen here
            // as that screen's next started activity.
            Activity main = launchMain(open);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(button[2] == null ? null : ((Class<?>) button[2]).getName(), next == null ? null : next.getComponent().getClassName());
        }
        // the memo app is not installed: the install dialog is the memo action
        assertTrue(latestDialog().findViewById(R.id.ButtonYes) != null);

        // a gacha tap within 24 hours takes the badge away
        AppPreferences.getInstance().setLastGachaTapTime(System.currentTimeMillis());
        // Redraws the bar directly with the new tap time instead of waiting for a battery change.
        NotificationHelper.showQuickLaunch(app, service.get());
        bar = apply(shadowOf(notifications()).getNotification(1).contentView);
        assertEquals(View.GONE, bar.findViewById(R.id.ImageBadge).getVisibility());
        bar.findViewById(R.id.LayoutGacha).performClick();
        // Without the badge, the gacha button sends the plain gacha action.
        assertEquals("action_quick_gacha", shadowOf(app).getNextStartedActivity().getAction());
        service.destroy();
    }

    @Test
    public void olderBarButtonsGoThroughReceiverToMainScreen() {
        // An explicit broadcast to the receiver, delivered by idling the looper, must end in the
        // same main-screen launch as a bar button.
        app.sendBroadcast(new Intent(app, QuickLaunchReceiver.class).setAction("action_quick_calc"));
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("action_quick_calc", open.getAction());
    }
}
