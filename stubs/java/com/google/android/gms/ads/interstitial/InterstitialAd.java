package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

/**
 * Stand-in for AdMob's InterstitialAd. AdMob can't be reached here: a load hands a new ad to its
 * callback on the main thread, and show reports showed, impression and dismissed at once.
 */
public class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        callback.deliver(adUnitId, new InterstitialAd());
    }

    public void show(Activity activity) {
        runShow(() -> {});
    }
}
