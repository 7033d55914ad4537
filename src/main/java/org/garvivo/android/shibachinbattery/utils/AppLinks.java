/*
 * Static helpers that start other apps, the store, the web and the share sheet through a single
 * catch-all starter, so a missing target app does nothing instead of crashing. It also holds small
 * lookups: a random index that avoids one value, the version code, whether a package is installed,
 * and whether the device language is Japanese.
 */
package org.garvivo.android.shibachinbattery.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.AlarmClock;

import java.util.Locale;
import java.util.Random;

import org.garvivo.android.shibachinbattery.R;

/**
 * Links to other apps, the store and the web, and small lookups shared by the screens.
 */
public class AppLinks {

    /**
     * A single Random shared by every call to pickIndex.
     */
    private static final Random random = new Random();

    /**
     * A random index in 0..n-1 other than exclude (pass -1 to exclude none).
     */
    public static int pickIndex(int n, int exclude) {
        // n must be positive, since nextInt rejects zero or less.
        int index;
        do {
            index = random.nextInt(n);
        } while (index == exclude && n > 1);
        return index;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields version code 0.
            return 0;
        }
    }

    /**
     * 時計アプリのアラーム一覧を開く
     */
    public static void launchAlarm(Activity activity) {
        start(activity, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            // Reaching this line means the package manager found the package.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launchable activity gives a null intent, and then nothing is started.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            start(context, intent);
        }
    }

    /**
     * LINEスタンプのストアページを開く
     */
    public static void openLineStamp(Activity activity, String stampId) {
        // The id is appended to the store URL as it is.
        openUrl(activity, "https://store.line.me/stickershop/product/" + stampId);
    }

    public static boolean isJapanese() {
        // Compares only language codes, so any Japanese locale counts whatever its region.
        return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    /**
     * The store app's page, or the store's web page where no store app is installed.
     */
    public static void openReviewPage(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // When no app handles the market link, the web address is opened instead; any failure
            // there is swallowed by start.
            openUrl(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser lets the user pick the target app, with the share title as its heading.
        start(activity, Intent.createChooser(intent, activity.getString(R.string.share_title)));
    }

    public static void openUrl(Activity activity, String url) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // An app that is missing on the device opens nothing.
    private static void start(Context context, Intent intent) {
        try {
            // Every launch in this class ends here, so ActivityNotFoundException is handled in one
            // place.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
