package org.garvivo.android.shibachinbattery.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.garvivo.android.shibachinbattery.BatteryMonitor;
import org.garvivo.android.shibachinbattery.NotificationHelper;

/**
 * 常駐サービス
 * Keeps the quick-launch notification in the foreground and its battery level current.
 */
public class MainService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service exists.
     */
    private static MainService instance = null;

    /**
     * The running service, or null when it is not running.
     */
    public static MainService getInstance() {
        return instance;
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshed on every broadcast: the main screen's receiver may have stored the change first.
            BatteryMonitor.updateBatteryState(intent);
            BatteryMonitor.refreshNotification(context);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // ACTION_BATTERY_CHANGED is sticky, so the current state arrives right after registering.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Shown on every start command, including a START_STICKY restart with a null intent.
        NotificationHelper.showQuickLaunch(this, this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        NotificationHelper.cancelQuickLaunch(this, this);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
