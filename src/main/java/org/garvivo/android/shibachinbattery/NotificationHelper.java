/*
 * Builds two notifications: an ongoing quick-launch panel (id 1) showing battery level, shortcut
 * buttons and a gacha badge, and a bonus notice (id 300) showing one stamp image with title and
 * text. On API 26 and above createNotificationChannels must have run first, because the show
 * methods post to the channel ids "channel_id" and "channel_id_widget", repeated here as literals
 * that must match. The quick-launch panel reads BatteryState and the last gacha tap time.
 * showQuickLaunch can also bind the panel to a Service as its foreground notification, and
 * cancelQuickLaunch undoes both. Layouts and tap targets differ by API level.
 */
package org.garvivo.android.shibachinbattery;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

import org.garvivo.android.shibachinbattery.activity.MainActivity;
import org.garvivo.android.shibachinbattery.receiver.QuickLaunchReceiver;

/**
 * 通知系の処理をまとめたヘルパークラス
 */
public class NotificationHelper {

    /**
     * 101 entries, st_00 to st_100, indexed directly by BatteryState.level. Any level outside 0 to
     * 100 throws ArrayIndexOutOfBoundsException in showQuickLaunch.
     */
    private static int[] stampIcons = {
            R.drawable.st_00,
            R.drawable.st_01,
            R.drawable.st_02,
            R.drawable.st_03,
            R.drawable.st_04,
            R.drawable.st_05,
            R.drawable.st_06,
            R.drawable.st_07,
            R.drawable.st_08,
            R.drawable.st_09,
            R.drawable.st_10,
            R.drawable.st_11,
            R.drawable.st_12,
            R.drawable.st_13,
            R.drawable.st_14,
            R.drawable.st_15,
            R.drawable.st_16,
            R.drawable.st_17,
            R.drawable.st_18,
            R.drawable.st_19,
            R.drawable.st_20,
            R.drawable.st_21,
            R.drawable.st_22,
            R.drawable.st_23,
            R.drawable.st_24,
            R.drawable.st_25,
            R.drawable.st_26,
            R.drawable.st_27,
            R.drawable.st_28,
            R.drawable.st_29,
            R.drawable.st_30,
            R.drawable.st_31,
            R.drawable.st_32,
            R.drawable.st_33,
            R.drawable.st_34,
            R.drawable.st_35,
            R.drawable.st_36,
            R.drawable.st_37,
            R.drawable.st_38,
            R.drawable.st_39,
            R.drawable.st_40,
            R.drawable.st_41,
            R.drawable.st_42,
            R.drawable.st_43,
            R.drawable.st_44,
            R.drawable.st_45,
            R.drawable.st_46,
            R.drawable.st_47,
            R.drawable.st_48,
            R.drawable.st_49,
            R.drawable.st_50,
            R.drawable.st_51,
            R.drawable.st_52,
            R.drawable.st_53,
            R.drawable.st_54,
            R.drawable.st_55,
            R.drawable.st_56,
            R.drawable.st_57,
            R.drawable.st_58,
            R.drawable.st_59,
            R.drawable.st_60,
            R.drawable.st_61,
            R.drawable.st_62,
            R.drawable.st_63,
            R.drawable.st_64,
            R.drawable.st_65,
            R.drawable.st_66,
            R.drawable.st_67,
            R.drawable.st_68,
            R.drawable.st_69,
            R.drawable.st_70,
            R.drawable.st_71,
            R.drawable.st_72,
            R.drawable.st_73,
            R.drawable.st_74,
            R.drawable.st_75,
            R.drawable.st_76,
            R.drawable.st_77,
            R.drawable.st_78,
            R.drawable.st_79,
            R.drawable.st_80,
            R.drawable.st_81,
            R.drawable.st_82,
            R.drawable.st_83,
            R.drawable.st_84,
            R.drawable.st_85,
            R.drawable.st_86,
            R.drawable.st_87,
            R.drawable.st_88,
            R.drawable.st_89,
            R.drawable.st_90,
            R.drawable.st_91,
            R.drawable.st_92,
            R.drawable.st_93,
            R.drawable.st_94,
            R.drawable.st_95,
            R.drawable.st_96,
            R.drawable.st_97,
            R.drawable.st_98,
            R.drawable.st_99,
            R.drawable.st_100
    };


    public static void cancelQuickLaunch(Context context, Service service) {
        if(service != null) {
            // stopForeground(true) also removes the service's notification.
            service.stopForeground(true);
        }
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Also covers a panel posted with no service attached; id 1 matches showQuickLaunch.
        mgr.cancel(1);
    }

