/*
 * Serves native calls made from Flutter through the NativeBridge interface. Each ad request posts
 * a load step to the main looper. Feed and banner requests build a new BannerAdslot, show it on
 * success and destroy it on failure. Reward requests build a RewardAdslot whose RewardForwarder
 * relays close, earned and failed events back through flutterBridge. It also answers with the
 * app's version name and the stored consent flag.
 */
package cn.dorlavex.app.channel;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.dorlavex.app.config.PrivacyConsentManager;
import cn.dorlavex.app.pigeons.NativeBridge;
import cn.dorlavex.app.utils.BannerAdslot;
import cn.dorlavex.app.utils.RewardAdslot;

import com.selrevan.sdk.config.CsjAppAdConfig;

/**
 * Handles NativeBridge calls coming from Flutter
 */
public class NativeBridgeApiHandler implements NativeBridge.NativeBridgeApi {

    private static final String TAG = "NativeBridgeHandler";

    private final Activity activity;

    private final NativeBridge.FlutterBridgeApi flutterBridge;

    /**
     * Every ad request is posted through this handler, so ad loading runs on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NativeBridgeApiHandler(Activity activity, NativeBridge.FlutterBridgeApi flutterBridge) {
        this.activity = activity;
        this.flutterBridge = flutterBridge;
    }

    @Override
    public void showNativeFeedAd() {
        mainHandler.post(this::loadFeedAd);
    }

    private void showLoadedFeedAd(BannerAdslot adslot) {
        adslot.show();
    }

    private void destroyFailedFeedAd(BannerAdslot adslot) {
        Log.w(TAG, "Feed ad failed to load or render");
        adslot.destroy();
    }

    /**
     * A new slot is built for each request; the failure path logs a warning before destroying it.
     */
    private void loadFeedAd() {
        new BannerAdslot(activity, CsjAppAdConfig.AD_FREE_CODE_ID)
                .load(this::showLoadedFeedAd, this::destroyFailedFeedAd);
    }

    @Override
    public void showBannerAd() {
        mainHandler.post(this::loadBannerAd);
    }

    private void loadBannerAd() {
        // Same as the feed path but with the banner code id, and the failure path does not log.
        new BannerAdslot(activity, CsjAppAdConfig.BANNER_CODE_ID).load(BannerAdslot::show, BannerAdslot::destroy);
    }

    /**
     * Reward outcomes come back through the three notifyFlutter methods, via
     * RewardForwarder.
     */
    @Override
    public void showRewardVideoAd() {
        mainHandler.post(this::loadRewardVideoAd);
    }

    private void loadRewardVideoAd() {
        // A new RewardAdslot is built per request; loadAndShow both loads and shows it.
        new RewardAdslot(activity, CsjAppAdConfig.AD_SLOT_REWARD_VIDEO, new RewardForwarder(this)).loadAndShow();
    }

    private void notifyFlutterClosed() {
        flutterBridge.onRewardClosed(new SimpleVoidResult());
    }

    private void notifyFlutterEarned(String type, int amount) {
        // The reward amount is widened to long to match the bridge's parameter type.
        flutterBridge.onRewardEarned(type, (long) amount, new SimpleVoidResult());
    }

    private void notifyFlutterFailed(String reason) {
        flutterBridge.onRewardFailed(reason, new SimpleVoidResult());
    }

    /**
     * Get App version, delivered to the result
     */
    @Override
    public void getAppVersion(NativeBridge.NullableResult<String> result) {
        try {
            // Reads versionName for the app's own package; a NameNotFoundException is passed to
            // Flutter as an error.
            result.success(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            result.error(e);
        }
    }

    @Override
    public void hasPrivacyConsent(NativeBridge.Result<Boolean> result) {
        result.success(PrivacyConsentManager.hasUserAgreed(activity));
    }

    /**
     * Result for one-way calls to Flutter: success is ignored and failure is only logged.
     */
    private static class SimpleVoidResult implements NativeBridge.VoidResult {
        @Override
        public void success() {
        }

        @Override
        public void error(Throwable error) {
            Log.e(TAG, "Failed to deliver message to Flutter", error);
        }
    }

    /**
     * Adapts RewardAdslot's listener to the handler's private notify methods.
     */
    private static class RewardForwarder implements RewardAdslot.RewardListener {

        final NativeBridgeApiHandler handler;

        RewardForwarder(final NativeBridgeApiHandler handler) {
            this.handler = handler;
        }

        public void onRewardClosed() {
            handler.notifyFlutterClosed();
        }

        public void onRewardEarned(String rewardName, int rewardAmount) {
            handler.notifyFlutterEarned(rewardName, rewardAmount);
        }

        public void onRewardFailed(String reason) {
            handler.notifyFlutterFailed(reason);
        }

    }
}
