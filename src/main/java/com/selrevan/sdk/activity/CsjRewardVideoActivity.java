/*
 * Loads and shows one vertical rewarded video and relays its events to Flutter through
 * AdFlutterChannelInvoker. onCreate takes the code ID from the vertical_rit extra or from the
 * CSJ_VERTICAL_ID meta-data. It then waits for CsjAdSdkManager.ensureReady and requests the ad
 * with an AdLoadListener. That listener stores the ad, attaches AdLifeListener and
 * DownloadStatusListener, and shows the ad on caching unless the horizontal_rit boolean extra is
 * true. AdLifeListener reports the shown, reward, error and close events with a status string, and
 * the close and load-error paths finish the activity.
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
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.selrevan.sdk.config.CsjAdSdkManager;
import com.zennerel.bridge.AdFlutterChannelInvoker;
import com.zennerel.bridge.FlutterGlobalMessenger;

public class CsjRewardVideoActivity extends Activity {
    private static final String TAG = "CsjRewardVideoActivity";
    private TTAdNative mTTAdNative;
    private String mVerticalCodeId;
    /**
     * Kept as a field so the activity holds the listener that carries the loaded ad during the
     * request.
     */
    private AdLoadListener mAdLoadListener;

    /** Intent extra：竖版激励广告位 codeId */
    public static final String EXTRA_VERTICAL_RIT = "vertical_rit";
    /**
     * Intent extra：为 true 时缓存完成后不自动展示；缺省或为 false 时自动展示。
     */
    public static final String EXTRA_HORIZONTAL_RIT = "horizontal_rit";

    /**
     * @param context 任意 Context
     */
    public static void start(Context context) {
        // Starts with no extras. The codeId then comes from the CSJ_VERTICAL_ID meta-data, and
        // showOnCached is true.
        context.startActivity(new Intent(context, CsjRewardVideoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraInfo();

        // Without a code ID, the activity reports no_code_id with an empty slot ID and closes
        // before the SDK is touched.
        if (TextUtils.isEmpty(mVerticalCodeId)) {
            Toast.makeText(this, "未配置激励广告位", Toast.LENGTH_LONG).show();
            AdFlutterChannelInvoker.rewardFinished(
                    FlutterGlobalMessenger.get(),
                    "",
                    "no_code_id",
                    null);
            finish();
            return;
        }

        // Loading waits for the SDK. onReady builds the AdNative from the application context and
        // starts the request, while onFailed reports sdk_not_ready, shows a toast and closes.
        CsjAdSdkManager.ensureReady(this, new CsjAdSdkManager.ReadyCallback() {
            @Override
            public void onReady() {
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(getApplicationContext());
                loadVerticalRewardAd();
            }

            @Override
            public void onFailed() {
                AdFlutterChannelInvoker.rewardFinished(
                        FlutterGlobalMessenger.get(),
                        mVerticalCodeId != null ? mVerticalCodeId : "",
                        "sdk_not_ready",
                        null);
                Toast.makeText(
                                CsjRewardVideoActivity.this,
                                "广告 SDK 不可用（请确认已同意隐私政策且网络正常）",
                                Toast.LENGTH_LONG)
                        .show();
                finish();
            }
        });
    }

    /**
     * The vertical extra is read first. The horizontal extra is only logged here and is read again
     * as the show flag when the ad is requested. An empty ID falls back to the meta-data, and a
     * failed lookup is logged and leaves the ID empty. A null intent returns before the meta-data
     * fallback, which leaves the ID null.
     */
    private void getExtraInfo() {
        Intent data = getIntent();
        if (data == null) {
            return;
        }
        if (data.hasExtra(EXTRA_VERTICAL_RIT)) {
            mVerticalCodeId = data.getStringExtra(EXTRA_VERTICAL_RIT);
            Log.d(TAG, "vertical codeId: " + mVerticalCodeId);
        }
        if (data.hasExtra(EXTRA_HORIZONTAL_RIT)) {
            Log.d(TAG, "horizontal (deferred show): " + data.getBooleanExtra(EXTRA_HORIZONTAL_RIT, true));
        }
        if (TextUtils.isEmpty(mVerticalCodeId)) {
            try {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    mVerticalCodeId = appInfo.metaData.getString("CSJ_VERTICAL_ID");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "getExtraInfo: " + e.getMessage());
            }
        }
    }

    private void loadVerticalRewardAd() {
        // On API 17 and above, the request is skipped once the activity is finishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isFinishing()) {
            return;
        }

        // The slot asks for a vertical ad and sets no image size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mVerticalCodeId)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();

        // The extra defaults to false, so a missing extra gives true and the ad is shown in
        // onRewardVideoCached. Passing true defers the show.
        boolean showOnCached = !getIntent().getBooleanExtra(EXTRA_HORIZONTAL_RIT, false);
        mAdLoadListener = new AdLoadListener(this, showOnCached, mVerticalCodeId);
        mTTAdNative.loadRewardVideoAd(adSlot, mAdLoadListener);
    }

    /**
     * 加载监听
     */
    private static class AdLoadListener implements TTAdNative.RewardVideoAdListener {
        /**
         * True shows the ad as soon as the video is cached. False leaves the stored ad unshown by
         * this listener.
         */
        private final boolean mShowWhenCached;
        private TTRewardVideoAd mAd;
        private final Activity mActivity;
        private final String mSlotId;

        AdLoadListener(Activity activity, boolean showWhenCached, String codeIdForCallback) {
            mActivity = activity;
            mShowWhenCached = showWhenCached;
            mSlotId = codeIdForCallback != null ? codeIdForCallback : "";
        }

        @Override
        public void onError(int code, String message) {
            Log.e(TAG, "Callback --> onError: " + code + ", " + message);
            AdFlutterChannelInvoker.rewardFinished(
                    FlutterGlobalMessenger.get(),
                    mSlotId,
                    "load_failed",
                    message != null ? message : "");
            mActivity.runOnUiThread(() -> {
                if (mActivity.isFinishing()) {
                    return;
                }
                Toast.makeText(mActivity, "激励视频加载失败,稍后重试", Toast.LENGTH_SHORT).show();
                // 即使广告加载失败也关闭当前页面
                mActivity.finish();
            });
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            Log.i(TAG, "Callback --> onRewardVideoAdLoad");
            // Only stores the ad and attaches the listeners; showing waits for
            // onRewardVideoCached.
            handleAd(ad);
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {
            Log.i(TAG, "Callback --> onRewardVideoCached,自动展示");
            // handleAd does nothing if the load callback already stored an ad, so showAd then
            // shows that stored ad.
            handleAd(ad);
            if (mShowWhenCached) {
                showAd();
            }
        }

        @Override
        public void onRewardVideoCached() {
        }

        private void handleAd(TTRewardVideoAd ad) {
            // The first ad is kept, so the load and cached callbacks together attach the listeners
            // only once.
            if (mAd != null) {
                return;
            }
            mAd = ad;
            mAd.setRewardAdInteractionListener(new AdLifeListener(mActivity, mSlotId));
            mAd.setDownloadListener(new DownloadStatusListener());
        }

        /**
         * 展示
         */
        void showAd() {
            if (mAd == null) {
                Log.w(TAG, "showAd: mAd == null");
                return;
            }
            mAd.showRewardVideoAd(mActivity);
            // Cleared after showing so a later call logs a warning instead of showing the ad
            // again.
            mAd = null;
        }
    }

    /**
     * 广告生命周期监听
     */
    private static class AdLifeListener implements TTRewardVideoAd.RewardAdInteractionListener {
        private final Activity mActivity;
        private final String mSlotId;

        /**
         * Each event is sent under the slot ID, with a null code ID stored as an empty string.
         */
        AdLifeListener(Activity activity, String codeIdForCallback) {
            mActivity = activity;
            mSlotId = codeIdForCallback != null ? codeIdForCallback : "";
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "Callback --> rewardVideoAd show");
            AdFlutterChannelInvoker.rewardShown(FlutterGlobalMessenger.get(), mSlotId);
        }

        @Override
        public void onAdVideoBarClick() {
            Log.d(TAG, "Callback --> rewardVideoAd bar click");
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "Callback --> rewardVideoAd close");
            // Sent as closed even after complete or video_error was reported, so Flutter can
            // receive more than one finished status for one ad.
            AdFlutterChannelInvoker.rewardFinished(
                    FlutterGlobalMessenger.get(),
                    mSlotId,
                    "closed",
                    null);
            if (!mActivity.isFinishing()) {
                mActivity.finish();
            }
        }

        @Override
        public void onVideoComplete() {
            Log.d(TAG, "Callback --> rewardVideoAd complete");
        }

        @Override
        public void onVideoError() {
            Log.e(TAG, "Callback --> rewardVideoAd error");
            // Reports video_error without finishing the activity.
            AdFlutterChannelInvoker.rewardFinished(
                    FlutterGlobalMessenger.get(),
                    mSlotId,
                    "video_error",
                    null);
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardType, String rewardName, int rewardAmount, String error) {
            // Only a failed verification is reported here; a valid reward reaches Flutter through
            // onRewardArrived.
            if (!rewardVerify) {
                AdFlutterChannelInvoker.rewardFinished(
                        FlutterGlobalMessenger.get(),
                        mSlotId,
                        "reward_verify_error",
                        null);
            }
        }

        @Override
        public void onRewardArrived(boolean rewardVerify, int rewardType, Bundle extraInfo) {
            Log.i(TAG, "Callback --> onRewardArrived valid=" + rewardVerify + ", type=" + rewardType + ", extra=" + extraInfo);
            // For example, a verified reward sends rewardVerify with true, then rewardFinished
            // with complete. A later close then adds closed.
            AdFlutterChannelInvoker.rewardVerify(
                    FlutterGlobalMessenger.get(),
                    mSlotId,
                    rewardVerify,
                    null);
            AdFlutterChannelInvoker.rewardFinished(
                    FlutterGlobalMessenger.get(),
                    mSlotId,
                    "complete",
                    null);
        }

        @Override
        public void onSkippedVideo() {
            Log.i(TAG, "Callback --> onSkippedVideo");
        }
    }

    /**
     * 下载进度
     */
    private static class DownloadStatusListener implements TTAppDownloadListener {
        /**
         * Download events are only logged, and none of them reach Flutter.
         */
        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d(TAG, "onDownloadActive total=" + totalBytes + ", curr=" + currBytes);
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d(TAG, "onDownloadPaused");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d(TAG, "onDownloadFailed");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            Log.d(TAG, "onDownloadFinished");
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            Log.d(TAG, "onInstalled");
        }
    }
}
