/*
 * Tests four tool screens, each reached through a row of the main screen's system dialog and some
 * also through a bar action. The flashlight drives the camera torch with switch sounds and turns
 * it off when paused. The calculator works left to right. The network screen shows the Wi-Fi and
 * Bluetooth state and opens their settings, and the brightness screen writes system settings and
 * the window's brightness.
 */
package org.garvivo.android.shibachinbattery;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.garvivo.android.shibachinbattery.activity.BrightnessActivity;
import org.garvivo.android.shibachinbattery.activity.FlashLightActivity;
import org.garvivo.android.shibachinbattery.activity.MainActivity;
import org.garvivo.android.shibachinbattery.activity.NetworkActivity;
import org.garvivo.android.shibachinbattery.calc.Calculator;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flashlight, calculator, network and brightness screens (issue 7). */
public class ToolScreensTest extends AppTestBase {

    /** Opens a tool screen from the main screen's system dialog. */
    private <T extends android.app.Activity> T openFromSystemDialog(int row, Class<T> type) {
        // The order matters: the dialog exists only after the system row is clicked, and the tool
        // screen is the main screen's next started activity.
        MainActivity main = launchMain();
        click(main, R.id.LayoutSystem);
        clickInDialog(row);
        return launchNext(main, type);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void flashlightSwitchesTorchWithSoundAndTurnsOffOnLeaving() {
        // Registers camera "0" with a flash in the shadow camera manager; without it the screen
        // has no torch, as the next test shows.
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);

        FlashLightActivity light = openFromSystemDialog(R.id.LayoutFlashLight, FlashLightActivity.class);
        // The first click turns the torch on with the on sound, and the second turns it off with
        // the off sound.
        click(light, R.id.SwitchFlashLight);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(played(R.raw.tm2_switch001));
        click(light, R.id.SwitchFlashLight);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertTrue(played(R.raw.tm2_switch000));
        // each one-shot player is released once its sound has played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }

        // from the bar, and left with the torch on
        MainActivity main = launchMain(new Intent(app, MainActivity.class).setAction("action_quick_flashlight"));
        ActivityController<FlashLightActivity> controller = Robolectric.buildActivity(FlashLightActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        click(controller.get(), R.id.SwitchFlashLight);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        controller.pause();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void flashlightWithoutFlashSaysSo() {
        // No camera is registered here, so the switch is disabled and the text says the flashlight
        // is unavailable.
        FlashLightActivity light = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        assertFalse(light.findViewById(R.id.SwitchFlashLight).isEnabled());
        assertEquals(app.getString(R.string.flashlight_unavailable), text(light, R.id.TextFlashLight));
    }

    /**
     * Splits the keys on spaces, clicks the view tagged with each key under the content view and
     * returns the display text.
     */
    private static String type(Calculator calculator, String keys) {
        for (String key : keys.split(" ")) {
            calculator.findViewById(android.R.id.content).findViewWithTag(key).performClick();
        }
        return text(calculator, R.id.TextDisplay);
    }

    @Test
    public void calculatorChainsLeftToRightAndShowsDivisionByZero() {
        Calculator calculator = openFromSystemDialog(R.id.LayoutCalc, Calculator.class);
        // 12 + 30 gives 42.
        assertEquals("42", type(calculator, "1 2 + 3 0 ="));
        assertEquals("3.5", type(calculator, "7 / 2 ="));
        // Operators apply in order of entry: (2 + 3) x 4 = 20, not 14.
        assertEquals("20", type(calculator, "2 + 3 x 4 ="));
        // The sum of the two tenths must show as 0.3.
        assertEquals("0.3", type(calculator, ". 1 + . 2 ="));
        // Dividing by zero shows the error string instead of a number.
        assertEquals(app.getString(R.string.calc_error), type(calculator, "5 / 0 ="));
        // C clears the pending 9 to 0, and the next entry starts fresh.
        assertEquals("0", type(calculator, "9 C"));
        assertEquals("1", type(calculator, "1 ="));

        MainActivity main = launchMain(new Intent(app, MainActivity.class).setAction("action_quick_calc"));
        assertEquals(Calculator.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkShowsWifiAndBluetoothAndOpensTheirSettings() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        NetworkActivity network = openFromSystemDialog(R.id.LayoutNetwork, NetworkActivity.class);
        assertEquals(app.getString(R.string.state_on), text(network, R.id.TextWifi));
        assertEquals(app.getString(R.string.state_off), text(network, R.id.TextBluetooth));

        click(network, R.id.LayoutWifi);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(network).getNextStartedActivity().getAction());
        click(network, R.id.LayoutBluetooth);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(network).getNextStartedActivity().getAction());
    }

    @Test
    public void brightnessBarAndAutoCheckWriteSettings() throws Exception {
        BrightnessActivity brightness = openFromSystemDialog(R.id.LayoutBrightness, BrightnessActivity.class);
        ((SeekBar) brightness.findViewById(R.id.SeekBarBrightness)).setProgress(100);
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("100/255", text(brightness, R.id.TextBrightness));
        assertEquals(100 / 255f, brightness.getWindow().getAttributes().screenBrightness, 0.001f);

        CheckBox auto = brightness.findViewById(R.id.CheckAutoBrightness);
        auto.performClick();
        // No starting state is assumed: each click is checked against the box's own state, 1 when
        // checked and 0 when not.
        assertEquals(auto.isChecked() ? 1 : 0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        auto.performClick();
        assertEquals(auto.isChecked() ? 1 : 0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }
}
