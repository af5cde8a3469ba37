package com.quatatix.sdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.quatatix.sdk.config.BaiduAppAdConfig;
import com.quatatix.sdk.control.BaiduRewardVideoController;
import com.zennerel.bridge.AdFlutterChannelInvoker;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * 百度激励视频 PlatformView:1×1 占位,经 {@link BaiduRewardVideoController} 全局排队加载并展示,
 * 把 shown / reward / finished 推给 Dart 的激励回调信道。
 */
public final class BaiduRewardVideoPlatformView implements PlatformView {

    private final FrameLayout rootView;

    /**
     * Without "codeId" or "slotId" in params, REWARD_PLACE_ID is used. Flutter passes no user id
     * or extra info, so both stay unset.
     */
    public BaiduRewardVideoPlatformView(Activity activity, Map<String, Object> params, BinaryMessenger messenger) {
        final String placeId = BaiduAdCreationParams.placeId(params, BaiduAppAdConfig.REWARD_PLACE_ID);
        rootView = new FrameLayout(activity);
        // The ad shows in its own page, so the embedded view only takes 1×1 px.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        BaiduRewardVideoController.enqueueLoadShow(activity, placeId, null, null,
                new BaiduRewardVideoController.RewardFlowListener() {
                    @Override
                    public void onAdShown() {
                        AdFlutterChannelInvoker.rewardShown(messenger, placeId);
                    }

                    @Override
                    public void onRewardVerify(boolean verify, Map<String, Object> rewardInfoMap) {
                        AdFlutterChannelInvoker.rewardVerify(messenger, placeId, verify, rewardInfoMap);
                    }

                    @Override
                    public void onFlowFinished(String reason) {
                        // A null reason means the user closed the ad.
                        AdFlutterChannelInvoker.rewardFinished(messenger, placeId,
                                reason != null ? reason : "closed", null);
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
