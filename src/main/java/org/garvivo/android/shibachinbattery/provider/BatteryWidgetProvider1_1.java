/*
 * Home-screen battery widget that picks an image by the widget's saved design and the stage
 * derived from the current battery level, and shows the level as text. Two app-specific broadcasts
 * trigger redraws: a battery change redraws every widget of the receiving class, and a preference
 * change redraws the single widget named in the intent's extra. Tapping the widget opens the main
 * screen with the widget id and size, and removing a widget deletes its saved design.
 */
package org.garvivo.android.shibachinbattery.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.garvivo.android.shibachinbattery.AppPreferences;
import org.garvivo.android.shibachinbattery.BatteryState;
import org.garvivo.android.shibachinbattery.ImageResources;
import org.garvivo.android.shibachinbattery.R;
import org.garvivo.android.shibachinbattery.activity.MainActivity;

/**
 * 1x1 バッテリーウィジット
 * Draws the widget's design for the battery level's quarter, and the level as text.
 */
public class BatteryWidgetProvider1_1 extends AppWidgetProvider {

    /**
     * Ids of the 1x1 widgets only; the 2x2 class declares its own static method with the same
     * name.
     */
    public static int[] getAppWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BatteryWidgetProvider1_1.class));
    }

    // true for the 2x2 widget; MainActivity passes it on to the design screen.
    protected boolean isBig() {
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets the standard widget broadcasts reach onUpdate and onDeleted.
        super.onReceive(context, intent);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        String action = intent.getAction();
        if ("org.garvivo.android.shibachinbattery.action.BATTERY_CHANGED".equals(action)) {
            // getClass() makes the 2x2 subclass redraw its own widgets instead of the 1x1 ones.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, getClass())));
        } else if ("org.garvivo.android.shibachinbattery.action.PREF_CHANGED".equals(action)) {
            // Without the extra, the id passed on is INVALID_APPWIDGET_ID.
            updateWidget(context, manager, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Each deleted widget's stored design is removed so that it does not remain in the
            // preferences.
            AppPreferences.getInstance().removeWidgetDesign(appWidgetId);
        }
    }

    private void updateWidget(Context context, AppWidgetManager manager, int appWidgetId) {
        int design = AppPreferences.getInstance().getWidgetDesign(appWidgetId);
        // The stage is the second index of widgetImages, next to the design as the first.
        int stage = MainActivity.levelToStage(BatteryState.level);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_battery);
        views.setImageViewResource(R.id.ImageWidget, ImageResources.widgetImages[design][stage]);
        views.setTextViewText(R.id.TextBattery, BatteryState.level + "%");

        // The widget id travels in the data URI, which also keeps one PendingIntent per widget.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setData(ContentUris.withAppendedId(ImageResources.contentUri, appWidgetId));
        intent.putExtra("is_big", isBig());
        // Using the widget id as the request code, together with the distinct data URI, keeps each
        // widget's intent separate; FLAG_UPDATE_CURRENT refreshes the is_big extra on an existing
        // one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.LayoutWidget, pendingIntent);

        manager.updateAppWidget(appWidgetId, views);
    }
}
