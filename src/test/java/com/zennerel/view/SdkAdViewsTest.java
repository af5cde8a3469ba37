/*
 * Creates each ad SDK's Flutter platform views (GDT, Baidu, CSJ and Umeng) directly in a
 * Robolectric activity after storing that SDK's consent. Tests check either the events the views
 * push to Dart or whether an ad appears in their view tree. setUp builds a fresh activity and
 * FlutterEngine, has DartSide listen on the interstitial, reward and Umeng reward channels, and
 * keeps the engine's messenger for the views that report. Views made through add are disposed
 * after each test, and run() advances the main looper to let loads, polls and callbacks happen.
 */
package com.zennerel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorlavex.app.DartSide;

import com.quatatix.sdk.config.BaiduAdSdkManager;
import com.quatatix.sdk.config.BaiduAppAdConfig;
import com.quatatix.sdk.view.BaiduExpressFeedPlatformView;
import com.quatatix.sdk.view.BaiduExpressInterstitialPlatformView;
import com.quatatix.sdk.view.BaiduRewardVideoPlatformView;
import com.selrevan.sdk.config.CsjAdSdkManager;
import com.selrevan.sdk.view.CsjPangleBannerPlatformViewFactory;
import com.umeng.sdk.config.UmAdSdkManager;
import com.umeng.sdk.view.UmPangleBannerPlatformView;
import com.umeng.sdk.view.UmPangleInterstitialPlatformView;
import com.umeng.sdk.view.UmPangleRewardPlatformView;
import com.velvolor.sdk.config.GdtAdSdkManager;
import com.velvolor.sdk.view.GdtRewardVideoPlatformView;
import com.velvolor.sdk.view.GdtUnifiedBannerPlatformView;
import com.velvolor.sdk.view.GdtUnifiedInterstitialPlatformView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each SDK's platform views, created as com.zennerel.view creates them, after consent is stored. */
@RunWith(RobolectricTestRunner.class)
public class SdkAdViewsTest {
    private static final String INTERSTITIAL = "cn.dorlavex.app/interstitial_callback";
    private static final String REWARD = "cn.dorlavex.app/reward_callback";
    private static final String UM_REWARD = "um_pangle_reward";

