// Stand-in for the ad network's rewarded video, which is not rebuilt here: an ad is loaded at once,
// and showing it reports the reward at once.
package org.garvivo.android.shibachinbattery.ads;

import android.app.Activity;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedAdManager {

    public interface RewardedAdCallback {
        void onAdLoaded();

        void onAdFailedToLoad();
    }

    private static final RewardedAdManager instance = new RewardedAdManager();

    // Set when a reward was earned, until the screen has told the user.
    private boolean rewarded = false;

    public static RewardedAdManager getInstance() {
        return instance;
    }

    public void load(Activity activity, RewardedAdCallback callback) {
        callback.onAdLoaded();
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        listener.onUserEarnedReward(new RewardItem() {
        });
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded() {
        rewarded = true;
    }

    public void clearRewarded() {
        rewarded = false;
    }
}
