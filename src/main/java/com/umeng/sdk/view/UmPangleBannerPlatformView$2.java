package com.umeng.sdk.view;

import android.view.View;

import com.umeng.union.api.UMUnionApi;

/** Banner 广告事件回调，仅记录日志。 */
class UmPangleBannerPlatformView$2 implements UMUnionApi.AdEventListener {
    /**
     * Log-only: exposure, click and error events change no state.
     */
    final UmPangleBannerPlatformView owner;

    UmPangleBannerPlatformView$2(UmPangleBannerPlatformView owner) {
        this.owner = owner;
    }

    @Override
    public void onExposed() {
        UmPangleBannerPlatformView._$$Nest$mlog(owner, "广告曝光成功");
    }

    @Override
    public void onClicked(View view) {
        UmPangleBannerPlatformView._$$Nest$mlog(owner, "广告点击成功");
    }

    @Override
    public void onError(int i, String s) {
        // Does not call finishNativeBannerRequest; an ad event error does not end the load
        // request.
        UmPangleBannerPlatformView._$$Nest$mlog(owner, "广告出错 code:" + i + " msg:" + s);
    }
}
