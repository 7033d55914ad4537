/*
 * Forwards a quick-launch notification button to the main screen by copying the button's action
 * onto a new intent.
 */
package org.garvivo.android.shibachinbattery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.shibachinbattery.activity.MainActivity;

/**
 * クイック起動通知のボタン (Android 12 未満)
 * Opens the main screen with the tapped button's action.
 */
public class QuickLaunchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent main = new Intent(context, MainActivity.class);
        main.setAction(intent.getAction());
        // A receiver's context is not an activity, so starting one from it needs a new task.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(main);
    }
}
