package org.garvivo.android.shibachinbattery.utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import org.garvivo.android.shibachinbattery.provider.BatteryWidgetProvider2_2;

/**
 * ホーム画面へのウィジット追加
 */
public class ArtsPinAppWidgetUtils {

    /**
     * Asks the launcher to pin a 2x2 battery widget, where the launcher supports it.
     */
    public static void requestPinAppWidget(Activity activity) {
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        // Launchers without pinning report false, and nothing is asked then.
        if (manager.isRequestPinAppWidgetSupported()) {
            manager.requestPinAppWidget(new ComponentName(activity, BatteryWidgetProvider2_2.class), null, null);
        }
    }
}
