package com.google.androidgamesdk;

import android.app.Activity;

/**
 * Stand-in for the Android Game SDK's GameActivity: a plain Activity. The served games-activity
 * AAR can't run under Robolectric, as its onCreate needs Dalvik's class loader and the game's
 * native half.
 */
public class GameActivity extends Activity {
}
