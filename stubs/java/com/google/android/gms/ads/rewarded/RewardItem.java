package com.google.android.gms.ads.rewarded;

/** Stand-in for AdMob's RewardItem: the reward a rewarded ad gives. */
public interface RewardItem {
}
