package com.quatatix.sdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.quatatix.sdk.config.BaiduAppAdConfig;
import com.quatatix.sdk.control.BaiduInterstitialController;
import com.zennerel.bridge.AdFlutterChannelInvoker;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * 百度插屏 PlatformView:1×1 占位,经 {@link BaiduInterstitialController} 全局排队加载并展示,
 * 把 shown / finished 推给 Dart 的插屏回调信道。
 */
public final class BaiduExpressInterstitialPlatformView implements PlatformView {

    private final FrameLayout rootView;

    /**
     * Without "codeId" or "slotId" in params, INTERSTITIAL_PLACE_ID is used. The request is queued
     * at once, so creating the view is enough to show an interstitial.
     */
    public BaiduExpressInterstitialPlatformView(Activity activity, Map<String, Object> params, BinaryMessenger messenger) {
        final String placeId = BaiduAdCreationParams.placeId(params, BaiduAppAdConfig.INTERSTITIAL_PLACE_ID);
        rootView = new FrameLayout(activity);
        // The ad shows in its own window, so the embedded view only takes 1×1 px.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        BaiduInterstitialController.enqueueLoadShow(activity, placeId,
                new BaiduInterstitialController.InterstitialFlowListener() {
                    @Override
                    public void onShown() {
                        AdFlutterChannelInvoker.interstitialShown(messenger, placeId);
                    }

                    @Override
                    public void onFinished(String reason) {
                        AdFlutterChannelInvoker.interstitialFinished(messenger, placeId, reason, null);
                    }
                });
    }

    @Override
    public View getView() {
        return rootView;
    }

    /** The queued or running request carries on; its outcome still reaches Dart. */
    @Override
    public void dispose() {
    }
}
