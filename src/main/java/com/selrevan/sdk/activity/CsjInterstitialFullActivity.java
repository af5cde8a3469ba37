/*
 * Shows one full-screen video ad for a code ID and reports the outcome to Flutter through
 * AdFlutterChannelInvoker. onCreate takes the code ID from the intent extra or, failing that, from
 * the CSJ_FULL_ID manifest meta-data. It then waits for CsjAdSdkManager.ensureReady before
 * building an AdNative and requesting the ad. AdLoadListener stores the loaded ad, attaches a
 * FullScreenLifeListener and shows the ad once it is cached. The lifecycle listener reports the
 * shown and closed events and finishes the activity on close. Each failure path reports
 * interstitialFinished with a reason string and ends the activity.
 */
package com.selrevan.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.selrevan.sdk.config.CsjAdSdkManager;
import com.zennerel.bridge.AdFlutterChannelInvoker;
import com.zennerel.bridge.FlutterGlobalMessenger;

/**
 * 穿山甲插全屏广告。
 */
public class CsjInterstitialFullActivity extends Activity {

    private static final String TAG = "CsjInterstitialFullActivity";

    /**
     * Intent extra holding the ad slot code ID; when it is absent or empty, the CSJ_FULL_ID
     * meta-data is used instead.
     */
    public static final String EXTRA_CODE_ID = "extra_code_id";

    private String mCodeId;
    private TTAdNative mTTAdNative;
    /**
     * Held in a field so the activity keeps a reference to the listener, which also carries the
     * loaded ad between the load and cached callbacks.
     */
    private AdLoadListener mAdLoadListener;

    /**
     * @param context 任意 Context
     */
    public static void start(Context context) {
        // Sends no extras, so a launch through this method takes its code ID from the CSJ_FULL_ID
        // meta-data.
        context.startActivity(new Intent(context, CsjInterstitialFullActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resolveCodeId();
        // With no code ID there is nothing to report under, so Flutter gets an empty slot ID with
        // no_code_id, and the activity closes before the SDK is touched.
        if (TextUtils.isEmpty(mCodeId)) {
            Toast.makeText(this, "插全屏：未配置广告位 codeId", Toast.LENGTH_LONG).show();
            AdFlutterChannelInvoker.interstitialFinished(
                    FlutterGlobalMessenger.get(),
                    "",
                    "no_code_id",
                    null);
            finish();
            return;
        }

        // The load is deferred until the SDK reports ready, and the AdNative is created from the
        // application context rather than from this activity.
        CsjAdSdkManager.ensureReady(this, new CsjAdSdkManager.ReadyCallback() {
            @Override
            public void onReady() {
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(getApplicationContext());
                loadFullScreenAd();
            }

            @Override
            public void onFailed() {
                // mCodeId is non-empty here because of the earlier check, and the null guard still
                // keeps the reported slot ID a string.
                AdFlutterChannelInvoker.interstitialFinished(
                        FlutterGlobalMessenger.get(),
                        mCodeId != null ? mCodeId : "",
                        "sdk_not_ready",
                        null);
                Toast.makeText(
                                CsjInterstitialFullActivity.this,
                                "广告 SDK 不可用（请确认已同意隐私政策且网络正常）",
                                Toast.LENGTH_LONG)
                        .show();
                finish();
            }
        });
    }

    /**
     * The intent extra takes priority. An extra that is present but empty falls through to the
     * meta-data lookup. If neither gives a value, mCodeId stays null or empty and onCreate aborts.
     */
    private void resolveCodeId() {
        Intent data = getIntent();
        if (data != null && data.hasExtra(EXTRA_CODE_ID)) {
            mCodeId = data.getStringExtra(EXTRA_CODE_ID);
            Log.d(TAG, "codeId from intent: " + mCodeId);
        }
        if (TextUtils.isEmpty(mCodeId)) {
            try {
                ApplicationInfo appInfo =
                        getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    mCodeId = appInfo.metaData.getString("CSJ_FULL_ID");
                    Log.d(TAG, "codeId from meta: " + mCodeId);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "resolveCodeId: " + e.getMessage());
            }
        }
    }

    private void loadFullScreenAd() {
        // ensureReady may call back later, so nothing is requested once the activity is finishing
        // or destroyed.
        if (!isActivitySafe(this)) {
            return;
        }
        AdSlot adSlot =
                new AdSlot.Builder()
                        .setCodeId(mCodeId)
                        // 占位尺寸；本页以全屏视频类型为主，具体以平台配置为准
                        .setImageAcceptedSize(720, 1280)
                        .build();
        mAdLoadListener = new AdLoadListener(this, mCodeId);
        Log.i(TAG, "start load: codeId=" + mCodeId);
        mTTAdNative.loadFullScreenVideoAd(adSlot, mAdLoadListener);
    }

    /**
     * Activity.isDestroyed exists only from API 17, so below that only the null and isFinishing
     * checks apply.
     */
    private static boolean isActivitySafe(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return true;
        }
        return !activity.isDestroyed();
    }

