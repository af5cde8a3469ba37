/*
 * Queues a Baidu interstitial for the fixed INTERSTITIAL_PLACE_ID and reports its shown and
 * finished events to Dart through the global messenger.
 */
package com.zennerel.config;

import android.app.Activity;

import com.quatatix.sdk.config.BaiduAppAdConfig;
import com.quatatix.sdk.control.BaiduInterstitialController;
import com.zennerel.bridge.AdFlutterChannelInvoker;
import com.zennerel.bridge.FlutterGlobalMessenger;

/** 百度通道：由 Dart 直接触发的插屏，经全局队列加载展示，结果推给 Dart。 */
public final class BaiduMergeAdControls {
    private BaiduMergeAdControls() {
    }

    public static void showInterstitial(Activity activity) {
        final String placeId = BaiduAppAdConfig.INTERSTITIAL_PLACE_ID;
        BaiduInterstitialController.enqueueLoadShow(activity, placeId,
                new BaiduInterstitialController.InterstitialFlowListener() {
                    @Override
                    public void onShown() {
                        // The messenger is fetched when the event fires, not when the request is
                        // queued, so the one stored at that moment is used.
                        AdFlutterChannelInvoker.interstitialShown(FlutterGlobalMessenger.get(), placeId);
                    }

                    @Override
                    public void onFinished(String reason) {
                        // The reason is passed on as given, with no extra data.
                        AdFlutterChannelInvoker.interstitialFinished(FlutterGlobalMessenger.get(), placeId, reason, null);
                    }
                });
    }
}
