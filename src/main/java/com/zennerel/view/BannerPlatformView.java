/*
 * Flutter platform view for banner ads that delegates to one SDK-specific view, chosen once in the
 * constructor from AdSdkManager's channel for the activity. getView and dispose only forward to
 * that delegate. The nested Factory turns raw creation args into a String-keyed map with
 * CreationParamsParser and resolves the hosting Activity from the context it receives.
 */
package com.zennerel.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selrevan.sdk.view.CsjPangleBannerPlatformViewFactory;
import com.velvolor.sdk.view.GdtUnifiedBannerPlatformView;
import com.zennerel.config.AdSdkManager;
import com.quatatix.sdk.config.BaiduAppAdConfig;
import com.quatatix.sdk.view.BaiduExpressFeedPlatformView;
import com.umeng.sdk.view.UmPangleBannerPlatformView;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/** Banner 广告视图：根据当前渠道创建对应 SDK 的 PlatformView。 */
public final class BannerPlatformView implements PlatformView {
    public static final String VIEW_TYPE = "pangle_banner_view";

    private final PlatformView delegate;

    BannerPlatformView(Activity activity, Context context, Map<String, Object> params) {
        int channel = AdSdkManager.getAdChannel(activity);
        // Channel 1 uses the CSJ factory, 2 the GDT banner, 3 the Baidu express feed view, and any
        // other value, 0 included, falls through to the Umeng view.
        if (channel == 1) {
            CsjPangleBannerPlatformViewFactory csj = new CsjPangleBannerPlatformViewFactory();
            // The CSJ factory is called with view id 0, not the id the engine passed to
            // Factory.create.
            delegate = csj.create(context, 0, params);
        } else if (channel == 2) {
            delegate = new GdtUnifiedBannerPlatformView(activity, params);
        } else if (channel == 3) {
            // Baidu banners reuse the express feed view and pass the banner place ID in place of
            // the feed one.
            delegate = new BaiduExpressFeedPlatformView(activity, params, BaiduAppAdConfig.BANNER_PLACE_ID);
        } else {
            delegate = new UmPangleBannerPlatformView(activity, params);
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
        public Factory() {
            super(StandardMessageCodec.INSTANCE);
        }

        @Override
        @SuppressWarnings("unchecked")
        public PlatformView create(Context context, int viewId, Object args) {
            // activityOf casts without checks, so the engine must pass an Activity or a wrapper
            // whose base context is one.
            return new BannerPlatformView(CreationParamsParser.activityOf(context), context, CreationParamsParser.parse(args));
        }
    }
}
