// Stand-in for the ad network's native ad, which is not rebuilt here: the icon and text views
// keep what the layout draws in them.
package org.garvivo.android.shibachinbattery.ads;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeAdBinder {

    public void bind(Activity activity, ImageView imageView, TextView textView) {
    }
}
