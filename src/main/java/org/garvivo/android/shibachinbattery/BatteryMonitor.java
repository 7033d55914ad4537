/*
 * Keeps the static BatteryState in step with the system battery and tells the two battery widget
 * providers to redraw. batteryReceiver takes one ACTION_BATTERY_CHANGED delivery, clamps and
 * stores level and status, broadcasts a custom action to each provider that has widgets, then
 * unregisters itself. screenOnReceiver registers it again on every screen-on, so the state is
 * refreshed once each time the screen turns on rather than on every battery change. The class also
 * starts MainService when ServiceGate allows it and no instance is running.
 */
package org.garvivo.android.shibachinbattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import org.garvivo.android.shibachinbattery.provider.BatteryWidgetProvider1_1;
import org.garvivo.android.shibachinbattery.provider.BatteryWidgetProvider2_2;
import org.garvivo.android.shibachinbattery.service.MainService;

public class BatteryMonitor {
    // Extra keys of the battery changed intent
    private static final String EXTRA_LEVEL = "level";
    private static final String EXTRA_STATUS = "status";

    /**
     * ACTION_SCREEN_ON is delivered only to receivers registered at runtime, so this receiver has
     * to be added through registerScreenOnReceiver.
     */
    private static final BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                registerBatteryReceiver(context);
            }
        }
    };

    private static final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering through the application context matches where registerBatteryReceiver
            // registered it; unregistering from a context it was not registered on throws
            // IllegalArgumentException.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                BatteryMonitor.updateBatteryState(intent);
                BatteryMonitor.sendWidgetUpdates(context);

                // once receipt is enough
                context.getApplicationContext().unregisterReceiver(this);
            }
        }
    };

    public static void registerBatteryReceiver(Context context) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery intent right
        // after registering. The application context keeps the registration alive beyond the
        // caller.
        context.getApplicationContext().registerReceiver(batteryReceiver, filter);
    }

    private static boolean hasBattery2x2Widgets(Context context) {
        int ids[] = BatteryWidgetProvider2_2.getAppWidgetIds(context);
        // A null id array and an empty one both count as no widgets.
        return (ids != null && ids.length > 0);
    }

    private static boolean hasBattery1x1Widgets(Context context) {
        int ids[] = BatteryWidgetProvider1_1.getAppWidgetIds(context);
        return (ids != null && ids.length > 0);
    }

    public static void registerScreenOnReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);

        // Registers on the given context, not the application context, and drops any
        // RuntimeException from registration.
        try {
            context.registerReceiver(screenOnReceiver, filter);
        } catch (RuntimeException e) {
            // ignore
        }
    }

    private static void startMainService(Context context) {
        Intent serviceIntent = new Intent(context, MainService.class);

        // From Android O a background start must use startForegroundService, and the service then
        // has to call startForeground shortly after or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * 起動が許可されていて、サービスが動いていない場合にサービスを開始する。
     */
    public static void startServiceIfNeeded(Context context) {
        if (!ServiceGate.isAllowed(context)) return;
        // A non-null MainService instance is taken to mean the service is already running, so no
        // second start is sent.
        if (MainService.getInstance() != null) {
            return;   // サービスが既に動いている場合は起動しない
        }
        startMainService(context);
    }

    /**
     * Extract and clamp battery state from intent.
     * @return true if battery level or status changed, false otherwise.
     */
    public static boolean updateBatteryState(Intent intent) {
        if (intent == null) return false;
        // Missing extras read as 0. Level is clamped to 0..100, so 120 becomes 100 and -5 becomes
        // 0; status is stored unclamped. Example: with stored 50/2 and an intent of 50/3, only
        // status differs and the method returns true.
        int level = intent.getIntExtra(EXTRA_LEVEL, 0);
        int status = intent.getIntExtra(EXTRA_STATUS, 0);
        if (level < 0) level = 0;
        if (level > 100) level = 100;
        boolean changed = false;
        if (BatteryState.level != level) {
            BatteryState.level = level;
            changed = true;
        }
        if (BatteryState.status != status) {
            BatteryState.status = status;
            changed = true;
        }
        return changed;
    }

    /**
     * Refresh the notification of the running service.
     */
    public static void refreshNotification(Context context) {
        // Passes the current MainService instance, which is null when the service is not running.
        NotificationHelper.showQuickLaunch(context, MainService.getInstance());
    }

    public static void sendWidgetUpdates(Context context) {
        // Each provider gets an explicit broadcast with the custom battery action, and only while
        // at least one of its widgets exists, so nothing is sent when no widgets are placed.
        if (hasBattery2x2Widgets(context)) {
            Intent update = new Intent(context, BatteryWidgetProvider2_2.class);
            update.setAction("org.garvivo.android.shibachinbattery.action.BATTERY_CHANGED");
            context.sendBroadcast(update);
        }

        if (hasBattery1x1Widgets(context)) {
            Intent update = new Intent(context, BatteryWidgetProvider1_1.class);
            update.setAction("org.garvivo.android.shibachinbattery.action.BATTERY_CHANGED");
            context.sendBroadcast(update);
        }
    }
}
