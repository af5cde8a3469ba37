/*
 * Drives the CSJ interstitial and rewarded-video activities through Robolectric and checks what
 * they send to Dart. Before each test a fresh FlutterEngine is made, DartSide listens on the
 * interstitial and reward channels, and FlutterGlobalMessenger is pointed at that engine's
 * messenger, so what the activities send through it reaches the listener. Each test sets consent
 * or leaves it unset, starts one activity with its code id in an extra, then compares the ordered
 * events and checks that the activity is finishing. After each test the messenger is detached and
 * consent revoked, because both are held statically or against the application and would otherwise
 * carry into the next test.
 */
package com.selrevan.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.dorlavex.app.DartSide;

import com.selrevan.sdk.config.CsjAdSdkManager;
import com.zennerel.bridge.FlutterGlobalMessenger;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The CSJ ad screens, started as MainActivity starts them, report to Dart through FlutterGlobalMessenger. */
@RunWith(RobolectricTestRunner.class)
public class CsjAdActivitiesTest {
    private static final String INTERSTITIAL = "cn.dorlavex.app/interstitial_callback";
    private static final String REWARD = "cn.dorlavex.app/reward_callback";

    private final Context app = RuntimeEnvironment.getApplication();
    private DartSide dart;

    @Before
    public void attachEngine() {
        FlutterEngine engine = new FlutterEngine(app);
        dart = new DartSide(engine).listen(INTERSTITIAL, REWARD);
        FlutterGlobalMessenger.attach(engine.getDartExecutor().getBinaryMessenger());
    }

    @After
    public void reset() {
        FlutterGlobalMessenger.attach(null);
        CsjAdSdkManager.revokePrivacyConsent(app);
    }

    /**
     * Builds the activity from an intent carrying the code id under the given extra key, and
     * setup() takes it through create, start and resume. DartSide.idle() is then called before any
     * test reads the events.
     */
    private <T extends Activity> T start(Class<T> type, String extra, String codeId) {
        T activity = Robolectric.buildActivity(type, new Intent(app, type).putExtra(extra, codeId)).setup().get();
        DartSide.idle();
        return activity;
    }


    @Test
    public void interstitialWithConsentShowsThenFinishes() {
        CsjAdSdkManager.setPrivacyAgreed(app, true);

        Activity activity = start(CsjInterstitialFullActivity.class, CsjInterstitialFullActivity.EXTRA_CODE_ID, "full-1");

        assertEquals(List.of(INTERSTITIAL + " shown", INTERSTITIAL + " finished closed"), dart.pushedEvents());
        // pushed holds the raw messages, and index 0 is the shown message, which must name the
        // code id passed as the extra.
        assertTrue(dart.pushed.get(0).contains("slotId=full-1"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Consent is never set here, and reset() revoked it after the previous test, so the only event
     * is a finish with sdk_not_ready and no shown.
     */
    @Test
    public void interstitialWithoutConsentReportsSdkNotReady() {
        Activity activity = start(CsjInterstitialFullActivity.class, CsjInterstitialFullActivity.EXTRA_CODE_ID, "full-1");

        assertEquals(List.of(INTERSTITIAL + " finished sdk_not_ready"), dart.pushedEvents());
        assertTrue(activity.isFinishing());
    }

    /**
     * Consent is given, yet an empty code id still yields a single finished no_code_id event.
     */
    @Test
    public void rewardWithAnEmptyCodeIdFinishesWithNoCodeId() {
        CsjAdSdkManager.setPrivacyAgreed(app, true);

        Activity activity = start(CsjRewardVideoActivity.class, CsjRewardVideoActivity.EXTRA_VERTICAL_RIT, "");

        assertEquals(List.of(REWARD + " finished no_code_id"), dart.pushedEvents());
        assertTrue(activity.isFinishing());
    }

    /**
     * Only the vertical code id extra is given. The expected sequence ends with two finishes,
     * complete and then closed.
     */
    @Test
    public void rewardStartedWithOnlyItsCodeIdShowsRewardsAndCloses() {
        CsjAdSdkManager.setPrivacyAgreed(app, true);

        Activity activity = start(CsjRewardVideoActivity.class, CsjRewardVideoActivity.EXTRA_VERTICAL_RIT, "reward-1");

        assertEquals(List.of(REWARD + " shown", REWARD + " reward valid=true", REWARD + " finished complete",
                REWARD + " finished closed"), dart.pushedEvents());
        assertTrue(activity.isFinishing());
    }
}
