package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Stand-in for AdMob's RewardedInterstitialAd. AdMob can't be reached here: a load hands a new ad
 * to its callback on the main thread, and show reports showed and impression, gives the reward,
 * then reports dismissed, all at once.
 */
public class RewardedInterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback callback) {
        callback.deliver(adUnitId, new RewardedInterstitialAd());
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        runShow(() -> listener.onUserEarnedReward(new RewardItem() {}));
    }
}
