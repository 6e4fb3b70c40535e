package com.google.android.gms.ads.initialization;

/** Stand-in for AdMob's InitializationStatus: what MobileAds.initialize hands its listener. */
public interface InitializationStatus {
}
