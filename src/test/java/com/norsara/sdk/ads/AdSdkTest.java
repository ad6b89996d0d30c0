/*
 * Runs the ad SDK under Robolectric against an AdServer started once for the class on a free port.
 * Each test inits with the publisher id, app id and token, waits for the strategy list, then loads
 * banner, interstitial, splash or native ads. It checks what the listeners heard, what the views
 * show, the request counters in AdPrefs and the impress and click events the server recorded. Most
 * tests use phone(), because CheatManager withholds ads from a device without a ready SIM.
 */
package com.norsara.sdk.ads;

import static com.nornenix.ebook.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsara.sdk.ads.adgard.AdLoader;
import com.norsara.sdk.ads.adgard.BannerView;
import com.norsara.sdk.ads.api.AdError;
import com.norsara.sdk.ads.api.listeners.BannerAdListener;
import com.norsara.sdk.ads.api.listeners.InterstitalAdListener;
import com.norsara.sdk.ads.api.listeners.NativeAdListener;
import com.norsara.sdk.ads.api.listeners.SplashAdListener;
import com.norsara.sdk.ads.cheat.CheatManager;
import com.norsara.sdk.ads.model.AdItem;
import com.norsara.sdk.ads.strategy.ShowAdStrategy;
import com.norsara.sdk.ads.strategy.StrategyLoadHandler;
import com.norsara.sdk.ads.strategy.StrategyManager;
import com.norsara.sdk.server.AdServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The ad SDK's jobs against the ad server stand-in, on a plain activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSdkTest {
    /**
     * The publisher id, app id and token the server accepts; a different token is refused, as the
     * unknown-app test shows.
     */
    private static final String PID = "pub-ebook-001", AID = "app-ebook-001", TOKEN = "tok-ebook-001";
    /**
     * Shared by all tests; events() lists what the SDK reported to it, as "impress:id" and
     * "click:id".
     */
    private static AdServer server;
    private static String url;

    /** What the SDK's listeners heard, in order. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Native ads delivered to the listener, kept so the test can call their notify methods.
     */
    private final List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * The last error given to a failure callback, read later for its code and message.
     */
    private AdError lastError;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdServer();
        // Port 0 lets the system pick a free port; start returns the port it bound, and the url is
        // built from it.
        url = "http://127.0.0.1:" + server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Each test is a fresh app process: the SDK's process-wide state starts empty. */
    @Before
    public void freshProcess() {
        System.setProperty("adsgard.server.url", url);
        // Clears the static fields that hold the SDK's singletons and stored prefs, so nothing
        // from an earlier test is reused.
        ReflectionHelpers.setStaticField(StrategyManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CheatManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdPrefs.class, "prefs", null);
    }

    @After
    public void exitSdk() {
        // exit runs only when CheatManager.getInstance returns an instance.
        if (CheatManager.getInstance() != null) {
            AdSDK.exit();
        }
        // The image loader is a process-wide singleton too; destroying it lets the next test
        // configure it again.
        ImageLoader.getInstance().destroy();
        System.clearProperty("adsgard.server.url");
    }

    /** Robolectric's device has no SIM; a phone with a ready SIM card passes the cheat check. */
    private static Activity phone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // Gives the shadow telephony a SIM serial and a ready state, which is what this class
        // treats as a real phone.
        shadowOf(telephony).setSimSerialNumber("89860012345678901234");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        return activity;
    }

    private static void initAndWaitForStrategy(Activity activity, String token) throws Exception {
        AdSDK.init(activity, PID, AID, token);
        // The strategy does not arrive within init, so the tests wait for a non-empty list before
        // asking for ads.
        waitUntil(() -> !StrategyManager.getInstance().getStrategies().isEmpty());
    }

    private static AdItem strategy(int platform) {
        // Returns the live AdItem for a platform; get() throws if the strategy has none, which
        // fails the test.
        return StrategyManager.getInstance().getStrategies().stream().filter(s -> s.getPlatform() == platform).findFirst().get();
    }

    private BannerAdListener bannerListener() {
        return new BannerAdListener() {
            public void onAdLoaded() { heard.add("banner loaded"); }
            public void onAdLoadFailed(AdError error) { lastError = error; heard.add("banner failed"); }
            public void onAdClick() { heard.add("banner click"); }
        };
    }

    private static ImageView bannerImage(AdsGardBannerView banner) {
        // The SDK's own BannerView is the banner's last child and must be visible. Its image is
        // the second child of its first child group, so this breaks if that layout changes.
        BannerView own = (BannerView) banner.getChildAt(banner.getChildCount() - 1);
        assertEquals(View.VISIBLE, own.getVisibility());
        return (ImageView) ((ViewGroup) own.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void readmeExampleShowsABannerOfTheSdksOwnAdsOnceTheStrategyArrives() throws Exception {
        Activity activity = phone();
        // the README's example
        AdSDK.init(activity, PID, AID, TOKEN);
        final AdsGardBannerView banner = new AdsGardBannerView(activity);
        banner.setAdListener(bannerListener());
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
        // The load is queued until the strategy arrives, because init was not waited for in this
        // test.
        StrategyLoadHandler.runWhenLoaded(new Runnable() {
            public void run() { banner.loadAd(); }
        });

        waitUntil(() -> heard.contains("banner loaded"));
        // The server's strategy has four platforms at version 3, and one own-ads request was
        // counted.
        assertEquals(4, StrategyManager.getInstance().getStrategies().size());
        assertEquals(3, AdPrefs.getStrategyVersion());
        assertNotNull(bannerImage(banner).getDrawable());
        assertEquals(1, AdPrefs.getAdsgardRequestTimes());
        // The impression for ad 101 reaches the server on its own request, so the test waits for
        // it.
        waitUntil(() -> server.events().contains("impress:101"));
        AdSDK.exit();
    }

    @Test
    public void interstitialOfTheSdksOwnAdsShowsItsTitleAndImage() throws Exception {
        Activity activity = phone();
        initAndWaitForStrategy(activity, TOKEN);
        AdsGardInterstitialAd interstitial = new AdsGardInterstitialAd(activity);
        interstitial.setListener(new InterstitalAdListener() {
            public void onAdLoaded() { heard.add("interstitial loaded"); }
            public void onAdLoadFailed(AdError error) { heard.add("interstitial failed"); }
            public void onAdClick() { }
        });
        interstitial.loadAd();
        waitUntil(() -> heard.contains("interstitial loaded"));
        assertTrue(interstitial.isReady());

        interstitial.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        LinearLayout ad = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The dialog content is a vertical layout with the title first and the image second.
        assertEquals("Night reading mode", ((TextView) ad.getChildAt(0)).getText().toString());
        assertNotNull(((ImageView) ad.getChildAt(1)).getDrawable());
        assertEquals(1, AdPrefs.getAdsgardRequestTimes());
        waitUntil(() -> server.events().contains("impress:201"));
    }

    @Test
    public void splashFallsBackToAnotherNetworkWhichHasNoAd() throws Exception {
        Activity activity = phone();
        initAndWaitForStrategy(activity, TOKEN);
        AdsGardSplashAd splash = new AdsGardSplashAd(activity);
        splash.setListener(new SplashAdListener() {
            public void onAdLoaded() { heard.add("splash loaded"); }
            public void onAdLoadFailed(AdError error) { lastError = error; heard.add("splash failed"); }
            public void onAdClick() { }
        });
        splash.loadAd(new FrameLayout(activity));
        // Moves the main looper clock 6 seconds ahead so that delayed splash steps and timeouts
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // the own ads (5) have no splash: the fallback is the next platform, Domob (1)
        assertEquals("[splash failed]", heard.toString());
        assertEquals(ErrorCode.DOMOB_ERROR, lastError.getErrorCode());
        // The failure is also shown to the user as a toast.
        assertEquals("Splash ad is NOT ready.", ShadowToast.getTextOfLatestToast());

        // the fallback is never the own ads (5) nor InMobi (3); priorities compare as numbers
        AdItem own = strategy(5), domob = strategy(1), gdt = strategy(4), inmobi = strategy(3);
        // Raising Domob's priority to 10 moves the pick to platform 4. With InMobi at -1 the pick
        // stays 4, since InMobi is never a fallback.
        domob.setPriority(10);
        assertEquals(4, ShowAdStrategy.getInstance().pickFallbackPlatform());
        inmobi.setPriority(-1);
        assertEquals(4, ShowAdStrategy.getInstance().pickFallbackPlatform());
        // getStrategies hands back the live list, so clearing and refilling it changes what the
        // strategy picks from.
        List<AdItem> strategies = StrategyManager.getInstance().getStrategies();
        strategies.clear();
        strategies.addAll(List.of(domob, own));
        // With only Domob and the own ads, Domob (1) is left; with only InMobi and platform 4, the
        // pick is 4.
        assertEquals(1, ShowAdStrategy.getInstance().pickFallbackPlatform());
        strategies.clear();
        strategies.addAll(List.of(inmobi, gdt));
        assertEquals(4, ShowAdStrategy.getInstance().pickFallbackPlatform());
    }

    @Test
    public void nativeAdsReachTheListenerAndReportExposureAndClick() throws Exception {
        Activity activity = phone();
        initAndWaitForStrategy(activity, TOKEN);
        NativeAdManager manager = new NativeAdManager(activity, false);
        manager.setAdListener(new NativeAdListener() {
            public void onAdLoaded(List<NativeAd> ads) { nativeAds.addAll(ads); heard.add("native loaded"); }
            public void onAdError(AdError error) { heard.add("native failed"); }
        });
        manager.loadAd();
        waitUntil(() -> heard.contains("native loaded"));

        NativeAd ad = nativeAds.get(0);
        // The title and image url come from the server's native ad 301, and the url is built on
        // the server's own address.
        assertEquals("Audio books on your shelf", ad.getTitle());
        assertEquals(url + "/img/ad_native.png", ad.getImgUrl());
        FrameLayout slot = new FrameLayout(activity);
        ad.notifyAdExposured(slot);
        ad.notifyAdClick(slot);
        // The click opens a view intent from the application context, aimed at the landing page of
        // ad 301.
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url + "/landing/301", opened.getDataString());
        waitUntil(() -> server.events().containsAll(List.of("impress:301", "click:301")));

        // InMobi's turn with an empty native placement id: nothing loads
        AdPrefs.setAdsgardRequestTimes(7);
        AdPrefs.setDomobRequestTimes(2);
        AdPrefs.setTencentRequestTimes(1);
        strategy(3).setPlaces("[{\"type\": 8, \"placement_id\": \"\"}]");
        assertEquals(3, ShowAdStrategy.getInstance().pickPlatform());
        manager.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        // The second load neither succeeds nor fails: no callback is added after idling.
        assertEquals("[native loaded]", heard.toString());
    }

    @Test
    public void whenTheServerCannotBeReachedTheCachedStrategyServesTheWaitingAds() throws Exception {
        Activity activity = phone();
        AdPrefs.init(activity);
        // A strategy saved earlier, with only the own ads (5) at full share.
        AdPrefs.setStrategyJson("[{\"platform\": 5, \"publisher_id\": \"" + PID + "\", \"priority\": 0, \"radio\": 100}]");
        // The socket closes when the block ends, so the url points at a local port where
        // connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("adsgard.server.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // Registered before init. It still runs although the fetch fails, and pickPlatform then
        // uses the cached strategy.
        StrategyLoadHandler.runWhenLoaded(() -> heard.add("strategy loaded"));
        AdSDK.init(activity, PID, AID, TOKEN);
        waitUntil(() -> heard.contains("strategy loaded"));
        assertEquals(5, ShowAdStrategy.getInstance().pickPlatform());
    }

    @Test
    public void whenTheOwnAdsHaveHadTheirShareTheBannerGoesToDomobAndFallsBackToTheOwnBanner() throws Exception {
        Activity activity = phone();
        initAndWaitForStrategy(activity, TOKEN);
        // today: own ads 7 of 10 (their quota is 60 %), so Domob (quota 20 %, none yet) is next
        AdPrefs.setAdsgardRequestTimes(7);
        AdPrefs.setTencentRequestTimes(3);
        assertEquals(1, ShowAdStrategy.getInstance().pickPlatform());

        AdsGardBannerView banner = new AdsGardBannerView(activity);
        banner.setAdListener(bannerListener());
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
        banner.loadAd();
        waitUntil(() -> heard.contains("banner loaded"));
        // Domob fails first and the own banner loads after it, in that order.
        assertEquals("[banner failed, banner loaded]", heard.toString());
        assertNotNull(bannerImage(banner).getDrawable());
    }

    @Test
    public void anAppTheServerDoesNotKnowGetsAnErrorInsteadOfAds() throws Exception {
        Activity activity = phone();
        // The strategy still arrives for the wrong token, but the ad request is refused.
        initAndWaitForStrategy(activity, "wrong-token");
        AdsGardBannerView banner = new AdsGardBannerView(activity);
        banner.setAdListener(bannerListener());
        banner.loadAd();
        waitUntil(() -> heard.contains("banner failed"));
        assertEquals(ErrorCode.ADGARD_ERROR, lastError.getErrorCode());
        // The server's error text reaches the listener unchanged.
        assertEquals("invalid app or token", lastError.getErrorMsg());
    }

    @Test
    public void aDeviceThatLooksLikeACheatGetsNoAds() throws Exception {
        // Built without phone(), so no SIM is set.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        initAndWaitForStrategy(activity, TOKEN);
        // Robolectric's own device: no SIM card
        assertTrue(CheatManager.getInstance().isCheatDevice());
        AdsGardBannerView banner = new AdsGardBannerView(activity);
        banner.setAdListener(bannerListener());
        banner.loadAd();
        NativeAdManager manager = new NativeAdManager(activity, false);
        manager.setAdListener(new NativeAdListener() {
            public void onAdLoaded(List<NativeAd> ads) { heard.add("native loaded"); }
            public void onAdError(AdError error) { heard.add("native failed"); }
        });
        manager.loadAd();
        // neither asked the ad server, so nothing can be heard later
        Dispatcher requests = ReflectionHelpers.<OkHttpClient>getField(AdLoader.getInstance(), "httpClient").dispatcher();
        assertEquals(0, requests.queuedCallsCount() + requests.runningCallsCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, banner.getChildCount());
        // No callback fires at all on a cheat device, not even a failure, and the banner adds no
        // views.
        assertTrue(heard.isEmpty());

        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimSerialNumber("89860012345678901234");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // The check is made again on each call, so setting up the SIM clears the flag at once.
        assertFalse(CheatManager.getInstance().isCheatDevice());
        // a SIM the app may not read (SDK 35 without the permission), an emulator, adb on
        shadowOf(telephony).setReadPhoneStatePermission(false);
        // Each remaining case sets one sign while the SIM is still ready: no read-phone-state
        // permission, an emulator fingerprint, then adb enabled. Each one alone marks the device
        // as a cheat.
        assertTrue(CheatManager.getInstance().isCheatDevice());
        shadowOf(telephony).setReadPhoneStatePermission(true);
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertTrue(CheatManager.getInstance().isCheatDevice());
        // Restores the build values so the adb case is checked on its own.
        ShadowBuild.reset();
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertTrue(CheatManager.getInstance().isCheatDevice());
    }
}
