// Stand-in for the ad SDK's reward type (the SDK is not served here); the app reads none of it.
package com.google.android.gms.ads.rewarded;

/**
 * The SDK's RewardItem declares getAmount and getType; this stub declares neither.
 */
public interface RewardItem {
}
