package com.umeng.sdk.view;

import android.graphics.Bitmap;
import android.util.Log;

import com.umeng.sdk.utils.UmUtils;
import com.umeng.union.UMNativeAD;
import com.umeng.union.api.UMUnionApi;

/** Banner 原生广告加载回调：成功后在后台线程取图，再回到主线程上屏。 */
class UmPangleBannerPlatformView$1 implements UMUnionApi.AdLoadListener<UMNativeAD> {
    final UmPangleBannerPlatformView owner;

    UmPangleBannerPlatformView$1(UmPangleBannerPlatformView owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(UMUnionApi.AdType adType, UMNativeAD nativeAD) {
        // Every path out of this listener ends in exactly one finishNativeBannerRequest call. A
        // path that skipped it would leave the request unfinished.
        if (UmPangleBannerPlatformView._$$Nest$fgetdisposed(owner)) {
            UmPangleBannerPlatformView._$$Nest$mfinishNativeBannerRequest(owner);
            return;
        }
        UmPangleBannerPlatformView._$$Nest$fputnativeAd(owner, nativeAD);
        UmPangleBannerPlatformView._$$Nest$mlog(owner,
                "请求 Banner 广告成功 slot=" + UmPangleBannerPlatformView._$$Nest$fgetslotId(owner));
        // Listeners are bound on the callback thread, before the image fetch starts.
        UmPangleBannerPlatformView._$$Nest$mbindAdListeners(owner, nativeAD);
        try {
            UmPangleBannerPlatformView._$$Nest$fgetexecutor(owner).execute(() -> {
                Bitmap bitmap = null;
                try {
                    // Video ads skip the fetch and pass a null bitmap; a failed fetch also passes
                    // null.
                    if (!nativeAD.isVideo()) {
                        bitmap = UmUtils.getBitmap(nativeAD.getImageUrl());
                    }
                    // Copied into an effectively final local so the UI lambda can capture it.
                    Bitmap ready = bitmap;
                    UmPangleBannerPlatformView._$$Nest$fgetactivity(owner).runOnUiThread(() -> {
                        try {
                            // Re-checked on the UI thread because dispose can run while the image
                            // downloads.
                            if (!UmPangleBannerPlatformView._$$Nest$fgetdisposed(owner)) {
                                UmPangleBannerPlatformView._$$Nest$msetupAdView(owner, nativeAD, ready);
                            }
                        } finally {
                            UmPangleBannerPlatformView._$$Nest$mfinishNativeBannerRequest(owner);
                        }
                    });
                } catch (Throwable t) {
                    Log.w("UmPangleBannerPlatformView", "load bitmap failed slot="
                            + UmPangleBannerPlatformView._$$Nest$fgetslotId(owner), t);
                    UmPangleBannerPlatformView._$$Nest$fgetactivity(owner).runOnUiThread(
                            () -> UmPangleBannerPlatformView._$$Nest$mfinishNativeBannerRequest(owner));
                }
            });
        } catch (Throwable t) {
            Log.w("UmPangleBannerPlatformView", "executor rejected load slot="
                    + UmPangleBannerPlatformView._$$Nest$fgetslotId(owner), t);
            UmPangleBannerPlatformView._$$Nest$mfinishNativeBannerRequest(owner);
        }
    }

    @Override
    public void onFailure(UMUnionApi.AdType adType, String errorMsg) {
        UmPangleBannerPlatformView._$$Nest$mlog(owner, "Banner 广告请求失败 slot="
                + UmPangleBannerPlatformView._$$Nest$fgetslotId(owner) + ":" + errorMsg);
        UmPangleBannerPlatformView._$$Nest$mfinishNativeBannerRequest(owner);
    }
}
