/*
 * Splash screen that gates app start on stored privacy consent, then shows one mediated splash ad
 * before opening MainActivity. With no stored consent, onCreate shows a dialog that cannot be
 * cancelled. Agreeing saves consent and continues the same way as a returning user; disagreeing
 * finishes the activity. The continuation warms the Flutter engine and queues the ad load until
 * the ad SDK has initialized. SplashLoadListener shows the ad once it renders, and sends any load
 * or render failure to finishSafely(false). SplashInteractionListener sends the close event to
 * finishSafely(true). onDestroy releases the mediation manager of any ad that was shown.
 */
package cn.dorlavex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dorlavex.app.FlutterEngineWarmup;
import cn.dorlavex.app.MainActivity;
import cn.dorlavex.app.R;
import cn.dorlavex.app.config.AppLegalConfig;
import cn.dorlavex.app.config.PrivacyConsentManager;
import cn.dorlavex.app.config.TTAdManagerHolder;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.selrevan.sdk.config.CsjAppAdConfig;
import com.zennerel.config.AdSdkManager;

/**
 * Splash screen that loads and shows a mediated splash ad. On a first run it asks for privacy
 * consent first; without consent the app does not go on.
 */
public class MediationSplashActivity extends Activity {

    private static final String TAG = "MediationSplashActivity";

    /**
     * Key of the boolean extra that finishSafely puts on the MainActivity intent.
     */
    public static final String EXTRA_SPLASH_SHOWN = "extra_splash_shown";

    /**
     * Passed to loadSplashAd as the load timeout: 3500 ms, that is 3.5 seconds.
     */
    private static final int SPLASH_TIMEOUT_MS = 3500;

    private FrameLayout mSplashContainer;

    /**
     * Set only in showSplashAd and kept so onDestroy can release the ad's mediation manager.
     */
    private CSJSplashAd mCsjSplashAd;

    /**
     * Load failure, render failure and ad close can each reach finishSafely; this flag lets only
     * the first of them start MainActivity.
     */
    private boolean mHasFinished = false;

    /**
     * Receives true only when the ad closed after being shown, and false on load or render
     * failure. Runs once: it opens the Flutter host and finishes the splash.
     */
    private void finishSafely(boolean splashShown) {
        if (mHasFinished) {
            return;
        }
        mHasFinished = true;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(EXTRA_SPLASH_SHOWN, splashShown);
        startActivity(intent);
        // Finishing takes the splash off the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        mSplashContainer = findViewById(R.id.splash_ad_container);
        // A first run has no stored value, and the stored value defaults to false, so the dialog
        // appears.
        if (PrivacyConsentManager.hasUserAgreed(this)) {
            startAfterConsent();
        } else {
            showPrivacyConsentDialog();
        }
    }

    /** Warms the Flutter engine MainActivity will use, and loads the splash once the SDK is ready. */
    private void startAfterConsent() {
        FlutterEngineWarmup.warmup(this, null);
        // runAfterInit posts the load at once if the SDK is ready; otherwise it queues the load
        // and starts SDK init. This is reached only after consent is stored.
        TTAdManagerHolder.getInstance().runAfterInit(this, new LoadSplashAfterInit(this));
    }

