/*
 * Flutter platform view for rewarded video that chooses one SDK-specific delegate from
 * AdSdkManager's channel for the activity and forwards getView and dispose to it. The nested
 * Factory keeps the BinaryMessenger it was built with and hands it, with the parsed params, to
 * each view.
 */
package com.zennerel.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velvolor.sdk.view.GdtRewardVideoPlatformView;
import com.zennerel.config.AdSdkManager;
import com.quatatix.sdk.view.BaiduRewardVideoPlatformView;
import com.umeng.sdk.view.UmPangleRewardPlatformView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/** 激励视频视图：根据当前渠道创建对应 SDK 的 PlatformView。 */
public final class RewardPlatformView implements PlatformView {
    public static final String VIEW_TYPE = "merge_pangle_reward";

    private final PlatformView delegate;

    RewardPlatformView(Activity activity, Context context, Map<String, Object> params, BinaryMessenger messenger) {
        int channel = AdSdkManager.getAdChannel(activity);
        // Channel 1 gets the empty placeholder, 3 the Baidu view, 2 the GDT view, and any other
        // value the Umeng view; each test is a plain equality, so the order of the branches does
        // not matter.
        if (channel == 1) {
            // 渠道 1 下激励视频不展示
            delegate = new EmptyMergeAdPlatformView(context);
        } else if (channel == 3) {
            delegate = new BaiduRewardVideoPlatformView(activity, params, messenger);
        } else if (channel == 2) {
            delegate = new GdtRewardVideoPlatformView(activity, params, messenger);
        } else {
            delegate = new UmPangleRewardPlatformView(activity, params, messenger);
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
            // The context is unwrapped to its Activity by activityOf, which casts without checks.
            return new RewardPlatformView(CreationParamsParser.activityOf(context), context, CreationParamsParser.parse(args), messenger);
        }
    }
}
