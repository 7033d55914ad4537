/*
 * Same as the 1x1 widget, but it reports itself as big and looks up only its own widget ids.
 */
package org.garvivo.android.shibachinbattery.provider;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * 2x2 バッテリーウィジット; draws like the 1x1 widget.
 */
public class BatteryWidgetProvider2_2 extends BatteryWidgetProvider1_1 {

    public static int[] getAppWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BatteryWidgetProvider2_2.class));
    }

    @Override
    protected boolean isBig() {
        // Sent to the main screen as the is_big extra whenever this widget is tapped.
        return true;
    }
}
