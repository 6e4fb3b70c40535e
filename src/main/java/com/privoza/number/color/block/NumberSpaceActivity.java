/*
 * Hosts a native game library inside a GameActivity and connects it to Android services: ads
 * (banner, interstitial, rewarded interstitial), Play Billing purchases, Play Games sign-in and
 * leaderboards, vibration, sharing and email intents. onCreate sets up the window, a fading logo
 * overlay, the banner container, ad settings and billing. It then starts a main-thread loop that
 * runs every 5 seconds to reload missing ads, rebuild a lost billing client and show an error
 * screen once setCXXException has recorded a positive value. Native methods carry results back to
 * the game (adFinish, rechargeGems, loadRewardedAd, notchDetection). The other direction runs
 * through public methods such as showInterstitialAd, queryProductAndPay, submitScore and
 * setBottomAdHeight, which this class never calls itself. nativeSetActivity in onResume and
 * nativeClearActivity in onDestroy bracket the native side's reference to this instance.
 */
package com.privoza.number.color.block;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.androidgamesdk.GameActivity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnUserEarnedRewardListener because showInterstitialAdByGem passes this activity as
 * the reward listener, so rewards from rewarded interstitials arrive in onUserEarnedReward.
 */
public class NumberSpaceActivity extends GameActivity implements OnUserEarnedRewardListener {

    /**
     * Null until onCreate looks up the vibrator service; vibrate checks for null and for
     * hasVibrator before using it.
     */
    private Vibrator vibrator = null;

    /**
     * Assigned only after super.onCreate returns, and then used as the Activity for ad loads, Play
     * Games clients and the billing flow, so those calls rely on onCreate having finished.
     */
    private Activity current = null;
    /**
     * Both stay empty if the package lookup in onCreate throws; the store and share links then end
     * in an empty id, and the feedback subject ends with a bare "v".
     */
    private String appPackageName = "";
    private String versionName = "";

    private static final String LOGTAG = "number_color_block";
    private static final String LOGIN_LOGTAG = "login_goole_pay_service";

    /**
     * Zero means no error has been reported; any positive value makes the logo animation's end or
     * the next poll tick call exceptionMessage, and openExceptionMessage keeps that screen from
     * being built twice.
     */
    private int CXXException = 0;
    private boolean openExceptionMessage = false;

    /**
     * Static and set in onCreate; localDirectory always ends with "/", so an asset path such as
     * "data/a.bin" is simply appended to give the files directory plus "/data/a.bin".
     */
    private static Context applicationContext;
    private static String localDirectory;
    private AssetManager assetManager;

    private GamesSignInClient gamesSignInClient = null;
    private String playerId = null;

    /**
     * Set to null when the billing service disconnects; the poll loop and queryProductAndPay both
     * rebuild it when they see null.
     */
    private BillingClient billingClient = null;

    /**
     * For Ad
     */
    private float screenWidth = -1f;
    /**
     * -1 marks a value not yet supplied through setBottomAdHeight; loadBannerAd returns while
     * bottomAdHeight is negative, and the poll loop waits until it is above zero.
     */
    private float screenHeight = -1f;
    private float bottomAdHeight = -1f;

    /**
     * Records whether the game library is loaded; onCreate reads it to decide whether to retry by
     * absolute path.
     */
    private static boolean gameLibraryLoaded = false;

    static {
        // Loaded first and outside the try, so a failure here is not caught and stops class
        // initialisation; only the game library's failure is tolerated.
        System.loadLibrary("c++_shared");
        try {
            // On UnsatisfiedLinkError the flag stays false and onCreate makes a second attempt
            // with System.load on the path from getLibraryPath.
            System.loadLibrary("game");
            gameLibraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(LOGTAG, "Failed to load library: " + e.getMessage());
        }
    }

