package com.google.android.gms.games;

import android.content.Context;

/** Stand-in for Play Games' PlayGamesSdk: nothing to set up, as Play Games can't be reached here. */
public class PlayGamesSdk {
    public static void initialize(Context context) {}
}
