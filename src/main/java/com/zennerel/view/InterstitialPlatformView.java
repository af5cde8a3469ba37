/*
 * Flutter platform view for interstitial ads that picks an SDK-specific delegate once, from
 * AdSdkManager's channel for the activity, and forwards getView and dispose to it. The nested
 * Factory holds the BinaryMessenger given at construction and passes it to each view, whose SDK
 * delegates receive it along with the parsed params.
 */
package com.zennerel.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velvolor.sdk.view.GdtUnifiedInterstitialPlatformView;
import com.zennerel.config.AdSdkManager;
import com.quatatix.sdk.view.BaiduExpressInterstitialPlatformView;
import com.umeng.sdk.view.UmPangleInterstitialPlatformView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/** 插屏广告视图：根据当前渠道创建对应 SDK 的 PlatformView。 */
public final class InterstitialPlatformView implements PlatformView {
    public static final String VIEW_TYPE = "merge_pangle_interstitial";

    private final PlatformView delegate;

    InterstitialPlatformView(Activity activity, Context context, Map<String, Object> params, BinaryMessenger messenger) {
        int channel = AdSdkManager.getAdChannel(activity);
        // Channel 1 gets the empty placeholder, 2 the GDT view, 3 the Baidu express view, and any
        // other value the Umeng view.
        if (channel == 1) {
            // 渠道 1 下插屏广告不展示
            delegate = new EmptyMergeAdPlatformView(context);
        } else if (channel == 2) {
            delegate = new GdtUnifiedInterstitialPlatformView(activity, params, messenger);
        } else if (channel == 3) {
            delegate = new BaiduExpressInterstitialPlatformView(activity, params, messenger);
        } else {
            delegate = new UmPangleInterstitialPlatformView(activity, params, messenger);
        }
    }

    @Override
    public View getView() {
        return delegate.getView();
    }

    @Override
    public void dispose() {
        delegate.dispose();
    }

    public static final class Factory extends PlatformViewFactory {
        private final BinaryMessenger messenger;

        public Factory(BinaryMessenger messenger) {
            super(StandardMessageCodec.INSTANCE);
            this.messenger = messenger;
        }

        @Override
        @SuppressWarnings("unchecked")
        public PlatformView create(Context context, int viewId, Object args) {
            // Every view made by this factory shares the one messenger passed to its constructor.
            return new InterstitialPlatformView(CreationParamsParser.activityOf(context), context, CreationParamsParser.parse(args), messenger);
        }
    }
}