    /**
     * Lets content draw into the display cutout on API 28 and above, then hides the status and
     * navigation bars; with BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE a swipe shows the bars briefly,
     * and they hide again on their own.
     */
    private void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }

        final View decorView = getWindow().getDecorView();

        final WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(getWindow(), decorView);

        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());

        windowInsetsController.hide(WindowInsetsCompat.Type.displayCutout());

        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turning off decor fitting before hideSystemUI lets the layout extend under the system
        // bars and cutout, which the notch measurement below depends on.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        hideSystemUI();

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Log.d(LOGTAG, "gles version:" + am.getDeviceConfigurationInfo().reqGlEsVersion);

        // The application context, asset manager and files path are stored before anything else
        // reads them; loadBillingClient and the extract helpers use these statics.
        applicationContext = getApplicationContext();
        assetManager = applicationContext.getResources().getAssets();
        localDirectory = applicationContext.getFilesDir().getPath() + "/";

        vibrator = (Vibrator) applicationContext.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            appPackageName = getPackageName();
            // A failed lookup is only logged; appPackageName may already be set even if reading
            // versionName fails.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(appPackageName, 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.e(LOGTAG, "get_package_info error:" + e.getMessage());
        }

        // Window flags, the service lookups and the package info are all set before the superclass
        // creates the game surface; current is assigned only afterwards.
        super.onCreate(savedInstanceState);
        current = this;

        // Fallback when the static initialiser could not load "game": getLibraryPath resolves, for
        // example, "game" to nativeLibraryDir plus "/libgame.so" through System.mapLibraryName.
        if (!gameLibraryLoaded) {
            String libPath = getLibraryPath("game");
            if (libPath != null) {
                try {
                    System.load(libPath);
                    gameLibraryLoaded = true;
                } catch (UnsatisfiedLinkError e) {
                    Log.e(LOGTAG, "Failed to load library manually: " + e.getMessage());
                }
            } else {
                Log.e(LOGTAG, "Library path is null");
            }
        }

        // Builds a full-screen logo overlay on top of the game view; both the image and the text
        // share one 3000 ms fade from transparent to opaque, and setFillAfter keeps them opaque
        // until the overlay is removed.
        LayoutInflater interstitialInflater  = LayoutInflater.from(this);
        View logoInterstitialView  = interstitialInflater.inflate(R.layout.logo, null);
        ImageView imageView = logoInterstitialView.findViewById(R.id.imageView);
        TextView textView = logoInterstitialView.findViewById(R.id.textView);

        imageView.setImageResource(R.drawable.logo);

        textView.setText("SampleStudio");
        textView.setTextColor(Color.LTGRAY);

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(3000);
        fadeIn.setFillAfter(true);
        // When the fade ends, the overlay is detached from whatever parent holds it, and an error
        // reported during the splash is shown straight away instead of waiting for the next poll
        // tick.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ViewGroup parent = (ViewGroup) logoInterstitialView.getParent();
                if (parent != null) {
                    parent.removeView(logoInterstitialView);
                }

                if (CXXException > 0 && !openExceptionMessage) {
                    exceptionMessage();
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.startAnimation(fadeIn);
        textView.startAnimation(fadeIn);

        // addContentView stacks the overlay above the existing content rather than replacing it,
        // so the game keeps rendering underneath.
        addContentView(logoInterstitialView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Runs once after the first layout, because window insets and cutout rectangles are only
        // available once the view is attached; the listener removes itself first so later layouts
        // do not repeat the native calls.
        logoInterstitialView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                logoInterstitialView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowInsets windowInsets = logoInterstitialView.getRootWindowInsets();

                        if (windowInsets != null) {
                            DisplayCutout displayCutout = windowInsets.getDisplayCutout();

                            if (displayCutout != null) {
                                // Each bounding rect is passed with have=true as absolute edges
                                // (left, top, right, bottom), so the last two arguments are
                                // coordinates, not sizes; an empty list sends zeros with
                                // have=false, while no cutout, no insets or an API level below 28
                                // make no native call.
                                List<Rect> rects = displayCutout.getBoundingRects();
                                if (!rects.isEmpty()) {
                                    for (Rect rect : rects) {
                                        Log.d(LOGTAG, "notch_position: left=" + rect.left +
                                                ", top=" + rect.top + ", right=" + rect.right +
                                                ", bottom=" + rect.bottom);
                                        notchDetection(rect.left, rect.top, rect.right, rect.bottom, true);
                                    }
                                } else {
                                    Log.d(LOGTAG, "notch_position No bounding rects found for cutout.");
                                    notchDetection(0, 0, 0, 0, false);
                                }
                            } else {
                                Log.d(LOGTAG, "notch_position No cutout detected.");
                            }
                        } else {
                            Log.d(LOGTAG, "notch_position No insets available.");
                        }
                    } else {
                        Log.d(LOGTAG, "notch_position Not supported on this version.");
                    }
                } catch (Exception e) {
                    Log.e(LOGTAG, "Error while detecting notch: " + e.getMessage(), e);
                }
            }
        });

        // The banner container spans the width and sits at the bottom centre, over the game view;
        // its height follows whatever AdView is later added.
        FrameLayout.LayoutParams adLayoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                );
        LayoutInflater adInflater  = LayoutInflater.from(this);
        FrameLayout adContainer = (FrameLayout) adInflater.inflate(R.layout.google_admob_banner, null, false);

        addContentView(adContainer, adLayoutParams);

        // Looked up through the activity after addContentView, so the inflated google_admob_banner
        // layout must contain the ad_view_container id; loadBannerAd puts the AdView there.
        adContainerView = findViewById(R.id.ad_view_container);

        // Initialisation runs with an empty completion callback; ad loads started later do not
        // wait for it.
        MobileAds.initialize(this, initializationStatus -> {});

        // Marks every request as child-directed with a G content rating; it is set before
        // adRequest is built and before any load, so it covers all ad types here.
        RequestConfiguration configuration = MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                .build();
        MobileAds.setRequestConfiguration(configuration);

        // One shared request object is reused by the banner, interstitial and rewarded
        // interstitial loads.
        adRequest = new AdRequest.Builder().build();

        loadBillingClient();

        // A self-reposting main-looper task: each run finishes by scheduling itself again after
        // 5000 ms, and onDestroy removes it with removeCallbacksAndMessages.
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // Rewarded interstitials load only when none is cached and at least 30000 ms have
                // passed since the last dismiss, show failure or load failure. The timestamp
                // starts at 0, so the first tick loads at once; after a dismiss at 100000 ms,
                // ticks before 130000 ms skip.
                if (rewardedInterstitialAd == null && (currentTime - lastRewardedInterstitialAdLoadTime) >= 30000) {
                    Log.i(LOGTAG, "load_rewarded_interstitial_ad currentTime:" + currentTime);
                    loadRewardedInterstitialAd();
                }

                // An interstitial load starts on any tick where none is cached and
                // loadingInterstitialAd is false; the callbacks null mInterstitialAd after it is
                // shown or fails, which triggers the next load.
                if(!loadingInterstitialAd) {
                    if (mInterstitialAd == null) {
                        loadInterstitialFullAd();
                    }
                }

                // The banner is created at most once, on the first tick after setBottomAdHeight
                // supplies a positive height, because adView stays non-null afterwards.
                if (adView == null && bottomAdHeight > 0) {
                    Log.d(LOGTAG, "bottomAdHeight:" + bottomAdHeight);
                    loadBannerAd();
                }

                // The billing check runs on a worker thread, so a rebuilt client is created off
                // the main thread.
                new Thread(() -> {
                    if (billingClient == null) {
                        loadBillingClient();
                    }
                }).start();

                // Checks again on every tick so that an error reported after the logo animation
                // still reaches the error screen within about 5 seconds.
                if (CXXException > 0 && !openExceptionMessage) {
                    exceptionMessage();
                }

                handler.postDelayed(this, 5000);
            }
        });

        // The leaderboard id is read from resources before sign-in starts, so openLeaderboards and
        // submitScore have it once playerId arrives.
        leaderboardId = getString(R.string.leaderboard_id);
        initPlayGamesLogin();

        // The refresh rate is only logged; nothing else here reads it.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            float refreshRate = display.getRefreshRate();
            Log.d(LOGTAG, "screen_refresh_rate:" + refreshRate);
        }
    }

    /**
     * Registration for the native side: onResume passes this instance in and onDestroy clears it,
     * after the poll loop has been stopped.
     */
    private static native void nativeSetActivity(NumberSpaceActivity activity);
    private static native void nativeClearActivity();
    /**
     * Receives the cutout rectangle edges from the layout listener in onCreate, or zeros with
     * have=false when the cutout has no rectangles.
     */
    private native void notchDetection(float x, float y, float width, float height, boolean have);
    private native void musicResume();
    private native void musicPaused();
    private native void adFinish();

    /**
     * Set by onPause so onResume resumes music only after a real pause, not on the first resume
     * following onCreate.
     */
    private boolean pausedEvent = false;
    private Handler handler;

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("GameActivity", ">>> onResume() 开始调用 nativeSetActivity");
        // Re-registers on every resume, so the native side holds the current instance each time
        // the activity returns to the foreground.
        nativeSetActivity(this);
        Log.i("GameActivity", ">>> onResume() 调用 nativeSetActivity 完成");

        if(pausedEvent) {
            pausedEvent = false;
            // The native music calls run on fresh threads, so a slow audio call does not hold up
            // the lifecycle callback on the UI thread.
            new Thread(() -> musicResume()).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the poll loop before clearing the native registration keeps later ticks from
        // running ad and error code after destruction.
        handler.removeCallbacksAndMessages(null);
        nativeClearActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        new Thread(() -> musicPaused()).start();
        pausedEvent = true;
    }

    /**
     * Recursive and depth-first: children are removed before their parent because File.delete
     * fails on a non-empty directory. A plain file is deleted directly, and a path that does not
     * exist just reports a failed delete on standard error.
     */
    public static void deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) { // 检查是否为 null
                for (File file : files) {
                    deleteDirectory(file);
                }
            }
        }
        if (!dir.delete()) {
            System.err.println("Failed to delete directory: " + dir);
        }
    }

    /**
     * Copies one asset into the files directory only when the destination is absent, so an
     * existing file is never overwritten; missing parent directories are created first.
     */
    private void extractAsset(String assetPath) {
        File file = new File(localDirectory + assetPath);
        if (file.exists()) {
            Log.d(LOGTAG, assetPath + " already exists. No extraction needed.\n");
        } else {
            Log.d(LOGTAG, assetPath + " doesn't exist. Extraction needed. \n");
            File outDir = file.getParentFile();
            if (!outDir.exists() && !outDir.mkdirs()) {
                Log.e(LOGTAG, "Failed to create directory. \n");
                return;
            }
            try (RandomAccessFile out = new RandomAccessFile(file, "rw");
                 InputStream in = assetManager.open(assetPath)) {
                // Copies in 1024-byte chunks until read returns -1 at end of stream;
                // try-with-resources closes both streams even when a copy throws.
                byte[] buffer = new byte[1024];
                int read = in.read(buffer, 0, 1024);
                while (read > 0) {
                    out.write(buffer, 0, read);
                    read = in.read(buffer, 0, 1024);
                }
            } catch (Exception e) {
                Log.e(LOGTAG, "Failure in extractAssets(): " + e.toString() + " " + file.getPath());
            }
            if (file.exists()) {
                Log.d(LOGTAG, "File extracted successfully");
            }
        }
    }

    /**
     * Removes any previous copy of the directory first, so the contents are copied fresh on every
     * call.
     */
    private void extractAssetDirectory(String assetPath) {
        File file = new File(localDirectory + assetPath);
        deleteDirectory(file);
        if (file.exists()) {
            Log.d(LOGTAG, assetPath + " already exists. No extraction needed.\n");
        } else {
            Log.d(LOGTAG, assetPath + " doesn't exist. Extraction needed. \n");
            if (!file.mkdirs()) {
                Log.e(LOGTAG, "Failed to create directory. \n");
                return;
            }
            try {
                // Copies only the entries listed directly under assetPath, one level deep, each
                // into a file of the same name in the new directory.
                String[] files = assetManager.list(assetPath);
                if(files != null) {
                    for (String path : files) {
                        try (RandomAccessFile out = new RandomAccessFile(new File(file.getPath().concat("/").concat(path)), "rw");
                             InputStream in = assetManager.open(assetPath.concat("/").concat(path))) {
                            byte[] buffer = new byte[1024];
                            int read = in.read(buffer, 0, 1024);
                            while (read > 0) {
                                out.write(buffer, 0, read);
                                read = in.read(buffer, 0, 1024);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(LOGTAG, "Failure in extractAssets(): " + e.toString() + " " + file.getPath());
            }
            if (file.exists()) {
                Log.d(LOGTAG, "File extracted successfully");
            }
        }
    }

    /**
     * Delegates to showInterstitialFullAd, which moves to the UI thread and shows only a loaded
     * interstitial.
     */
    public void showInterstitialAd() {
        Log.d(LOGTAG, "show interstitial ad");
        showInterstitialFullAd();
    }

    /**
     * Shows the cached rewarded interstitial on the UI thread; when none is loaded, nothing
     * happens and no callback fires. The reward itself arrives later in onUserEarnedReward.
     */
    public void showInterstitialAdByGem() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardedInterstitialAd != null) {
                    rewardedInterstitialAd.show(NumberSpaceActivity.this, NumberSpaceActivity.this);
                }
            }
        });
    }

    /**
     * Duration is in milliseconds; Android 8.0 and later build a one-shot VibrationEffect at the
     * default amplitude, while older versions use the plain duration call. Devices without a
     * vibrator are skipped.
     */
    public void vibrate(Integer duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vibrator != null && vibrator.hasVibrator()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Android 8.0 及以上使用新的 VibrationEffect
                        VibrationEffect effect = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
                        vibrator.vibrate(effect);
                    } else {
                        // 旧版的 API（已弃用，但在低版本 Android 中使用）
                        vibrator.vibrate(duration);
                    }
                }
            }
        });
    }

    /**
     * Sends the whole task to the background instead of finishing it; a failure is logged and
     * ignored.
     */
    public void onMoveToBack() {
        try {
            moveTaskToBack(true);
        } catch (Exception e) {
            Log.d(LOGTAG, "onMoveToBack error:" + e.getMessage());
        }
    }

    /**
     * Wraps the superclass call so an exception while finishing the task's activities is logged
     * rather than thrown.
     */
    @Override
    public void finishAffinity() {
        try {
            super.finishAffinity();
        } catch (Exception e) {
            Log.d(LOGTAG, "finishAffinity error:" + e.getMessage());
        }
    }

    // 获取库的路径
    private String getLibraryPath(String libraryName) {
        // Builds the path from the app's nativeLibraryDir and the platform file name for the
        // library, without checking that the file exists; null is returned only when the package
        // lookup fails.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            File libDir = new File(appInfo.nativeLibraryDir);
            File soFile = new File(libDir, System.mapLibraryName(libraryName));
            return soFile.getAbsolutePath();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOGTAG, "get library_name path error:" + e.getMessage());
        }
        return null;
    }

    /**
     * Called after a rewarded interstitial finishes loading, so the game side learns that one is
     * ready.
     */
    private native void loadRewardedAd();

    /** For AD */
    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        // Fires only when the viewer earns the reward during a show started by
        // showInterstitialAdByGem; adFinish then tells the game to grant it. Closing the ad early
        // skips it.
        Log.i(LOGTAG, "rewarded_interstitial_ad execution rewards");

        adFinish();
    }

    /**
     * Only bottomAdHeight is read elsewhere: it gates the first banner load in the poll loop and
     * selects the banner size in loadBannerAd.
     */
    public void setBottomAdHeight(float width, float height, float adBottomHeight) {
        screenWidth = width;
        screenHeight = height;
        bottomAdHeight = adBottomHeight;
    }

    /**
     * Acts only on PURCHASED purchases that are not yet acknowledged, so a pending purchase or one
     * acknowledged earlier credits nothing here; each product id in the purchase goes to
     * rechargeGems, and only after acknowledgement returns OK.
     */
    private void handlePurchase(Purchase purchase) {
        Log.i(LOGTAG, "google_billing_result: " + purchase.getPurchaseState());
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (String productId : purchase.getProducts()) {
                                Log.i(LOGTAG, "google_billing_result productId:" + productId);
                                rechargeGems(productId);
                            }
                        }
                    }
                });
            }
        }
    }

    //定义充值回调方法
    private native void rechargeGems(String productId);

    /**
     * Each call builds a new client and replaces the field, then starts connecting asynchronously;
     * a disconnect sets the field back to null so the poll loop rebuilds it within about 5
     * seconds.
     */
    public void loadBillingClient() {
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(        @NonNull BillingResult billingResult,
                                                   @Nullable List<Purchase> list) {
                // An OK result with a null list falls through to the error branch; only a non-null
                // list reaches handlePurchase.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null) {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                    Log.i(LOGTAG, "google_billing_result: canceled");
                } else {
                    // Handle any other error codes.
                    Log.e(LOGTAG, "google_billing_result: error");
                }
            }
        };

        // Uses the static applicationContext, so this must run after onCreate has stored it;
        // enablePendingPurchases allows purchases that complete later to be delivered through the
        // same listener.
        billingClient = BillingClient.newBuilder(applicationContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A successful setup is only logged; nothing waits for it before querying or
                // buying.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.i(LOGTAG, "google_billing_init: OK");
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.i(LOGTAG, "google_billing_init: NO");
                billingClient = null;
            }
        });
    }

    /**
     * Switches to the UI thread, rebuilds the client when it is null, and asks for details of one
     * in-app product; every details entry returned launches a billing flow on current, whose
     * outcome comes back through the purchases listener from loadBillingClient.
     */
    public void queryProductAndPay(String productId) {
        Log.i(LOGTAG, "google_billing_pay query:" + productId);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    loadBillingClient();
                }

                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();

                billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                                 @NonNull List<ProductDetails> productDetailsList) {
                                // A non-OK query result is dropped with no log and no purchase
                                // flow.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    for (ProductDetails productDetails : productDetailsList) {
                                        Log.i(LOGTAG, "google_billing_pay query_result" + productDetails.getProductId());
                                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                                new ArrayList<>();
                                        productDetailsParamsList.add(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build()
                                        );

                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .build();

                                        // Returns only whether the flow was launched; the purchase
                                        // outcome arrives separately in onPurchasesUpdated.
                                        BillingResult billingPayResult = billingClient.launchBillingFlow(current, billingFlowParams);
                                        Log.i(LOGTAG, "google_billing_pay result:" + billingPayResult.toString());
                                    }
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Admob Ad
     */
    private FrameLayout adContainerView;
    /**
     * Created once by loadBannerAd and kept, which is what stops the poll loop from creating more
     * banners.
     */
    private AdView adView = null;
    private String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Built in onCreate after the request configuration is set; all load calls pass this same
     * object.
     */
    AdRequest adRequest = null;
    /**
     * The poll loop skips interstitial loading while this is true; the load method sets it on
     * entry and clears it after starting the asynchronous load.
     */
    private boolean loadingInterstitialAd = false;
    private boolean showAdByGem = false;

    /**
     * Synchronized with the other load methods on this instance. The size follows bottomAdHeight:
     * below 260 gives BANNER and 260 or more gives LARGE_BANNER, so 200 picks BANNER and 300 picks
     * LARGE_BANNER.
     */
    private synchronized void loadBannerAd() {
        if (bottomAdHeight < 0) {
            return;
        }

        try {
            adView = new AdView(current);
            adView.setAdUnitId(bannerAdUnitId);

            if (bottomAdHeight < 260) {
                adView.setAdSize(AdSize.BANNER);
            } else {
                adView.setAdSize(AdSize.LARGE_BANNER);
            }

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    Log.i(LOGTAG, "init_banner AdClicked");
                }
                @Override
                public void onAdClosed() {
                    Log.i(LOGTAG, "init_banner AdClosed");
                }
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    Log.e(LOGTAG, "init_banner LoadAdError:" + adError.getMessage());
                }
                @Override
                public void onAdImpression() {}
                @Override
                public void onAdLoaded() {
                    Log.i(LOGTAG, "init_banner AdLoaded");
                }
                @Override
                public void onAdOpened() {
                    Log.i(LOGTAG, "init_banner AdOpened");
                }
            });


            // Clearing the container first leaves exactly one AdView inside it.
            adContainerView.removeAllViews();
            adContainerView.addView(adView);
            adView.loadAd(adRequest);
        } catch (Exception e) {
            Log.e(LOGTAG, "init_banner error:" + e.getMessage());
        }
    }

    /**
     * Interstitial Ad
     */
    private InterstitialAd mInterstitialAd = null;
    private RewardedInterstitialAd rewardedInterstitialAd = null;
    private String rewardedInterstitialAdUnitId = "YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID";
    private long lastRewardedInterstitialAdLoadTime = 0;

    /**
     * Starts an asynchronous interstitial load; on success the ad is cached in mInterstitialAd
     * with a content callback that clears the field on dismiss or show failure, so the next poll
     * tick loads a replacement.
     */
    private synchronized void loadInterstitialFullAd() {
        loadingInterstitialAd = true;

        if(mInterstitialAd != null) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        Log.i(LOGTAG, "load_interstitial_ad currentTime:" + currentTime);

        try {
            // Uses current as the Activity, so this depends on onCreate having run; exceptions
            // thrown while starting the load are logged.
            InterstitialAd.load(current, interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                            Log.d(LOGTAG, "InterstitialAd Ad was clicked.");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            Log.d(LOGTAG, "InterstitialAd Ad dismissed fullscreen content.");
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // Called when ad fails to show.
                            Log.e(LOGTAG, "InterstitialAd Ad failed to show fullscreen content.");
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            Log.d(LOGTAG, "InterstitialAd Ad recorded an impression.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Log.d(LOGTAG, "InterstitialAd Ad showed fullscreen content.");
                        }
                    });
                    Log.i(LOGTAG, "InterstitialAd onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.d(LOGTAG, "load_interstitial_ad onAdFailedToLoad error:{}" + loadAdError.toString());
                    // Leaving the field null lets the next poll tick try again, about 5 seconds
                    // later.
                    mInterstitialAd = null;
                }
            });
        } catch (Exception e) {
            Log.e(LOGTAG, "load_interstitial_ad error:" + e.getMessage());
        }

        loadingInterstitialAd = false;
    }

    /**
     * Starts an asynchronous rewarded interstitial load. Every outcome other than a successful
     * load stamps lastRewardedInterstitialAdLoadTime, and the poll loop uses that time to wait 30
     * seconds before the next attempt.
     */
    public synchronized void loadRewardedInterstitialAd() {
        try {
            RewardedInterstitialAd.load(this, rewardedInterstitialAdUnitId, adRequest,
                    new RewardedInterstitialAdLoadCallback() {

                        @Override
                        public void onAdLoaded(RewardedInterstitialAd ad) {
                            Log.d(LOGTAG, "load_rewarded_interstitial_ad success");
                            // The ad is cached first and its callbacks attached before
                            // loadRewardedAd notifies the game, so a show requested in response
                            // finds it ready.
                            rewardedInterstitialAd = ad;
                            rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    // Called when a click is recorded for an ad.
                                    Log.d(LOGTAG, "rewarded_interstitial_ad clicked");
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    Log.i(LOGTAG, "rewarded_interstitial_ad close");
                                    // Clearing the cached ad and stamping the time after a dismiss
                                    // means a replacement loads no sooner than 30 seconds later.
                                    rewardedInterstitialAd = null;
                                    lastRewardedInterstitialAdLoadTime = System.currentTimeMillis();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    // Called when ad fails to show.
                                    Log.e(LOGTAG, "rewarded_interstitial_ad Ad failed to show fullscreen content.");
                                    rewardedInterstitialAd = null;
                                    lastRewardedInterstitialAdLoadTime = System.currentTimeMillis();
                                }

                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                    Log.d(LOGTAG, "rewarded_interstitial_ad Ad recorded an impression.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.d(LOGTAG, "rewarded_interstitial_ad Ad showed fullscreen content.");
                                }
                            });

                            loadRewardedAd();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(LOGTAG, "load_rewarded_interstitial_ad onAdFailedToLoad error:{}" + loadAdError.toString());
                            rewardedInterstitialAd = null;
                            lastRewardedInterstitialAdLoadTime = System.currentTimeMillis();
                        }
                    });
        } catch (Exception e) {
            Log.e(LOGTAG, "load_rewarded_interstitial_ad error:" + e.getMessage());
        }


    }

    /**
     * Runs on the UI thread; when no interstitial is cached it only logs, and the caller is not
     * told either way.
     */
    private void showInterstitialFullAd() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(NumberSpaceActivity.this);
                    } else {
                        Log.d(LOGTAG, "The interstitial ad wasn't ready yet.");
                    }
                } catch (Exception e) {
                    Log.e(LOGTAG, "show_interstitial_full_ad error:" + e.getMessage());
                }
            }
        });

    }

    /**
     * Google Play Game Services Login
     */
    private void initPlayGamesLogin() {
        // Initialises the Play Games SDK and checks for an existing sign-in without prompting;
        // only an already authenticated player leads to getPlayerId, so playerId stays null until
        // then.
        try {
            PlayGamesSdk.initialize(current);
            gamesSignInClient = PlayGames.getGamesSignInClient(current);
            gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
                boolean isAuthenticated =
                        (isAuthenticatedTask.isSuccessful() &&
                                isAuthenticatedTask.getResult().isAuthenticated());
                if (isAuthenticated) {
                    getPlayerId();
                }
            });
        } catch (Exception e) {
            Log.e(LOGIN_LOGTAG, "Init Login Pay Error:" + e.getMessage());
        }
    }

    /**
     * Prompts for sign-in, and on success fetches the player id; a failure is logged with the
     * task's exception and playerId stays null.
     */
    private void playGamesLogin() {
        try {
            if (gamesSignInClient != null) {
                gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(Task<AuthenticationResult> task) {
                        boolean isAuthenticated =
                                (task.isSuccessful() && task.getResult().isAuthenticated());
                        if (isAuthenticated) {
                            getPlayerId();
                        } else {
                            Log.e(LOGIN_LOGTAG, "Login Pay Error:", task.getException());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(LOGIN_LOGTAG, "Login Pay Error:" + e.getMessage());
        }
    }

    /**
     * Fetches the current player asynchronously and stores the id on success; openLeaderboards and
     * submitScore both test playerId, so until this completes they act as if the player is signed
     * out.
     */
    private void getPlayerId() {
        try {
            PlayGames.getPlayersClient(current).getCurrentPlayer().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    Player player = task.getResult();
                    playerId = player.getPlayerId();
                    Log.d(LOGIN_LOGTAG, "Player ID: " + playerId);
                } else {
                    Log.e(LOGIN_LOGTAG, "Failed to get current player", task.getException());
                }
            });
        } catch (Exception e) {
            Log.e(LOGIN_LOGTAG, "Get Player ID ERROR: " + e.getMessage());
        }
    }

    /**
     * Google Play Game Services Leaderboard
     */
    private String leaderboardId = null;


    /**
     * With no player id this starts sign-in instead of opening the leaderboard, so a second call
     * is needed after sign-in completes; otherwise the leaderboard intent is fetched on the UI
     * thread and started with request code 9004.
     */
    public void openLeaderboards() {
        if (playerId == null) {
            playGamesLogin();
        } else {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayGames.getLeaderboardsClient(current)
                                .getLeaderboardIntent(leaderboardId)
                                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        startActivityForResult(intent, 9004);
                                    }
                                });
                    }
                });
            } catch (Exception e) {
                Log.e(LOGTAG, "Open Leaderboards ERROR: " + e.getMessage());
            }
        }
    }

    /**
     * Scores are submitted only when a player id is known and are otherwise dropped after the log
     * line; the success log means only that the call was issued, not that the server accepted it.
     */
    public void submitScore(Long score) {
        Log.i(LOGTAG, "Submit Leaderboards Score: " + score);
        if (playerId != null) {
            try {
                PlayGames.getLeaderboardsClient(current)
                        .submitScore(leaderboardId, score);
                Log.i(LOGTAG, "Submit Leaderboards Score Success");
            } catch (Exception e) {
                Log.e(LOGTAG, "Submit Leaderboards Score ERROR: " + e.getMessage());
            }
        }
    }

    /**
     * Opens the store page for this package through ACTION_VIEW; when no app can handle the
     * intent, the exception is logged.
     */
    public void openGooglePlay() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(intent);
        } catch (Exception e) {
            Log.e(LOGTAG, "open_google_play ERROR: " + e.getMessage());
        }
    }

    /**
     * Sends plain text holding the store link through a chooser, so the user picks the target app.
     */
    public void openShare() {
        try {
            String shareText = "Come download this amazing game! You can find it here:\n" + "https://play.google.com/store/apps/details?id=" + appPackageName;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(shareIntent, "Share the app"));
        } catch (Exception e) {
            Log.e(LOGTAG, "open_share ERROR: " + e.getMessage());
        }
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits handlers to email apps; the subject carries
     * versionName so feedback shows the installed version.
     */
    public void openContactUs() {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@studio.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "User feedback on 2248 Color Block v" + versionName);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "2248 Color Block team,");
            startActivity(emailIntent);
        } catch (Exception e) {
            Log.e(LOGTAG, "open_contact_us ERROR: " + e.getMessage());
        }
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Replaces the whole content view, game surface included, with the activity_main error layout.
     * The flag is set first so neither the poll loop nor the logo animation builds this screen
     * again.
     */
    public void exceptionMessage() {
        openExceptionMessage = true;
        setContentView(R.layout.activity_main);

        TextView crashMessage = findViewById(R.id.crashMessage);
        Button confirmButton = findViewById(R.id.confirmButton);

        crashMessage.setTextColor(Color.GRAY);
        crashMessage.setTextSize(18);
        // Loads the font from assets on every call; the file must be present in the APK's assets
        // or createFromAsset throws.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ChakraPetch-SemiBold.ttf");
        crashMessage.setTypeface(typeface);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button disables itself so repeat taps are ignored, moves the task to the
                // background and ends the process with System.exit.
                confirmButton.setEnabled(false);
                onMoveToBack();
                System.exit(0);
                finishAffinity();
            }
        });
    }

    /**
     * Stores the value reported by the caller; a positive value brings up the error screen on the
     * next 5-second poll tick or at the end of the logo animation, while zero or a negative value
     * shows nothing.
     */
    public void setCXXException(int exceptionType) {
        Log.d(LOGTAG, "setCXXException value:" + exceptionType);
        CXXException = exceptionType;
    }
}
