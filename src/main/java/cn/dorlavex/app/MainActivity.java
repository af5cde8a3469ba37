/*
 * Hosts the Flutter UI and connects native features to it. The activity reuses the warmed engine
 * when the cache holds it. configureFlutterEngine initializes the ad SDK, then registers ad
 * platform views, patch, open and privacy channels, a volume controller, the native bridge and a
 * method channel that dispatches on the call name. Volume key presses are offered to the volume
 * controller before the system sees them. Most channel calls reply at once, while
 * generateInviteCode replies later from an SDK callback.
 */
package cn.dorlavex.app;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.dorlavex.app.activity.PrivacyWebViewActivity;
import cn.dorlavex.app.activity.UserAgreementWebViewActivity;
import cn.dorlavex.app.channel.NativeBridgeApiHandler;
import cn.dorlavex.app.config.PrivacyConsentMethodChannel;
import cn.dorlavex.app.patch.ApkOpenChannel;
import cn.dorlavex.app.patch.ApkPatchChannel;
import cn.dorlavex.app.pigeons.NativeBridge;

import com.selrevan.sdk.activity.CsjInterstitialFullActivity;
import com.selrevan.sdk.activity.CsjRewardVideoActivity;
import com.zennerel.bridge.FlutterGlobalMessenger;
import com.zennerel.config.AdSdkManager;
import com.zennerel.config.AppAdConfig;
import com.zennerel.config.BaiduMergeAdControls;
import com.zennerel.config.InviteCodeHelper;
import com.zennerel.view.BannerPlatformView;
import com.zennerel.view.FeedPlatformView;
import com.zennerel.view.InterstitialPlatformView;
import com.zennerel.view.RewardPlatformView;
import com.umeng.sdk.config.UmAdSdkManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.HashMap;

public class MainActivity extends FlutterActivity {

    /**
     * Must equal the channel name the Dart side opens; calls on any other name never reach the
     * handler below.
     */
    private static final String NATIVE_CHANNEL = "cn.dorlavex.app/native";
    private static final String PRIVACY_POLICY_URL = "https://app-index.example/policy.html";
    private static final String USER_AGREEMENT_URL = "https://app-index.example/agreement.html";

    /**
     * Null until configureFlutterEngine runs, which is why onKeyDown checks it.
     */
    private VolumeControllerImpl volumeController;

