// Stand-in for the ad network's banner, which is not rebuilt here: it shows no ad and leaves the
// screen as its layout draws it.
package org.garvivo.android.shibachinbattery.ads;

import android.app.Activity;

public class AdBanner {

    public AdBanner(Activity activity) {
    }

    public void load() {
    }

    public void show() {
        load();
    }
}
