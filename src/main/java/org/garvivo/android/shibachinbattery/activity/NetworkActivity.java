/*
 * Shows whether Wi-Fi and Bluetooth are on, with each row opening the matching system settings
 * page. The states are read in onResume, so after the user changes a setting and returns, the text
 * shows the new state.
 */
package org.garvivo.android.shibachinbattery.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.garvivo.android.shibachinbattery.R;

/**
 * 通信設定画面
 * Shows whether Wi-Fi and Bluetooth are on; each row opens its system settings page.
 */
public class NetworkActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_network);
        findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.LayoutWifi).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playClickFeedback();
                // Opening the settings page pauses this screen; onResume refreshes the text when
                // the user returns.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        findViewById(R.id.LayoutBluetooth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playClickFeedback();
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // WifiManager is obtained from the application context rather than from the activity.
        showState(R.id.TextWifi, wifi.isWifiEnabled());

        // A device without Bluetooth has no adapter.
        BluetoothAdapter bluetooth = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        // A null adapter is shown as off, the same as a disabled one.
        showState(R.id.TextBluetooth, bluetooth != null && bluetooth.isEnabled());
    }

    /**
     * Sets the text view with the given id to the on or off string.
     */
    private void showState(int textId, boolean on) {
        ((TextView) findViewById(textId)).setText(on ? R.string.state_on : R.string.state_off);
    }
}
