/*
 * Runs a staged local push sequence stored in AppPreferences as a day count. Each advanceLocalPush
 * call re-arms the alarm. Once the stage's threshold in days since the stored start time has
 * passed, it moves to the next stage, picks four random items, saves their ids as a
 * comma-separated string and posts a bonus notification through NotificationHelper. getBonusStamps
 * later parses that saved string back. scheduleBonusAlarm and scheduleDailyCheck both pass the
 * same PendingIntent, built from one component, action and request code 0.
 */
package org.garvivo.android.shibachinbattery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.shibachinbattery.receiver.LocalPushAlarmReceiver;
import org.garvivo.android.shibachinbattery.utils.AlarmScheduler;
import org.garvivo.android.shibachinbattery.utils.AnalyticsTracker;

public class LocalPushScheduler {

    /**
     * When the alarm fires is decided entirely by AlarmScheduler.schedule; this only supplies the
     * broadcast PendingIntent.
     */
    public static void scheduleBonusAlarm(Context context) {
        new AlarmScheduler(context).schedule(createBonusAlarmIntent(context));
    }

    /**
     * Returns exactly four ids, or null if the saved string is not four comma-separated integers.
     * For example "3,17,42,8" gives [3, 17, 42, 8], while "3,17" or "3,x,42,8" gives null.
     */
    public static List<Integer> getBonusStamps() {
        final String bonus = AppPreferences.getInstance().getBonusWidget();
        String[] strs = bonus.split(",");
        List<Integer> bonusList = new ArrayList<>();
        // An empty saved string splits into one empty element, so it also lands here and returns
        // null.
        if(strs.length != 4)
            return null;

        try {
            for (int i = 0; i < 4; i++) {

                int id = Integer.parseInt(strs[i]);
                bonusList.add(id);
            }
        }
        catch(NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return bonusList;
    }

    /**
     * アラーム起動用のインテントを生成する
     */
    public static PendingIntent createBonusAlarmIntent(Context context) {
        Intent intent = new Intent(context, LocalPushAlarmReceiver.class);
        // The action string is what LocalPushAlarmReceiver sees; keep it identical wherever it is
        // matched.
        intent.setAction("org.garvivo.android.shibachinbattery.alarm.BOUNS_NOTIFICATION");
        intent.setPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT reuses one PendingIntent for this component, action and request code
        // 0. FLAG_IMMUTABLE is required on API 31 and above.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Measures from the stored start time, not the last notification, so thresholds are
     * cumulative. days=3 needs 259,200,000 ms. Math.abs also counts a clock moved backwards.
     */
    private static boolean isIntervalElapsed(int days) {

        long lastMSec = AppPreferences.getInstance().getLocalPushStartTime();
        long nowMSec = System.currentTimeMillis();

        return Math.abs(nowMSec - lastMSec) >= days * 24 * 60 * 60 * 1000L;
    }

    public static void logDialogPush(int status) {
        // The event label carries the stage number, e.g. "local_push_3".
        AnalyticsTracker.getInstance().logEvent("dialog", "local_push_" + status);
    }

    public static void logNotificationPush(int status) {
        AnalyticsTracker.getInstance().logEvent("notification", "local_push_" + status);
    }

    /**
     * If pickRandomItems returns null nothing is shown or logged, but the caller has already
     * advanced the stage. Otherwise the list needs at least four entries, since indexes 0 to 3 are
     * read.
     */
    private static void showLocalPush(Context context, int titleId, int textId) {
        List<Integer> items = WidgetItemManager.getInstance().pickRandomItems();
        if(items != null) {
            saveBonusStamps(items);//スタンプは保存
            List<Integer> icons = new ArrayList<Integer>();
            icons.add(WidgetItemManager.getInstance().getImageId(items.get(0)));
            icons.add(WidgetItemManager.getInstance().getImageId(items.get(1)));
            icons.add(WidgetItemManager.getInstance().getImageId(items.get(2)));
            icons.add(WidgetItemManager.getInstance().getImageId(items.get(3)));

            NotificationHelper.showBonusNotification(context, "action_local_push_bouns", titleId, textId, icons);
            // The status read here is the new stage the caller just stored.
            logNotificationPush(AppPreferences.getInstance().getLocalPushStatus());
        }
    }


    public static void refreshAlarms(Context context) {
        scheduleBonusAlarm(context);
        scheduleDailyCheck(context);
    }

    /**
     * プリファレンスの更新タイミングを管理する
     */
    public static void advanceLocalPush(Context context) {

        // Re-armed first, so even the early returns below leave this alarm set.
        scheduleBonusAlarm(context);

        int status = AppPreferences.getInstance().getLocalPushStatus();
        // Stage 0 shows the first-day notice at once, with no interval check.
        if(status == 0) {
            AppPreferences.getInstance().setLocalPushStatus(1);
            showLocalPush(context, R.string.notification_1day_title, R.string.notification_1day_text);
        }
        else if(status == 1) {
            if(isIntervalElapsed(3)) {
                AppPreferences.getInstance().setLocalPushStatus(3);
                showLocalPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        }
        else if(status == 3) {
            if(isIntervalElapsed(7)) {
                AppPreferences.getInstance().setLocalPushStatus(7);
                showLocalPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        }
        else if(status == 7) {
            if(isIntervalElapsed(14)) {
                AppPreferences.getInstance().setLocalPushStatus(14);
                showLocalPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        }
        else if(status >= 14) {
            if(status == 14) {
                if(isIntervalElapsed(28)) {
                    AppPreferences.getInstance().setLocalPushStatus(28);
                    showLocalPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
                }
            }
            else if(status >= 28) {
                // Past 28 each stage adds 15 days, measured from the start time: 28 leads to 43,
                // then 58, so later notices come about 15 days apart.
                int next = status + 15;
                if(isIntervalElapsed(next)) {
                    AppPreferences.getInstance().setLocalPushStatus(next);
                    showLocalPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
                }
            }
            else {
                // Stages 15 to 27 fall here; returning skips scheduleDailyCheck.
                return;
            }
        }
        else {
            // Negative stages and 2, 4 to 6 and 8 to 13 match no step and also skip
            // scheduleDailyCheck.
            return;
        }

        scheduleDailyCheck(context);
    }

    /**
     * 選ばれたスタンプをカンマ区切りで保存する
     */
    private static void saveBonusStamps(List<Integer> items)
    {
        // Joins with commas and no trailing separator, so [3, 17, 42, 8] becomes "3,17,42,8" and
        // an empty list becomes "".
        final int n = items.size();
        StringBuilder ids = new StringBuilder();
        for(int i = 0; i < n; i++) {
            ids.append(items.get(i));
            if(i != n - 1)
                ids.append(",");
        }
        AppPreferences.getInstance().setBonusWidget(ids.toString());
    }

    /**
     * 24時間後にアラームを予約する
     */
    public static void scheduleDailyCheck(Context context) {

        long MFACTOR = 60 * 1000;
        // 1440 minutes times 60,000 ms gives 86,400,000 ms, which is 24 hours.
        long interval = 1440 * MFACTOR;

        long time = System
                .currentTimeMillis() + interval;

        // RTC_WAKEUP uses wall-clock time and wakes the device; the PendingIntent is the same one
        // scheduleBonusAlarm uses.
        new AlarmScheduler(context)
                .scheduleAt(AlarmManager.RTC_WAKEUP, time, createBonusAlarmIntent(context));

    }
}
