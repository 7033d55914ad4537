/*
 * Agreement screen: the agree button stores the agreed flag, opens the main screen, and finishes
 * itself.
 */
package org.garvivo.android.shibachinbattery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.garvivo.android.shibachinbattery.AppPreferences;
import org.garvivo.android.shibachinbattery.R;

/**
 * 利用規約の同意画面
 * Agreeing opens the main screen, which then skips this screen on every later launch.
 */
public class PolicyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_policy);

        findViewById(R.id.ButtonAgree).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playClickFeedback();
                // The flag is stored before the main screen starts, so the main screen already
                // sees the agreement.
                AppPreferences.getInstance().setAgreedPolicy(true);
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                // Finishing removes this screen from the back stack, so going back from the main
                // screen does not return here.
                finish();
            }
        });
    }
}
