// Stand-in for Google Mobile Ads (AdMob) (outside SDK, not available here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private static String appId;
    private static RewardedVideoAd rewardedVideoAd;

    /**
     * Only stores the id here; the SDK starts initializing.
     */
    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) rewardedVideoAd = new RewardedVideoAd();
        return rewardedVideoAd;
    }
}
