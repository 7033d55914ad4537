/*
 * Checks the two home-screen widget providers. Both draw a stage image and the level from battery
 * broadcasts. A tap opens the main screen and then the design screen, whose choice is stored per
 * widget id and redraws that widget. Deleting a widget removes its stored design, and the pin
 * button asks the launcher for a new widget.
 */
package org.garvivo.android.shibachinbattery;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.garvivo.android.shibachinbattery.activity.MainActivity;
import org.garvivo.android.shibachinbattery.activity.WidgetDesginActivity;
import org.garvivo.android.shibachinbattery.provider.BatteryWidgetProvider1_1;
import org.garvivo.android.shibachinbattery.provider.BatteryWidgetProvider2_2;
import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widgets, their design screen and pinning (issue 4). */
public class WidgetTest extends AppTestBase {

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Reads the image from the widget's currently drawn views, so each call sees the latest
     * update.
     */
    private String image(int widgetId) {
        return imageOf(widgets().getViewFor(widgetId).findViewById(R.id.ImageWidget));
    }

    private String text(int widgetId) {
        return ((TextView) widgets().getViewFor(widgetId).findViewById(R.id.TextBattery)).getText().toString();
    }

    @Test
    public void widgetsShowStageAndLevelAndFollowBatteryBroadcasts() {
        // Both providers share one layout, so the same ids are read from either.
        int small = widgets().createWidget(BatteryWidgetProvider1_1.class, R.layout.widget_battery);
        int big = widgets().createWidget(BatteryWidgetProvider2_2.class, R.layout.widget_battery);

        // the receiver registered at start
        setBattery(30);
        for (int id : new int[]{small, big}) {
            // At 30%, both sizes show stage image a_2; at 90% they show a_4.
            assertEquals("img_wgt_a_2", image(id));
            assertEquals("30%", text(id));
        }

        // the receiver re-registered when the screen turns on
        setBattery(90);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        for (int id : new int[]{small, big}) {
            assertEquals("img_wgt_a_4", image(id));
            assertEquals("90%", text(id));
        }
    }

    @Test
    public void tappedWidgetOpensDesignScreenWhoseChoiceRedrawsIt() {
        setBattery(60);
        AppPreferences.getInstance().setKisekaeBadge(true);
        for (Class<? extends AppWidgetProvider> provider : Arrays.asList(BatteryWidgetProvider1_1.class, BatteryWidgetProvider2_2.class)) {
            int id = widgets().createWidget(provider, R.layout.widget_battery);
            // A widget click starts the main screen, which is then launched with that intent.
            widgets().getViewFor(id).performClick();
            MainActivity main = launchMain(shadowOf(app).getNextStartedActivity());
            click(main, R.id.LayoutWidget);
            // opening the design screen clears the badge
            assertEquals(View.GONE, main.findViewById(R.id.ImageBadgeWidget).getVisibility());
            assertFalse(AppPreferences.getInstance().isKisekaeBadge());

            WidgetDesginActivity design = launchNext(main, WidgetDesginActivity.class);
            // The preview for item 02 is b_4, yet choosing it draws b_3 on the widget at 60%.
            assertEquals("img_wgt_b_4", imageOf(design.findViewById(R.id.ImageWidgetItem02)));
            assertEquals("img_wgt_key", imageOf(design.findViewById(R.id.ImageWidgetItem06)));

            click(design, R.id.LayoutWidgetItem02);
            // Item 02 stores design 1 for this widget id.
            assertEquals(1, AppPreferences.getInstance().getWidgetDesign(id));
            assertEquals("img_wgt_b_3", image(id));
            // redrawn by its own provider, the widget still says its size
            widgets().getViewFor(id).performClick();
            // Only the redrawn click intent of BatteryWidgetProvider2_2 carries is_big true.
            assertEquals(provider == BatteryWidgetProvider2_2.class, shadowOf(app).getNextStartedActivity().getBooleanExtra("is_big", false));

            // Item 06 shows a key image; choosing it opens the cannot-select dialog and leaves the
            // stored design unchanged.
            click(design, R.id.LayoutWidgetItem06);
            assertTrue(dialogShows(R.string.cannot_select_message));
            assertEquals(1, AppPreferences.getInstance().getWidgetDesign(id));
        }

        // opened without a widget
        MainActivity main = launchMain();
        click(main, R.id.LayoutWidget);
        WidgetDesginActivity design = launchNext(main, WidgetDesginActivity.class);
        // Without a widget id, choosing item 02 shows the design error dialog.
        click(design, R.id.LayoutWidgetItem02);
        assertTrue(dialogShows(R.string.widget_design_error_message));
    }

    @Test
    public void deletedWidgetLosesItsDesign() {
        int id = widgets().createWidget(BatteryWidgetProvider2_2.class, R.layout.widget_battery);
        AppPreferences.getInstance().setWidgetDesign(id, 3);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app, BatteryWidgetProvider2_2.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        ShadowLooper.idleMainLooper();
        // The stored key is "widget_design" plus the id; reading it with a -1 default proves the
        // entry was removed.
        assertEquals(-1, AppPreferences.getInstance().getInt("widget_design" + id, -1));
    }

    @Test
    public void pinButtonAsksLauncherToPinWidget() {
        // With pinning supported, the pin button leaves one widget bound to
        // BatteryWidgetProvider2_2.
        widgets().setRequestPinAppWidgetSupported(true);
        click(launchMain(), R.id.LayoutPinAppWidget);
        assertEquals(1, BatteryWidgetProvider2_2.getAppWidgetIds(app).length);
    }
}