    @Nullable
    @Override
    public String getCachedEngineId() {
        FlutterEngineCache cache =
                FlutterEngineCache.getInstance();
        // Returning null makes FlutterActivity build its own engine, so the activity still starts
        // when warmup failed or has not finished.
        if (cache.contains(FlutterEngineWarmup.ENGINE_ID)) {
            return FlutterEngineWarmup.ENGINE_ID;
        }
        return null;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        AdSdkManager.initAd(this);

        // This one messenger is shared by the global messenger, the interstitial and reward
        // factories, the channels and the bridge APIs, so all of them talk over the same engine.
        BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        FlutterGlobalMessenger.attach(binaryMessenger);

        PlatformViewRegistry platformViewRegistry = flutterEngine.getPlatformViewsController().getRegistry();
        // These view type names must match the names the Dart side uses to create the views. The
        // factories stay with the engine, which can outlive this activity, so they hold none: each
        // view gets the activity the engine is attached to, from the context passed to create.
        platformViewRegistry.registerViewFactory("pangle_banner_view",
                new BannerPlatformView.Factory());
        platformViewRegistry.registerViewFactory("merge_pangle_feed",
                new FeedPlatformView.Factory());
        platformViewRegistry.registerViewFactory("merge_pangle_interstitial",
                new InterstitialPlatformView.Factory(binaryMessenger));
        platformViewRegistry.registerViewFactory("merge_pangle_reward",
                new RewardPlatformView.Factory(binaryMessenger));

        ApkPatchChannel.register(flutterEngine, this);
        ApkOpenChannel.register(flutterEngine, this);
        PrivacyConsentMethodChannel.register(binaryMessenger, this);

        // Kept in a field because the same instance that answers Dart calls also filters key
        // presses in onKeyDown.
        volumeController = new VolumeControllerImpl(new VolumeController.VolumeListenerApi(binaryMessenger));
        VolumeController.NativeVolumeControllerApi.setUp(binaryMessenger, volumeController);
        NativeBridge.NativeBridgeApi.setUp(binaryMessenger,
                new NativeBridgeApiHandler(this, new NativeBridge.FlutterBridgeApi(binaryMessenger)));

        // Each branch replies once and returns; a name that matches no branch gets notImplemented,
        // which Dart sees as a MissingPluginException.
        new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                NATIVE_CHANNEL
        ).setMethodCallHandler((call, result) -> {
            if ("openPrivacyPolicy".equals(call.method)) {
                openPrivacyPolicy();
                result.success(null);
                return;
            }
            if ("openUserAgreement".equals(call.method)) {
                openUserAgreement();
                result.success(null);
                return;
            }
            if ("exitApp".equals(call.method)) {
                // 退出前：通知广告 SDK 进程关闭
                UmAdSdkManager.onKillProcess(this);

                android.os.Process.killProcess(android.os.Process.myPid());
                result.success(null);
                return;
            }
            if ("getAdSlotIds".equals(call.method)) {
                // Always five keys, each filled from AppAdConfig for this context; Dart gets them
                // as one map.
                HashMap<String, String> adSlotIds = new HashMap<>();
                adSlotIds.put("banner",        AppAdConfig.bannerCodeId(this));
                adSlotIds.put("bannerMini",    AppAdConfig.bannerMiniCodeId(this));
                adSlotIds.put("interstitial",  AppAdConfig.interstitialCodeId(this));
                adSlotIds.put("feed",          AppAdConfig.feedCodeId(this));
                adSlotIds.put("reward",        AppAdConfig.rewardCodeId(this));
                result.success(adSlotIds);
                return;
            }
            if ("getAdChannel".equals(call.method)) {
                // Replies with the channel number; 1 and 3 are the values the ad branches below
                // act on.
                result.success(AdSdkManager.getAdChannel(this));
                return;
            }

            if ("getInviteCode".equals(call.method)) {
                result.success(InviteCodeHelper.getInviteCode(this));
                return;
            }
            if ("generateInviteCode".equals(call.method)) {
                // 已有邀请码 → 直接返回，避免重复生成
                if (InviteCodeHelper.hasInviteCode(this)) {
                    result.success(InviteCodeHelper.getInviteCode(this));
                    return;
                }
                // 等待友盟就绪后生成；就绪失败时也生成一次
                final MethodChannel.Result pending = result;
                UmAdSdkManager.ensureReady(this, new UmAdSdkManager.ReadyCallback() {
                    @Override public void onReady() {
                        InviteCodeHelper.generateInviteCodeIfMissing(MainActivity.this);
                        pending.success(InviteCodeHelper.getInviteCode(MainActivity.this));
                    }
                    @Override public void onFailed() {
                        InviteCodeHelper.generateInviteCodeIfMissing(MainActivity.this);
                        pending.success(InviteCodeHelper.getInviteCode(MainActivity.this));
                    }
                });
                return;
            }
            if ("withdrawPrivacyConsent".equals(call.method)) {
                // 撤回隐私政策同意
                AdSdkManager.getProvider(this).revokePrivacyConsent(this);
                result.success(null);
                return;
            }

            // ========== 广告 DEMO：请求并展示激励/插屏 ==========
            if ("openRewardVideoDemo".equals(call.method)) {
                // The channel is read again on every call rather than cached, so each call follows
                // the current channel.
                int ch = AdSdkManager.getAdChannel(this);
                // Only channel 1 opens the full-screen activity; every other channel shows a
                // toast. Both paths reply null, so Dart cannot tell them apart from the result.
                if (ch != 1) {
                    Toast.makeText(this, "非穿山甲通道,请在广告 DEMO 页使用「请求并展示激励视频」", Toast.LENGTH_SHORT).show();
                    result.success(null);
                    return;
                }
                // 全屏激励视频(穿山甲)
                Intent rwIntent = new Intent(this, CsjRewardVideoActivity.class);
                // The reward code id is passed as vertical_rit, while the interstitial branches
                // use extra_code_id.
                rwIntent.putExtra("vertical_rit", AppAdConfig.rewardCodeId(this));
                startActivity(rwIntent);
                result.success(null);
                return;
            }
            if ("openInterstitialDemo".equals(call.method)) {
                int ch = AdSdkManager.getAdChannel(this);
                // Same check as the reward demo: a channel other than 1 gets a toast and a null
                // reply.
                if (ch != 1) {
                    Toast.makeText(this, "非穿山甲通道,请在广告 DEMO 页使用「请求并展示插屏」", Toast.LENGTH_SHORT).show();
                    result.success(null);
                    return;
                }
                // 全屏插屏(穿山甲)
                Intent ifIntent = new Intent(this, CsjInterstitialFullActivity.class);
                ifIntent.putExtra("extra_code_id", AppAdConfig.interstitialCodeId(this));
                startActivity(ifIntent);
                result.success(null);
                return;
            }

            // 展示当前通道的插屏：
            //   · 穿山甲 → CsjInterstitialFullActivity
            //   · 百度 → BaiduMergeAdControls
            // 返回 true 表示已触发展示，false 表示当前通道不支持插屏。
            if ("showInterstitial".equals(call.method)) {
                int ch = AdSdkManager.getAdChannel(this);
                // The reply is sent as soon as display is started, without waiting for the ad to
                // show or close.
                if (ch == 1) {
                    Intent ifIntent = new Intent(this, CsjInterstitialFullActivity.class);
                    ifIntent.putExtra("extra_code_id", AppAdConfig.interstitialCodeId(this));
                    startActivity(ifIntent);
                    result.success(true);
                } else if (ch == 3) {
                    BaiduMergeAdControls.showInterstitial(this);
                    result.success(true);
                } else {
                    result.success(false);
                }
                return;
            }
            result.notImplemented();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to Flutter while it intercepts them; every other key goes to the system.
        if (volumeController != null && volumeController.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openPrivacyPolicy() {
        // Both page openers pass a title and a URL as extra_title and extra_url; only the activity
        // class and the values differ.
        Intent intent = new Intent(this, PrivacyWebViewActivity.class);
        intent.putExtra("extra_title", "隐私政策");
        intent.putExtra("extra_url", PRIVACY_POLICY_URL);
        startActivity(intent);
    }

    private void openUserAgreement() {
        Intent intent = new Intent(this, UserAgreementWebViewActivity.class);
        intent.putExtra("extra_title", "用户协议");
        intent.putExtra("extra_url", USER_AGREEMENT_URL);
        startActivity(intent);
    }

    private static String valueOrEmpty(String value) {
        // Maps null to an empty string and returns any other value unchanged.
        return value == null ? "" : value;
    }

}
