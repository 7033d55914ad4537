package org.garvivo.android.shibachinbattery.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * AlarmManager wrapper. An alarm set again with the same PendingIntent replaces the pending one.
 */
public class AlarmScheduler {

    private final AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Daily inexact RTC alarm, the first one a day from now.
     */
    public void schedule(PendingIntent operation) {
        // First trigger one day from now, then about daily; inexact lets the system shift it.
        long first = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
        // RTC does not wake the device; a trigger while asleep waits for the next wake-up.
        alarmManager.setInexactRepeating(AlarmManager.RTC, first, AlarmManager.INTERVAL_DAY, operation);
    }

    /**
     * One alarm of the given type at the given time.
     */
    public void scheduleAt(int type, long triggerAtMillis, PendingIntent operation) {
        // From Android 4.4 this one-shot alarm may also be delivered late.
        alarmManager.set(type, triggerAtMillis, operation);
    }
}
