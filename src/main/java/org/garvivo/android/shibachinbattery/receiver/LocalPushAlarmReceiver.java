/*
 * Receives the local-push alarm and passes it to LocalPushScheduler to advance the schedule; any
 * other action is ignored.
 */
package org.garvivo.android.shibachinbattery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.shibachinbattery.LocalPushScheduler;

/**
 * ローカルプッシュのアラーム受信
 */
public class LocalPushAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("org.garvivo.android.shibachinbattery.alarm.BOUNS_NOTIFICATION".equals(intent.getAction())) {
            LocalPushScheduler.advanceLocalPush(context);
        }
    }
}
