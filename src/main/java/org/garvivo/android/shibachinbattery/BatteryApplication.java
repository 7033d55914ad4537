/*
 * Runs once per process start to set up app-wide services. It loads preferences first, then
 * creates notification channels, starts battery and screen-on monitoring, loads widget items, and
 * prepares the gacha sound and analytics. Finally it schedules the local push alarms.
 */
package org.garvivo.android.shibachinbattery;

import android.app.Application;

import org.garvivo.android.shibachinbattery.utils.AnalyticsTracker;

public class BatteryApplication extends Application {

    private static BatteryApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        AppPreferences pref = AppPreferences.getInstance();
        // Must come before any step that reads AppPreferences, including the push start check
        // below.
        pref.init(this.getApplicationContext());

        // 通知チャンネルを作成
        NotificationHelper.createNotificationChannels(this.getApplicationContext());

        BatteryMonitor.registerBatteryReceiver(this.getApplicationContext());
        BatteryMonitor.registerScreenOnReceiver(this.getApplicationContext());

        WidgetItemManager.getInstance().loadItems();

        SoundPlayer.getInstance().prepareGachaSound(this.getApplicationContext());

        AnalyticsTracker.getInstance().init(this.getApplicationContext());

        // ローカルプッシュ初期化
        if(pref.getLocalPushStartTime() == 0){
            // Stored only while the value is still 0, so the first launch time is kept across
            // later starts.
            pref.setLocalPushStartTime(System.currentTimeMillis());
        }
        LocalPushScheduler.refreshAlarms(this.getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        SoundPlayer.getInstance().stopGachaSound();
    }

}
