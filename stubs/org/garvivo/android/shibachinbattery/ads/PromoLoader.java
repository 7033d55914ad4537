// Stand-in for the ad network's cross-promotion loader, which is not rebuilt here: it shows nothing.
package org.garvivo.android.shibachinbattery.ads;

import android.app.Activity;

public class PromoLoader {

    public void load(Activity activity) {
    }
}
