package com.umeng.sdk.view;

import com.umeng.union.UMNativeAD;
import com.umeng.union.api.UMUnionApi;

/** Banner 视频广告回调：准备完成后自动播放。 */
class UmPangleBannerPlatformView$3 implements UMUnionApi.VideoListener {
    final UmPangleBannerPlatformView owner;

    final UMNativeAD display;

    UmPangleBannerPlatformView$3(UmPangleBannerPlatformView owner, UMNativeAD display) {
        this.owner = owner;
        this.display = display;
    }

    @Override
    public void onReady() {
        UmPangleBannerPlatformView._$$Nest$mlog(owner, "视频准备完成");
        // Skipped after dispose or when the ad has no player, so a late onReady never plays in a
        // disposed view.
        if (!UmPangleBannerPlatformView._$$Nest$fgetdisposed(owner) && display.getVideoPlayer() != null) {
            display.getVideoPlayer().start();
        }
    }

    @Override
    public void onError(String s) {
        UmPangleBannerPlatformView._$$Nest$mlog(owner, "视频播放出错:" + s);
    }

    /**
     * Start, completion and pause need no handling.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onPause() {
    }
}