    /**
     * 8.0+ の場合は NotificationChannel を準備する
     */
    public static void createNotificationChannels(Context context) {
        // NotificationChannel exists only from API 26, so older devices return before touching it.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            return;
        final String CHANNEL_ID = "channel_id";
        final String CHANNEL_ID_WIDGET = "channel_id_widget";

        // クイック起動用のチャネルを準備
        final NotificationChannel channel =
                new NotificationChannel(
                        CHANNEL_ID,
                        context.getString(R.string.notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.enableVibration(false);
        channel.enableLights(false);
        // A null sound together with disabled vibration and lights makes this channel silent.
        channel.setSound(null, null);
        channel.setShowBadge(true);

        // ボーナス通知用のチャネルを準備
        final NotificationChannel channel2 =
                new NotificationChannel(
                        CHANNEL_ID_WIDGET,
                        context.getString(R.string.notification_channel_name_widget),
                        NotificationManager.IMPORTANCE_HIGH);
        channel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel2.enableVibration(false);
        channel2.enableLights(false);
        channel2.setSound(null, null);
        channel2.setShowBadge(true);

        // Creating a channel that already exists does not change its importance or sound, so edits
        // above only reach fresh installs or recreated channels.
        final NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
        manager.createNotificationChannel(channel2);
    }

    /**
     * Charging overrides the level. Otherwise 0 to 24, 25 to 49 and 50 to 74 pick icons 1 to 3,
     * and anything else, 75 and above or a negative value, gets icon 4. For example 60 gives
     * battery_3.
     */
    private static int getBatteryIcon(int percentage) {
        int ret = 0;
        if(BatteryState.status == BatteryManager.BATTERY_STATUS_CHARGING) {
            ret = R.drawable.img_quick_launch_battery_charge;
        }
        else if(percentage >= 0 && percentage <= 24) {
            ret = R.drawable.img_quick_launch_battery_1;
        }
        else if(percentage >= 25 && percentage <= 49) {
            ret = R.drawable.img_quick_launch_battery_2;
        }
        else if(percentage >= 50 && percentage <= 74) {
            ret = R.drawable.img_quick_launch_battery_3;
        }
        else {
            ret = R.drawable.img_quick_launch_battery_4;
        }
        return ret;
    }

    public static void showQuickLaunch(Context context, Service service) {
        //API26+では NotificationChannle指定が必須になった
        final String CHANNEL_ID = "channel_id";
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);

        builder.setSmallIcon(stampIcons[BatteryState.level]);
        // On API 26 and above the channel importance governs instead of this priority.
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        // Ongoing keeps the panel from being swiped away.
        builder.setOngoing(true);

        //最後にガチャをタップしてから24時間を超えていればバッジを表示する
        boolean isGachaAvailable = false;
        {
            long nowMSec = System.currentTimeMillis();
            long lastTapMSec = AppPreferences.getInstance().getLastGachaTapTime();
            // 24 hours is 86,400,000 ms, which fits in an int. The check is strictly greater, and
            // Math.abs also shows the badge after the clock moves back.
            if(Math.abs(nowMSec - lastTapMSec) > (24 * 60 * 60 * 1000)) { //24時間を超えていたら復活する
                isGachaAvailable = true;
            }
        }

        // From Android 12 an activity cannot be started from a receiver triggered by a
        // notification tap, so these layouts open MainActivity directly instead of broadcasting.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //折りたたみ時のレイアウト
            RemoteViews rv1 = new RemoteViews(context.getPackageName(), R.layout.notification_quick_launch_collapsed);
            //展開時のレイアウト
            RemoteViews rv2 = new RemoteViews(context.getPackageName(), R.layout.notification_quick_launch_expanded);

            // The collapsed layout gets no memo target; only the expanded one below does.
            setActivityClick(context, rv1, R.id.LayoutBattery, "action_quick_battery");
            setActivityClick(context, rv1, R.id.LayoutFlashLight, "action_quick_flashlight");
            setActivityClick(context, rv1, R.id.LayoutCalc, "action_quick_calc");

            setActivityClick(context, rv2, R.id.LayoutBattery, "action_quick_battery");
            setActivityClick(context, rv2, R.id.LayoutFlashLight, "action_quick_flashlight");
            setActivityClick(context, rv2, R.id.LayoutCalc, "action_quick_calc");
            setActivityClick(context, rv2, R.id.LayoutMemo, "action_quick_memo");


            //ガチャ機能のアイコン復活チェック
            if(isGachaAvailable) {
                rv1.setViewVisibility(R.id.ImageBadge, View.VISIBLE);
                rv2.setViewVisibility(R.id.ImageBadge, View.VISIBLE);
                // A separate badge action lets MainActivity tell a tap while the badge is shown
                // from a normal gacha tap.
                setActivityClick(context, rv1, R.id.LayoutGacha, "action_quick_gacha_badge");
                setActivityClick(context, rv2, R.id.LayoutGacha, "action_quick_gacha_badge");
            }
            else {
                rv1.setViewVisibility(R.id.ImageBadge, View.GONE);
                rv2.setViewVisibility(R.id.ImageBadge, View.GONE);
                setActivityClick(context, rv1, R.id.LayoutGacha, "action_quick_gacha");
                setActivityClick(context, rv2, R.id.LayoutGacha, "action_quick_gacha");
            }

            rv1.setTextViewText(R.id.TextBattery, BatteryState.level + "%");
            rv2.setTextViewText(R.id.TextBattery, BatteryState.level + "%");
            rv1.setImageViewResource(R.id.ImageBattery, getBatteryIcon(BatteryState.level));
            rv2.setImageViewResource(R.id.ImageBattery, getBatteryIcon(BatteryState.level));


            builder.setCustomContentView(rv1);
            builder.setCustomBigContentView(rv2);
        }
        else {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_quick_launch);

            setBroadcastClick(context, rv, R.id.LayoutBattery, "action_quick_battery");
            setBroadcastClick(context, rv, R.id.LayoutFlashLight, "action_quick_flashlight");
            setBroadcastClick(context, rv, R.id.LayoutCalc, "action_quick_calc");
            setBroadcastClick(context, rv, R.id.LayoutMemo, "action_quick_memo");

            if(isGachaAvailable) {
                rv.setViewVisibility(R.id.ImageBadge, View.VISIBLE);
                setBroadcastClick(context, rv, R.id.LayoutGacha, "action_quick_gacha_badge");
            }
            else {
                rv.setViewVisibility(R.id.ImageBadge, View.GONE);
                setBroadcastClick(context, rv, R.id.LayoutGacha, "action_quick_gacha");
            }
            rv.setTextViewText(R.id.TextBattery, BatteryState.level + "%");
            rv.setImageViewResource(R.id.ImageBattery, getBatteryIcon(BatteryState.level));

            builder.setCustomContentView(rv);
        }