    /**
     * Reports the shown ad's lifecycle to Flutter under the slot ID, with a null code ID stored as
     * an empty string.
     */
    private static final class FullScreenLifeListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

        private final Activity mActivity;
        private final String mSlotId;

        FullScreenLifeListener(Activity activity, String codeId) {
            mActivity = activity;
            mSlotId = codeId != null ? codeId : "";
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "onAdShow");
            AdFlutterChannelInvoker.interstitialShown(FlutterGlobalMessenger.get(), mSlotId);
        }

        @Override
        public void onAdVideoBarClick() {
            Log.d(TAG, "onAdVideoBarClick");
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "onAdClose");
            // Flutter learns of the close before the activity finishes. finish is skipped when the
            // activity is already finishing or destroyed.
            AdFlutterChannelInvoker.interstitialFinished(
                    FlutterGlobalMessenger.get(),
                    mSlotId,
                    "closed",
                    null);
            if (isActivitySafe(mActivity)) {
                mActivity.finish();
            }
        }

        @Override
        public void onVideoComplete() {
            Log.d(TAG, "onVideoComplete");
        }

        @Override
        public void onSkippedVideo() {
            Log.d(TAG, "onSkippedVideo");
        }
    }

    /**
     * Receives load results and moves the toast, store, show and finish steps onto the UI thread.
     * mAd holds the ad between the load and cached callbacks.
     */
    private static final class AdLoadListener implements TTAdNative.FullScreenVideoAdListener {

        private final Activity mActivity;
        private final String mSlotId;
        private TTFullScreenVideoAd mAd;

        AdLoadListener(Activity activity, String codeId) {
            mActivity = activity;
            mSlotId = codeId != null ? codeId : "";
        }

        @Override
        public void onError(int code, String message) {
            Log.e(TAG, "onError: " + code + ", " + message);
            // The failure is reported at once. The toast and finish run on the UI thread and are
            // skipped if the activity is already going away.
            AdFlutterChannelInvoker.interstitialFinished(
                    FlutterGlobalMessenger.get(),
                    mSlotId,
                    "load_failed",
                    message != null ? message : "");
            mActivity.runOnUiThread(() -> {
                if (!isActivitySafe(mActivity)) {
                    return;
                }
                Toast.makeText(mActivity, "插全屏加载失败: " + message, Toast.LENGTH_SHORT).show();
                mActivity.finish();
            });
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            Log.i(TAG, "onFullScreenVideoAdLoad");
            // Only stores the ad; showing waits for the cached callback.
            mActivity.runOnUiThread(() -> handleAd(ad));
        }

        @Override
        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            Log.i(TAG, "onFullScreenVideoCached");
            // If the load callback already stored an ad, handleAd returns early and showAd shows
            // that stored ad. Otherwise the cached ad is stored and shown in one step.
            mActivity.runOnUiThread(
                    () -> {
                        handleAd(ad);
                        showAd();
                    });
        }

        @Override
        public void onFullScreenVideoCached() {
        }

        private void handleAd(TTFullScreenVideoAd ad) {
            // Keeps only the first non-null ad, so a load callback followed by a cached callback
            // attaches one lifecycle listener, not two.
            if (!isActivitySafe(mActivity) || ad == null || mAd != null) {
                return;
            }
            mAd = ad;
            mAd.setFullScreenVideoAdInteractionListener(new FullScreenLifeListener(mActivity, mSlotId));
        }

        private void showAd() {
            if (mAd == null) {
                Log.w(TAG, "showAd: mAd == null");
                return;
            }
            if (!isActivitySafe(mActivity)) {
                return;
            }
            mAd.showFullScreenVideoAd(mActivity);
            // Cleared after showing so a later call logs a warning instead of showing the same ad
            // again.
            mAd = null;
        }
    }
}
