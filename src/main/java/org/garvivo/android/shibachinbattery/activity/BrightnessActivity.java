/*
 * Reads the system screen brightness, whose range is 0 to 255, and shows it on a seek bar and as
 * "n/255" text. Moving the bar writes the value to the system setting and to this window's
 * attributes, so the change is visible at once. A checkbox switches the system brightness mode
 * between automatic and manual.
 */
package org.garvivo.android.shibachinbattery.activity;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.garvivo.android.shibachinbattery.R;

/**
 * 画面の明るさ設定画面
 * Opened only once the write-settings permission is granted.
 */
public class BrightnessActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_brightness);
        findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        final TextView text = findViewById(R.id.TextBrightness);
        // Falls back to 255 when the setting has no value.
        int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        text.setText(brightness + "/255");

        SeekBar seekBar = findViewById(R.id.SeekBarBrightness);
        // The bar uses the system's 0 to 255 range, so progress is written back with no
        // conversion.
        seekBar.setMax(255);
        // The progress is set before the listener is attached, so showing the current value does
        // not write it back to the system.
        seekBar.setProgress(brightness);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for every step of a drag, so each step writes the system setting.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
                text.setText(progress + "/255");

                // 画面にもすぐ反映する
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // The window expects a fraction from 0 to 1; for example 128 becomes 128 / 255,
                // about 0.50.
                params.screenBrightness = progress / 255f;
                getWindow().setAttributes(params);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final CheckBox auto = findViewById(R.id.CheckAutoBrightness);
        int mode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Any mode other than automatic, including the manual fallback, leaves the box unchecked.
        auto.setChecked(mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        auto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playClickFeedback();
                // By the time the click listener runs, the checkbox has already toggled, so
                // isChecked gives the new mode to store.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        auto.isChecked() ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        });
    }
}
