// Stand-in for the ad network's start-up, which is not rebuilt here: there is nothing to start.
package org.garvivo.android.shibachinbattery.utils;

import android.app.Activity;

public class AppInitializer {

    public static void init(Activity activity) {
    }
}
