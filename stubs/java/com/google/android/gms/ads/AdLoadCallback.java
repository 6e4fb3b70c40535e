package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for AdMob's AdLoadCallback: hears whether a full-screen ad loaded. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    /** Stand-in only: hands the ad, or an error for an empty ad unit id, to this callback on the main thread. */
    public void deliver(String adUnitId, AdT ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId.isEmpty()) {
                onAdFailedToLoad(new LoadAdError(1, "Invalid request: empty ad unit id"));
            } else {
                onAdLoaded(ad);
            }
        });
    }
}
