package com.google.android.gms.ads;

/**
 * Stand-in only: what the interstitial and rewarded interstitial stand-ins share. AdMob can't be
 * reached here, so a show runs through at once: showed, impression, the reward if any, dismissed.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    protected void runShow(Runnable reward) {
        fullScreenContentCallback.onAdShowedFullScreenContent();
        fullScreenContentCallback.onAdImpression();
        reward.run();
        fullScreenContentCallback.onAdDismissedFullScreenContent();
    }
}
