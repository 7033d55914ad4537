// Stand-in for the analytics service, which is not rebuilt here: events go to the log.
package org.garvivo.android.shibachinbattery.utils;

import android.content.Context;
import android.util.Log;

public class AnalyticsTracker {

    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void logEvent(String category, String action) {
        Log.d("AnalyticsTracker", category + " " + action);
    }

    public void sendEvent(String category, String action) {
        logEvent(category, action);
    }
}
