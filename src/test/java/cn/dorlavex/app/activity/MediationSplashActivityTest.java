/*
 * Runs the splash activity through its consent dialog and its splash ad. launch builds the
 * activity, and settle runs ten seconds of virtual main-looper time so posted work and timeouts
 * finish. Agreeing stores consent in both stores and starts MainActivity with the splash-shown
 * flag; disagreeing finishes with nothing stored or started. With consent already given and no
 * network, no dialog shows and MainActivity starts with the flag false. Engines cached during a
 * test are cleared after it.
 */
package cn.dorlavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.dorlavex.app.FlutterEngineWarmup;
import cn.dorlavex.app.MainActivity;
import cn.dorlavex.app.R;
import cn.dorlavex.app.config.PrivacyConsentManager;

import com.selrevan.sdk.config.CsjAdSdkManager;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MediationSplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearEngines() {
        // Removes the engine the splash warmed up, so it does not reach the next test.
        FlutterEngineCache.getInstance().clear();
    }

    private MediationSplashActivity launch() {
        MediationSplashActivity splash = Robolectric.buildActivity(MediationSplashActivity.class).setup().get();
        settle();
        return splash;
    }

    private static void settle() {
        // idleFor moves the virtual clock forward, so delayed posts within ten seconds also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void agreeingStoresConsentAndGoesThroughTheSplashAdToTheWarmedHost() {
        MediationSplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing starts while the dialog waits for an answer.
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.findViewById(R.id.privacy_dialog_agree).performClick();
        settle();

        assertTrue(PrivacyConsentManager.hasUserAgreed(app));
        // Agreeing also reaches the SDK manager's own consent store.
        assertTrue(CsjAdSdkManager.isPrivacyAgreed(app));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default false makes the assert fail if the extra is missing.
        assertTrue(next.getBooleanExtra(MediationSplashActivity.EXTRA_SPLASH_SHOWN, false));
        assertTrue(splash.isFinishing());
        // Starting MainActivity with that intent shows it runs on the engine cached under the
        // warm-up ID rather than a new one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(FlutterEngineCache.getInstance().get(FlutterEngineWarmup.ENGINE_ID), main.getFlutterEngine());
    }

    @Test
    public void disagreeingFinishesWithoutConsent() {
        MediationSplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_dialog_disagree).performClick();
        settle();

        assertTrue(splash.isFinishing());
        // null means no activity was started at all.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(PrivacyConsentManager.hasUserAgreed(app));
        assertFalse(CsjAdSdkManager.isPrivacyAgreed(app));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aSplashAdThatFailsToLoadStillReachesTheHostAndConsentIsNotAskedAgain() {
        PrivacyConsentManager.setUserAgreed(app, true);
        // A null active network makes the splash ad load fail; this call is deprecated, hence the
        // SuppressWarnings on the method.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        MediationSplashActivity splash = launch();

        // No dialog in this test means consent was not asked again.
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default true makes the assert fail if the extra is missing; it must be present and
        // false.
        assertFalse(next.getBooleanExtra(MediationSplashActivity.EXTRA_SPLASH_SHOWN, true));
    }
}