    /**
     * Every view made through add, in creation order. disposeViews disposes them after each test.
     */
    private final List<PlatformView> views = new ArrayList<>();
    private Activity activity;
    private DartSide dart;
    /**
     * The engine's messenger, passed to the interstitial and reward views. The banner views take
     * none.
     */
    private BinaryMessenger messenger;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterEngine engine = new FlutterEngine(activity);
        dart = new DartSide(engine).listen(INTERSTITIAL, REWARD, UM_REWARD);
        messenger = engine.getDartExecutor().getBinaryMessenger();
    }

    @After
    public void disposeViews() {
        for (PlatformView view : views) {
            view.dispose();
        }
        // Runs whatever the disposals posted before the test ends.
        run();
    }

    /**
     * Returns its argument, so a test can keep the view and still have it disposed afterwards.
     */
    private <T extends PlatformView> T add(T view) {
        views.add(view);
        return view;
    }

    /** Runs the main looper, with the SDK managers' readiness polls, until nothing is due. */
    private static void run() {
        // idleFor advances the paused main looper's clock by ten seconds and runs every task due
        // in that span, delayed ones included. A task set to run later than that stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }


    /**
     * An ad counts as shown only when a visible TextView whose text begins with "Ad" is reached
     * through visible ViewGroups, and a hidden group ends the search down that branch. For
     * example, a visible layout holding a GONE group that holds "Ad 1" gives false.
     */
    private static boolean showsAd(View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("Ad")) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsAd(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void gdtRewardShowsRewardsAndFinishes() {
        GdtAdSdkManager.setPrivacyAgreed(activity, true);
        // The slot comes from the codeId parameter, and the first pushed message must name it.
        add(new GdtRewardVideoPlatformView(activity, Map.of("codeId", "gdt-reward"), messenger));
        run();

        assertEquals(List.of(REWARD + " shown", REWARD + " reward valid=true", REWARD + " finished closed"), dart.pushedEvents());
        assertTrue(dart.pushed.get(0).contains("slotId=gdt-reward"));
    }

    @Test
    public void gdtInterstitialsTakeTurnsAndEachShowsAndFinishes() {
        GdtAdSdkManager.setPrivacyAgreed(activity, true);
        add(new GdtUnifiedInterstitialPlatformView(activity, Map.of("codeId", "gdt-a"), messenger));
        // This view is given slotId rather than codeId, and both keys must appear as slotId= in
        // the events. The expected list runs the two interstitials one after the other, with no
        // interleaving.
        add(new GdtUnifiedInterstitialPlatformView(activity, Map.of("slotId", "gdt-b"), messenger));
        run();

        assertEquals(List.of(INTERSTITIAL + " shown", INTERSTITIAL + " finished closed",
                INTERSTITIAL + " shown", INTERSTITIAL + " finished closed"), dart.pushedEvents());
        assertTrue(dart.pushed.get(0).contains("slotId=gdt-a"));
        // Index 3 is the second interstitial's finished closed message, so the finish carries the
        // slot id as well.
        assertTrue(dart.pushed.get(3).contains("slotId=gdt-b"));
    }

    @Test
    public void gdtBannerLoadsOnceTheSdkIsReady() {
        GdtAdSdkManager.setPrivacyAgreed(activity, true);
        PlatformView banner = add(new GdtUnifiedBannerPlatformView(activity, Map.of("codeId", "gdt-banner")));
        run();

        assertTrue(showsAd(banner.getView()));
    }

    @Test
    public void baiduBannerShowsTheRenderedAd() {
        BaiduAdSdkManager.setPrivacyAgreed(activity, true);
        // Map.of() gives no code id, so the place id comes from the third argument.
        PlatformView banner = add(new BaiduExpressFeedPlatformView(activity, Map.of(), BaiduAppAdConfig.BANNER_PLACE_ID));
        run();

        assertTrue(showsAd(banner.getView()));
    }

    @Test
    public void baiduInterstitialShowsAndFinishes() {
        BaiduAdSdkManager.setPrivacyAgreed(activity, true);
        // No parameters are given, and the events must show INTERSTITIAL_PLACE_ID as the slot.
        add(new BaiduExpressInterstitialPlatformView(activity, Map.of(), messenger));
        run();

        assertEquals(List.of(INTERSTITIAL + " shown", INTERSTITIAL + " finished closed"), dart.pushedEvents());
        assertTrue(dart.pushed.get(0).contains("slotId=" + BaiduAppAdConfig.INTERSTITIAL_PLACE_ID));
    }

    @Test
    public void baiduRewardShowsRewardsAndFinishesClosed() {
        BaiduAdSdkManager.setPrivacyAgreed(activity, true);
        add(new BaiduRewardVideoPlatformView(activity, Map.of("codeId", "bd-reward"), messenger));
        run();

        assertEquals(List.of(REWARD + " shown", REWARD + " reward valid=true", REWARD + " finished closed"), dart.pushedEvents());
    }

    @Test
    public void baiduAdsEndWhenTheUserLeavesWhileTheyLoad() {
        BaiduAdSdkManager.setPrivacyAgreed(activity, true);
        // Init is finished and drained first, so the loads below start with the SDK already up.
        BaiduAdSdkManager.initIfNeeded(activity);
        run();
        add(new BaiduExpressInterstitialPlatformView(activity, Map.of(), messenger));
        add(new BaiduRewardVideoPlatformView(activity, Map.of(), messenger));
        // The user leaves once both loads have started, before either ad is back.
        new Handler(Looper.getMainLooper()).post(activity::finish);
        run();

        // Both views must end with activity_dead, in creation order, and neither may report shown.
        assertEquals(List.of(INTERSTITIAL + " finished activity_dead", REWARD + " finished activity_dead"),
                dart.pushedEvents());
    }

    /** A CSJ banner as the channel-1 banner view makes it, shown as the activity's content. */
    private View csjBanner(Map<String, ?> params) {
        CsjAdSdkManager.setPrivacyAgreed(activity, true);
        CsjAdSdkManager.init(activity);
        // The factory gets view id 0. Attaching the banner as the content gives it a window, so
        // layout runs for the size check.
        View banner = add(new CsjPangleBannerPlatformViewFactory().create(activity, 0, params)).getView();
        activity.setContentView(banner);
        return banner;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void csjBannerTakesItsRenderedSizeInDp() {
        // The xhdpi density is 2, so 300 by 50 dp must become 600 by 100 px on the banner's first
        // child.
        ViewGroup banner = (ViewGroup) csjBanner(Map.of("codeId", "csj-banner", "expressWidthDp", 300, "expressHeightDp", 50));
        run();

        ViewGroup.LayoutParams ad = banner.getChildAt(0).getLayoutParams();
        assertEquals(List.of(600, 100), List.of(ad.width, ad.height));
    }

    @Test
    public void csjBannerDisposedWhileLoadingShowsNoAd() {
        View banner = csjBanner(Map.of("codeId", "csj-banner"));
        // views.get(0) is the CSJ view just added. It is disposed before run(), so any load result
        // arrives only after disposal.
        views.get(0).dispose();
        run();

        assertFalse(showsAd(banner));
    }

    @Test
    public void umengManagerIsReadyOnlyWithConsent() {
        List<String> answers = new ArrayList<>();
        UmAdSdkManager.ReadyCallback callback = new UmAdSdkManager.ReadyCallback() {
            @Override public void onReady() { answers.add("ready"); }
            @Override public void onFailed() { answers.add("failed"); }
        };
        // Before consent, ensureReady must answer onFailed. Once consent is stored, it must answer
        // onReady, and the manager must then report initialized.
        UmAdSdkManager.ensureReady(activity, callback);
        run();
        UmAdSdkManager.setPrivacyAgreed(activity, true);
        UmAdSdkManager.ensureReady(activity, callback);
        run();

        assertEquals(List.of("failed", "ready"), answers);
        assertTrue(UmAdSdkManager.isInitialized());
    }

    @Test
    public void umengBannerBindsTheAdIntoItsLayout() throws InterruptedException {
        UmAdSdkManager.setPrivacyAgreed(activity, true);
        PlatformView banner = add(new UmPangleBannerPlatformView(activity, Map.of("codeId", "um-banner")));
        // The image is fetched on the view's own thread before the ad is bound on the main one.
        for (int i = 0; i < 500 && !showsAd(banner.getView()); i++) {
            Thread.sleep(10);
            run();
        }

        assertTrue(showsAd(banner.getView()));
    }

    @Test
    public void umengInterstitialsTakeTurnsAndEachReportsItsClose() {
        UmAdSdkManager.setPrivacyAgreed(activity, true);
        add(new UmPangleInterstitialPlatformView(activity, Map.of("codeId", "um-a"), messenger));
        add(new UmPangleInterstitialPlatformView(activity, Map.of("codeId", "um-b"), messenger));
        run();

        assertEquals(List.of(INTERSTITIAL + " shown", INTERSTITIAL + " finished closed",
                INTERSTITIAL + " shown", INTERSTITIAL + " finished closed"), dart.pushedEvents());
    }

    @Test
    public void umengRewardReportsOnItsOwnChannel() {
        UmAdSdkManager.setPrivacyAgreed(activity, true);
        add(new UmPangleRewardPlatformView(activity, Map.of("codeId", "um-reward"), messenger));
        run();

        assertEquals(List.of(UM_REWARD + " shown", UM_REWARD + " reward valid=true", UM_REWARD + " finished closed"),
                dart.pushedEvents());
        // The whole raw list is searched so that no message goes out on the shared reward channel.
        assertFalse(dart.pushed.toString().contains(REWARD));
    }

    @Test
    public void umengRewardDisposedWhileLoadingIsNotShown() {
        UmAdSdkManager.setPrivacyAgreed(activity, true);
        // The view is disposed straight after construction and is not added, so it is not disposed
        // again after the test, and nothing at all may reach Dart.
        new UmPangleRewardPlatformView(activity, Map.of("codeId", "um-reward"), messenger).dispose();
        run();

        assertEquals(List.of(), dart.pushedEvents());
    }
}
