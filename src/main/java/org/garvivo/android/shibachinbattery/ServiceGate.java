package org.garvivo.android.shibachinbattery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The gate for the foreground service: from Android 13 its notification needs the
 * POST_NOTIFICATIONS permission.
 */
public class ServiceGate {

    /**
     * Below Android 13 (TIRAMISU) there is no such runtime permission, so the check passes there
     * without asking.
     */
    public static boolean isAllowed(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission when it is not granted; the service starts on the next resume.
     */
    public static void check(Activity activity) {
        if (!isAllowed(activity)) {
            // Request code 1; nothing starts here, the caller retries on its next resume.
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }
}