    private void showPrivacyConsentDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_privacy_consent);
        // Back and outside taps cannot dismiss the dialog, so the user must press agree or
        // disagree.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The message is built piece by piece so each bracketed title can carry its own clickable
        // span.
        SpannableStringBuilder message = new SpannableStringBuilder(
                "欢迎使用！请在使用前阅读并同意");
        appendLink(message, "《用户协议》", UserAgreementWebViewActivity.class, "用户协议",
                AppLegalConfig.USER_AGREEMENT_URL);
        message.append("和");
        appendLink(message, "《隐私政策》", PrivacyWebViewActivity.class, "隐私政策",
                AppLegalConfig.PRIVACY_POLICY_URL);
        message.append("。同意后我们才会初始化广告 SDK 并读取设备标识。");
        TextView messageView = dialog.findViewById(R.id.privacy_dialog_message);
        messageView.setText(message);
        // Without LinkMovementMethod, taps on the ClickableSpans are not delivered.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.findViewById(R.id.privacy_dialog_agree).setOnClickListener(v -> {
            // Consent is stored before startAfterConsent because TTAdManagerHolder's custom
            // controller reads this stored value when the SDK asks.
            PrivacyConsentManager.setUserAgreed(this, true);
            AdSdkManager.getProvider(this).setPrivacyAgreed(this, true);
            dialog.dismiss();
            startAfterConsent();
        });
        dialog.findViewById(R.id.privacy_dialog_disagree).setOnClickListener(v -> {
            dialog.dismiss();
            // Disagreeing closes the splash without starting MainActivity.
            finish();
        });
        dialog.show();
    }

    /**
     * Spans exactly the range just appended, from the old length to the new length. For example,
     * the 15-character opening leaves start at 15, and the 6-character first label gets the span
     * 15 to 21. Because the span is EXCLUSIVE_EXCLUSIVE, text appended afterwards, such as the
     * connecting word, is not clickable.
     */
    private void appendLink(SpannableStringBuilder text, String label,
                            Class<? extends Activity> screen, String title, String url) {
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(MediationSplashActivity.this, screen);
                // The same extra keys are used whichever screen is opened.
                intent.putExtra(PrivacyWebViewActivity.EXTRA_TITLE, title);
                intent.putExtra(PrivacyWebViewActivity.EXTRA_URL, url);
                startActivity(intent);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void onDestroy() {
        // This is null when no ad rendered, for example after a load failure, so the release step
        // is skipped.
        if (mCsjSplashAd != null) {
            MediationBaseManager manager = mCsjSplashAd.getMediationManager();
            if (manager != null) {
                manager.destroy();
            }
            mCsjSplashAd = null;
        }
        super.onDestroy();
    }

    /**
     * Runs from LoadSplashAfterInit once the SDK is initialized; results arrive in
     * SplashLoadListener.
     */
    private void loadSplashAd(Activity activity) {
        TTAdSdk.getAdManager().createAdNative(activity)
                .loadSplashAd(buildSplashAdslot(), new SplashLoadListener(this), SPLASH_TIMEOUT_MS);
    }

    private AdSlot buildSplashAdslot() {
        // Asks for creatives at the full screen size in pixels, for example 1080 by 2400 on such a
        // display.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return new AdSlot.Builder()
                .setCodeId(CsjAppAdConfig.SPLASH_CODE_ID)
                .setImageAcceptedSize(metrics.widthPixels, metrics.heightPixels)
                .build();
    }

    private void showSplashAd(CSJSplashAd csjSplashAd, FrameLayout container) {
        mCsjSplashAd = csjSplashAd;
        csjSplashAd.setSplashAdListener(new SplashInteractionListener(this, csjSplashAd));
        // Clears the container so the ad view is its only child.
        container.removeAllViews();
        csjSplashAd.showSplashView(container);
    }

    /**
     * Runnable queued in TTAdManagerHolder, which posts it to the main looper once init succeeds.
     */
    private static class LoadSplashAfterInit implements Runnable {

        final MediationSplashActivity activity;

        LoadSplashAfterInit(final MediationSplashActivity activity) {
            this.activity = activity;
        }

        public void run() {
            activity.loadSplashAd(activity);
        }

    }

    private static class SplashLoadListener implements TTAdNative.CSJSplashAdListener {

        private static final String TAG = "MediationSplashActivity";

        final MediationSplashActivity activity;

        SplashLoadListener(final MediationSplashActivity activity) {
            this.activity = activity;
        }

        /**
         * Load success only logs; the ad is shown later, when rendering succeeds.
         */
        public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
            Log.d(TAG, "Splash ad load success");
        }

        public void onSplashLoadFail(CSJAdError csjAdError) {
            Log.e(TAG, "Splash ad load fail: " + (csjAdError != null ? csjAdError.getMsg() : "unknown"));
            activity.finishSafely(false);
        }

        public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
            Log.d(TAG, "Splash ad render success");
            // Shows the ad in the activity's container.
            activity.showSplashAd(csjSplashAd, activity.mSplashContainer);
        }

        public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
            Log.e(TAG, "Splash ad render fail: " + (csjAdError != null ? csjAdError.getMsg() : "unknown"));
            activity.finishSafely(false);
        }

    }

    private static class SplashInteractionListener implements CSJSplashAd.SplashAdListener {

        private static final String TAG = "MediationSplashActivity";

        final MediationSplashActivity activity;

        final CSJSplashAd splashAd;

        SplashInteractionListener(final MediationSplashActivity activity, final CSJSplashAd splashAd) {
            this.activity = activity;
            this.splashAd = splashAd;
        }

        /**
         * Logs the eCPM and network name of the shown ad, but only when the mediation manager
         * reports them.
         */
        public void onSplashAdShow(CSJSplashAd csjSplashAd) {
            MediationBaseManager manager = splashAd.getMediationManager();
            if (manager != null && manager.getShowEcpm() != null) {
                MediationAdEcpmInfo showEcpm = manager.getShowEcpm();
                Log.d(TAG, "Splash show ecpm=" + showEcpm.getEcpm() + ", sdk=" + showEcpm.getSdkName());
            }
        }

        public void onSplashAdClick(CSJSplashAd csjSplashAd) {
            Log.d(TAG, "Splash ad clicked");
        }

        /**
         * closeType is not checked, so any kind of close counts as shown.
         */
        public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
            Log.d(TAG, "Splash ad closed");
            activity.finishSafely(true);
        }

    }

}