        Notification notification = builder.build();

        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting and then starting the foreground service with the same id 1 keeps them as one
        // notification, which cancelQuickLaunch removes.
        mgr.notify(1, notification);
        if (service != null) {
            service.startForeground(1, notification);
        }
    }


    /**
     * Only the first element of bonusItems is used, as a drawable id, so the list must not be
     * empty. Tapping opens MainActivity with the given action.
     */
    public static void showBonusNotification(Context context, String action, int titleRes, int textRes, List<Integer> bonusItems) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same action and request
        // code 0, so an older bonus notice stops delivering its tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //API26+では NotificationChannle指定が必須になった
        final String CHANNEL_ID = "channel_id_widget";

        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.img_upgrade_notification);
        builder.setContentIntent(pendingIntent);
        // The app icon is decoded into a new bitmap on every call.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        builder.setAutoCancel(true);

        // The channel's IMPORTANCE_HIGH governs on API 26 and above.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // On S and above the collapsed view shows stamp and title, and the expanded view adds
            // the text.
            RemoteViews rv1 = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_collapsed);
            rv1.setImageViewResource(R.id.ImageStamp01, bonusItems.get(0));
            rv1.setTextViewText(R.id.TextTitle, context.getString(titleRes));

            RemoteViews rv2 = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_expanded);
            rv2.setImageViewResource(R.id.ImageStamp01, bonusItems.get(0));
            rv2.setTextViewText(R.id.TextTitle, context.getString(titleRes));
            rv2.setTextViewText(R.id.TextText, context.getString(textRes));

            builder.setCustomBigContentView(rv2);
            builder.setCustomContentView(rv1);

            Notification notification = builder.build();

            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 300, so each new bonus notice replaces the previous one without touching
            // the quick-launch id 1.
            mgr.notify(300, notification);
        }
        else {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push);
            rv.setImageViewResource(R.id.ImageStamp01, bonusItems.get(0));
            rv.setTextViewText(R.id.TextTitle, context.getString(titleRes));
            rv.setTextViewText(R.id.TextText, context.getString(textRes));
            //API 24~26 は 展開時のレイアウトとして設定する
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                builder.setCustomBigContentView(rv);
            } else {
                // Below N and on API 27 to 30 the layout becomes the normal content view instead.
                builder.setCustomContentView(rv);
            }

            Notification notification = builder.build();

            //API 16~23 は bigContentView にもセットする
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // bigContentView is a field of the built Notification, so it can only be set after
                // build().
                notification.bigContentView = rv;
            }

            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.notify(300, notification);
        }
    }


    /**
     * Every button uses request code 0. PendingIntents stay separate because the action is part of
     * Intent equality, and FLAG_UPDATE_CURRENT reuses each one across refreshes.
     */
    private static void setBroadcastClick(Context context, RemoteViews rv, int id, String action) {
        //クイック起動のクリック設定 (Broadcast)
        Intent i = new Intent(context, QuickLaunchReceiver.class);
        i.setAction(action);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(id, pi);
    }

    /**
     * Because rv1 and rv2 pass the same action, they share one PendingIntent per button.
     */
    private static void setActivityClick(Context context, RemoteViews rv, int id, String action) {
        //クイック起動のクリック設定 (Activity)
        Intent i = new Intent(context, MainActivity.class);
        i.setAction(action);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(id, pi);
    }
}
