/*
 * Turns the torch of the first camera that reports a flash on and off from a single switch,
 * playing an on or off sound when the sound setting is on. When no camera has a flash, the switch
 * is disabled and gets no listener. Leaving the screen unchecks the switch, which goes through the
 * same listener to turn the torch off.
 */
package org.garvivo.android.shibachinbattery.activity;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.garvivo.android.shibachinbattery.AppPreferences;
import org.garvivo.android.shibachinbattery.R;
import org.garvivo.android.shibachinbattery.SoundPlayer;

/**
 * ライト画面
 * One switch for the camera torch; the torch goes off when the screen is left.
 */
public class FlashLightActivity extends BaseActivity {

    /**
     * Created in onCreate and used by findFlashCamera and setTorch.
     */
    private CameraManager cameraManager;
    /**
     * Null when no camera has a flash; setTorch is reached only through the listener, which is
     * attached only when this is not null.
     */
    private String cameraId;
    /**
     * Assigned before the early return, so onPause can use it even when there is no flash.
     */
    private CompoundButton torchSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flashlight);
        findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        cameraId = findFlashCamera();
        torchSwitch = findViewById(R.id.SwitchFlashLight);
        // A missing flash leaves the switch disabled with an explanatory text and no listener.
        if (cameraId == null) {
            torchSwitch.setEnabled(false);
            ((TextView) findViewById(R.id.TextFlashLight)).setText(R.string.flashlight_unavailable);
            return;
        }
        torchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                setTorch(isChecked);
            }
        });
    }

    // The first camera that has a flash, or null.
    private String findFlashCamera() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // Comparing with Boolean.TRUE treats a missing characteristic value as no flash.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            // An access failure ends the search and returns null, so the screen shows the flash as
            // unavailable.
            e.printStackTrace();
        }
        return null;
    }

    private void setTorch(boolean on) {
        try {
            // A failure to switch the torch is only logged; the sound below still plays.
            cameraManager.setTorchMode(cameraId, on);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        if (AppPreferences.getInstance().isSoundEnabled()) {
            if (on) {
                SoundPlayer.playSwitchOn(getApplicationContext());
            } else {
                SoundPlayer.playSwitchOff(getApplicationContext());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 画面を離れたらライトを消す
        torchSwitch.setChecked(false);
    }
}
