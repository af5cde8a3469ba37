/*
 * Drives MainActivity through its Flutter method channels the way Dart code would, with DartSide
 * playing the Dart end. Each test starts a fresh activity through launch, which first writes the
 * ad channel into the package meta-data and the consent into both consent stores, then listens on
 * the two reward channels for what the app pushes. The engine cache is cleared after each test, so
 * an engine cached by one test does not carry over into the next.
 */
package cn.dorlavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.dorlavex.app.config.PrivacyConsentManager;

import com.quatatix.sdk.config.BaiduAdSdkManager;
import com.zennerel.config.AdSdkManager;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** MainActivity's channels and views, called as the Dart side calls them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String NATIVE = "cn.dorlavex.app/native";
    private static final String REWARD = "cn.dorlavex.app/reward_callback";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;

    /**
     * The meta-data and both consent flags are written before the activity is built, so they are
     * already in place when it starts.
     */
    private DartSide launch(int channel, boolean consent) {
        // Changes the package info that the shadow package manager hands back, so the app reads
        // this AD_CHANNEL value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("AD_CHANNEL", channel);
        PrivacyConsentManager.setUserAgreed(app, consent);
        AdSdkManager.getProvider(app).setPrivacyAgreed(app, consent);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The listeners go on the engine of the activity just built; a recreated activity needs
        // new ones.
        return new DartSide(screen.get().getFlutterEngine()).listen(REWARD, "um_pangle_reward");
    }

    @After
    public void dropCachedEngine() {
        // Without this, an engine put in the cache by one test would serve the activities of later
        // tests.
        FlutterEngineCache.getInstance().clear();
    }

    @Test
    public void eachChannelRoutesTheRewardViewToItsSdk() {
        // Indexed by channel - 1. Channel 1 pushes nothing and is compared as "", and channel 4
        // pushes on its own channel with null arguments.
        String[] expected = {
                "",  // channel 1 shows a blank reward view
                REWARD + " shown {slotId=slot}",
                REWARD + " shown {slotId=slot}",
                "um_pangle_reward shown null"};
        for (int channel = 1; channel <= 4; channel++) {
            DartSide dart = launch(channel, true);
            // The reply is compared with the boxed loop value, so the channel answers the
            // meta-data number as an Integer.
            assertEquals(channel, dart.call(NATIVE, "getAdChannel", null));
            dart.createView("merge_pangle_reward", 1, Collections.singletonMap("codeId", "slot"));
            // Advances virtual time ten seconds so that delayed work posted by the reward view
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Only the first push is compared.
            assertEquals(expected[channel - 1], dart.pushed.isEmpty() ? "" : dart.pushed.get(0));
        }
    }

    @Test
    public void aScreenRecreatedOnTheCachedEngineShowsTheAdsOfItsViews() {
        // Seeds the cache under the warm-up ID before launch, so the activity can take this engine
        // instead of making its own.
        FlutterEngineCache.getInstance().put(FlutterEngineWarmup.ENGINE_ID, new FlutterEngine(app));
        launch(3, true);
        // recreate destroys the activity and builds a new one, so DartSide is made again on the
        // new activity's engine.
        screen.recreate();  // as on a rotation
        DartSide dart = new DartSide(screen.get().getFlutterEngine()).listen(REWARD);
        dart.createView("merge_pangle_reward", 1, Collections.singletonMap("codeId", "slot"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(REWARD + " shown {slotId=slot}", dart.pushed.get(0));
    }

    @Test
    public void slotIdsComeFromTheChannelsConfig() {
        // Indexed by channel - 1; only channel 3 has numeric IDs.
        String[] banners = {"YOUR_BANNER_CODE_ID", "YOUR_BANNER_POS_ID", "19499949", "YOUR_BANNER_CODE_ID"};
        for (int channel = 1; channel <= 4; channel++) {
            // Consent is false here, so slot IDs are answered without it.
            Map<?, ?> ids = (Map<?, ?>) launch(channel, false).call(NATIVE, "getAdSlotIds", null);
            assertEquals(banners[channel - 1], ids.get("banner"));
        }
        // A second launch on channel 3 reads that channel's other slots.
        Map<?, ?> baidu = (Map<?, ?>) launch(3, false).call(NATIVE, "getAdSlotIds", null);
        assertEquals("19500000", baidu.get("bannerMini"));
        assertEquals("19499878", baidu.get("interstitial"));
        assertEquals("19499874", baidu.get("feed"));
        assertEquals("19499883", baidu.get("reward"));
    }

    @Test
    public void inviteCodeIsGeneratedOnceAndThenRepeated() {
        DartSide dart = launch(1, false);
        // null before any code has been generated.
        assertNull(dart.call(NATIVE, "getInviteCode", null));
        String code = (String) dart.call(NATIVE, "generateInviteCode", null);
        // The code is passed as the failure message, so a mismatch shows the value received.
        assertTrue(code, code.matches("[A-Z0-9]{8}"));
        assertEquals(code, dart.call(NATIVE, "getInviteCode", null));
        // A second generate returns the stored code instead of making a new one.
        assertEquals(code, dart.call(NATIVE, "generateInviteCode", null));
    }

    @Test
    public void withdrawingConsentClearsBothStores() {
        DartSide dart = launch(3, true);
        // Consent is read on its own channel, while withdrawal goes through the native channel.
        assertEquals(true, dart.call("cn.dorlavex.app/privacy_consent", "hasPrivacyConsent", null));
        dart.call(NATIVE, "withdrawPrivacyConsent", null);
        assertEquals(false, dart.call("cn.dorlavex.app/privacy_consent", "hasPrivacyConsent", null));
        // Withdrawal also clears the flag read through BaiduAdSdkManager, not only the app's own
        // store.
        assertFalse(BaiduAdSdkManager.isPrivacyAgreed(app));
    }
}
