/*
 * Drives NumberSpaceActivity under Robolectric and checks its work through views, started intents,
 * Android shadows and log lines, with the "game" tag recording what the native game was handed.
 * Most tests take a fresh activity from launch(). Delayed work posted to the main looper runs only
 * when idle moves that looper's clock far enough, which is how timed steps such as the logo fade
 * or the 5 s ad tick are reached. Calls made from background threads are awaited by polling the
 * log. Private members are reached by reflection, so the names used here must match the
 * activity's.
 */
package com.privoza.number.color.block;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.LeaderboardsClient;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NumberSpaceActivityTest {
    /**
     * Expected both as the rate intent's data and inside the share text.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.privoza.number.color.block";

    /**
     * setup() runs create, start, postCreate, resume and visible, so the logo fade has already
     * begun when this returns.
     */
    private static NumberSpaceActivity launch() {
        return Robolectric.buildActivity(NumberSpaceActivity.class).setup().get();
    }

    /**
     * Moves the paused main looper's clock forward and runs, in time order, each task that falls
     * due.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Messages logged under a tag: "game" for what the native game received. */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Waits for a call that reaches the native game from a background thread. */
    private static void awaitGameCall(String call) throws InterruptedException {
        // Polls at most 100 times, 20 ms apart, giving the background thread about 2 s before the
        // assertion below fails.
        for (int i = 0; i < 100 && !logs("game").contains(call); i++) {
            Thread.sleep(20);
        }
        assertTrue(call + " in " + logs("game"), logs("game").contains(call));
    }

    /**
     * Counts exact matches only, so a test can tell one onAdLoaded from two.
     */
    private static long count(String tag, String message) {
        return logs(tag).stream().filter(message::equals).count();
    }

    @Test
    public void startShowsLogoThenBannerContainerAndHandsActivityToGame() {
        // Built step by step without visible(), so the fade has not started and the logo is still
        // in place for the first checks.
        ActivityController<NumberSpaceActivity> controller =
                Robolectric.buildActivity(NumberSpaceActivity.class).create().start().postCreate(null).resume();
        NumberSpaceActivity activity = controller.get();

        ImageView logo = activity.findViewById(R.id.imageView);
        assertNotNull(logo.getDrawable());
        assertEquals("SampleStudio", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        assertNotNull(activity.findViewById(R.id.ad_view_container).getParent());
        assertTrue(logs("game").contains("nativeSetActivity(" + activity + ")"));
        // The first resume must not resume music; lifecycleReachesGameMusicAndClear checks that a
        // later resume does.
        assertFalse(logs("game").contains("musicResume()"));

        controller.visible(); // Robolectric runs the 3 s fade's frames as the window shows
        idle(3);
        // After the fade the logo view is gone from the hierarchy, while the banner container
        // stays.
        assertNull(activity.findViewById(R.id.imageView));
        assertNotNull(activity.findViewById(R.id.ad_view_container));
        assertTrue(logs("number_color_block").contains("google_billing_init: OK"));
    }

    @Test
    public void lifecycleReachesGameMusicAndClear() throws Exception {
        ActivityController<NumberSpaceActivity> controller = Robolectric.buildActivity(NumberSpaceActivity.class).setup();
        controller.pause();
        // Pause and resume reach the game from another thread, so this waits rather than checking
        // the log once.
        awaitGameCall("musicPaused()");
        controller.resume();
        awaitGameCall("musicResume()");
        controller.get().showInterstitialAd();
        controller.pause().stop().destroy();
        assertTrue(logs("game").contains("nativeClearActivity()"));
        idle(5); // the 5 s ad tick ends with the activity
        // Still only the load from launch; had the tick outlived destroy, the shown ad would have
        // been replaced and the count would be 2.
        assertEquals(1, count("number_color_block", "InterstitialAd onAdLoaded"));
    }

    @Test
    public void firstLayoutRunsNotchDetection() {
        launch();
        // Under Robolectric the activity finds no cutout, so only this branch is reached.
        assertTrue(logs("number_color_block").contains("notch_position No cutout detected."));
    }

    @Test
    public void bottomBannerSizeFollowsGameHeight() {
        // Rows pair the third argument with the expected banner height in dp, 0 meaning no banner:
        // 200 gives 50, 260 gives 100 and -1 gives none.
        float[] heights = {200, 260, -1};
        int[] bannerHeightsDp = {50, 100, 0};
        for (int i = 0; i < heights.length; i++) {
            // A fresh activity per row, so the container holds only that row's banner at index 0.
            NumberSpaceActivity activity = launch();
            activity.setBottomAdHeight(1080, 1920, heights[i]);
            idle(5);
            FrameLayout container = activity.findViewById(R.id.ad_view_container);
            if (bannerHeightsDp[i] == 0) {
                assertEquals(0, container.getChildCount());
            } else {
                AdView banner = (AdView) container.getChildAt(0);
                float density = activity.getResources().getDisplayMetrics().density;
                // Minimum height is dp times density, rounded, so at density 2.0 a 100 dp banner
                // needs 200 px.
                assertEquals(Math.round(bannerHeightsDp[i] * density), banner.getMinimumHeight());
            }
        }
    }

    @Test
    public void interstitialShowsAndNextTickLoadsAnother() {
        NumberSpaceActivity activity = launch();
        // One interstitial is loaded during launch.
        assertEquals(1, count("number_color_block", "InterstitialAd onAdLoaded"));

        activity.showInterstitialAd();
        // Show reports these at once, so no idling is needed first.
        assertTrue(logs("number_color_block").contains("InterstitialAd Ad showed fullscreen content."));
        assertTrue(logs("number_color_block").contains("InterstitialAd Ad dismissed fullscreen content."));
        activity.showInterstitialAd();
        // The shown ad is used up, so a second show finds nothing ready until a new load.
        assertTrue(logs("number_color_block").contains("The interstitial ad wasn't ready yet."));

        idle(5);
        // The 5 s tick loads a replacement, raising the count from 1 to 2.
        assertEquals(2, count("number_color_block", "InterstitialAd onAdLoaded"));
    }

    @Test
    public void rewardedAdRewardsGameAndWaitsThirtySecondsAfterClose() throws Exception {
        NumberSpaceActivity activity = launch();
        // The rewarded ad is loaded once during launch.
        assertEquals(1, count("game", "loadRewardedAd()"));

        activity.showInterstitialAdByGem();
        assertTrue(logs("game").contains("adFinish()"));

        idle(5);
        // The ad was closed just now, so a tick within 30 s does not reload it.
        assertEquals(1, count("game", "loadRewardedAd()"));

        Field closeTime = NumberSpaceActivity.class.getDeclaredField("lastRewardedInterstitialAdLoadTime");
        closeTime.setAccessible(true);
        // Moving the stored close time back 30000 ms makes the next tick see 30 s gone; a renamed
        // field makes getDeclaredField throw.
        closeTime.setLong(activity, closeTime.getLong(activity) - 30000);
        idle(5);
        assertEquals(2, count("game", "loadRewardedAd()"));
    }

    @Test
    public void buyingGemsCreditsOnlyAPaidFlow() {
        NumberSpaceActivity activity = launch();
        // Without payNextFlow the flow ends canceled and the game gets no gems.
        activity.queryProductAndPay("gems_100");
        idle(1);
        assertTrue(logs("number_color_block").contains("google_billing_result: canceled"));
        assertTrue(logs("game").stream().noneMatch(call -> call.startsWith("rechargeGems")));

        // Marks only the next flow paid; the flag clears once that flow starts.
        BillingClient.payNextFlow();
        activity.queryProductAndPay("gems_100");
        idle(1);
        // Exactly one credit, named by the product id bought.
        assertEquals(1, count("game", "rechargeGems(gems_100)"));
    }

    @Test
    public void leaderboardSignsInThenOpensAndTakesScores() {
        NumberSpaceActivity activity = launch();
        activity.submitScore(120L);
        // Before sign-in a score is not submitted at all.
        assertTrue(logs("PlayGames").isEmpty());

        activity.openLeaderboards();
        // The first open signs in, shown by the logged player id.
        idle(1);
        assertTrue(logs("login_goole_pay_service").stream().anyMatch(message -> message.startsWith("Player ID: ")));

        activity.openLeaderboards();
        // Once signed in, a second open starts the leaderboard screen for a result, with request
        // code 9004 and the app's leaderboard id.
        idle(1);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9004, opened.requestCode);
        String leaderboardId = activity.getString(R.string.leaderboard_id);
        assertEquals(leaderboardId, opened.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));

        activity.submitScore(120L);
        // Now signed in, the same call submits the score with the leaderboard id.
        assertTrue(logs("PlayGames").contains("submitScore " + leaderboardId + " 120"));
    }

    @Test
    public void rateOpensStorePage() {
        NumberSpaceActivity activity = launch();
        activity.openGooglePlay();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE_LINK, intent.getDataString());
    }

    @Test
    public void shareOffersStoreLinkAsText() {
        NumberSpaceActivity activity = launch();
        activity.openShare();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_LINK));
    }

    @Test
    public void contactWritesMailWithVersion() {
        NumberSpaceActivity activity = launch();
        activity.openContactUs();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI holds no address; the recipient travels in EXTRA_EMAIL.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"feedback@studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject ends in the version name, the same 1.0 that versionNameComesFromManifest
        // expects.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" v1.0"));
        assertNotNull(mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void versionNameComesFromManifest() {
        assertEquals("1.0", launch().getVersionName());
    }

    @Test
    public void vibrateRunsVibratorOnceForDuration() {
        NumberSpaceActivity activity = launch();
        activity.vibrate(120);
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void crashScreenFollowsNativeException() {
        NumberSpaceActivity activity = launch();
        // Code 0 leaves the crash screen out, while 1 below brings it up after idling.
        activity.setCXXException(0);
        idle(5);
        assertNull(activity.findViewById(R.id.crashMessage));

        activity.setCXXException(1);
        idle(5);
        TextView crashMessage = activity.findViewById(R.id.crashMessage);
        assertEquals("ChakraPetch-SemiBold.ttf",
                shadowOf(crashMessage.getTypeface()).getFontDescription().getFamilyName());
        Button confirm = activity.findViewById(R.id.confirmButton);
        assertTrue(confirm.isEnabled());
    }

    @Test
    public void moveToBackAndFinishAffinity() {
        NumberSpaceActivity activity = launch();
        activity.onMoveToBack();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        activity.finishAffinity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void assetsAreExtractedForGameAndDirectoriesDeleted() throws Exception {
        NumberSpaceActivity activity = launch();
        // Private methods are reached by reflection; their names and String parameter must match
        // the activity's.
        Method extractAsset = NumberSpaceActivity.class.getDeclaredMethod("extractAsset", String.class);
        Method extractAssetDirectory = NumberSpaceActivity.class.getDeclaredMethod("extractAssetDirectory", String.class);
        extractAsset.setAccessible(true);
        extractAssetDirectory.setAccessible(true);

        String font = "ChakraPetch-SemiBold.ttf";
        extractAsset.invoke(activity, font);
        File copy = new File(activity.getFilesDir(), font);
        try (InputStream asset = activity.getAssets().open(font)) {
            // A first extraction copies the asset byte for byte into the files directory.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        Files.write(copy.toPath(), new byte[]{1});
        extractAsset.invoke(activity, font);
        // A file already there is left alone: cut to one byte, it keeps length 1 after a second
        // extraction.
        assertEquals(1, copy.length());

        extractAssetDirectory.invoke(activity, "images");
        File images = new File(activity.getFilesDir(), "images");
        String[] assetNames = activity.getAssets().list("images");
        assertTrue(assetNames.length > 0);
        for (String name : assetNames) {
            // Each listed asset must come out as a plain file of the same name in the extracted
            // images folder.
            assertTrue(name, new File(images, name).isFile());
        }

        NumberSpaceActivity.deleteDirectory(images);
        assertFalse(images.exists());

        extractAsset.invoke(activity, "missing.ttf");
        // toRealPath in isOpen needs the file to exist, so this passes only if the failed
        // extraction left the target in place, with no descriptor still open on it.
        assertFalse(isOpen(new File(activity.getFilesDir(), "missing.ttf")));
    }

    private static boolean isOpen(File file) throws Exception {
        // Each /proc/self/fd entry links to something this process holds open, so a link resolving
        // to the file's real path means an open descriptor; this works only on Linux.
        Path target = file.toPath().toRealPath();
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.anyMatch(descriptor -> {
                try {
                    return Files.readSymbolicLink(descriptor).equals(target);
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }
}
