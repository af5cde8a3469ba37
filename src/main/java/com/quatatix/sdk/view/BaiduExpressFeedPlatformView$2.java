package com.quatatix.sdk.view;

import android.util.Log;
import android.view.View;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;

import java.util.List;

/**
 * Feed load callbacks. Every branch touches views only on the UI thread.
 */
class BaiduExpressFeedPlatformView$2 implements BaiduNativeManager.ExpressAdListener {
    final BaiduExpressFeedPlatformView this$0;

    BaiduExpressFeedPlatformView$2(final BaiduExpressFeedPlatformView this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void onNativeLoad(final List<ExpressResponse> list) {
        BaiduExpressFeedPlatformView._$$Nest$fgetactivity(this.this$0).runOnUiThread(() -> {
            // disposed is read on the UI thread. A result arriving after dispose is destroyed; it,
            // or an empty or null list, hides the spinner.
            if (BaiduExpressFeedPlatformView._$$Nest$fgetdisposed(this.this$0) || list == null || list.isEmpty()) {
                BaiduExpressFeedPlatformView._$$Nest$fgetloadingView(this.this$0).setVisibility(View.GONE);
                if (list != null) {
                    for (ExpressResponse response : list) {
                        try {
                            response.destroy();
                        } catch (Throwable t) {}
                    }
                }
                return;
            }
            // Only the first response is bound. Extra responses from index 1 are destroyed, and a
            // failure on one does not stop the others.
            for (int i = 1; i < list.size(); ++i) {
                try {
                    list.get(i).destroy();
                } catch (Throwable t) {}
            }
            BaiduExpressFeedPlatformView._$$Nest$mbindOneResponse(this.this$0, list.get(0));
        });
    }

    @Override
    public void onVideoDownloadSuccess() {
    }

    @Override
    public void onVideoDownloadFailed() {
    }

    @Override
    public void onNativeFail(final int i, final String s, final ExpressResponse expressResponse) {
        Log.d("BaiduExpressFeedPV", "onNativeFail " + i + " " + s);
        // A failure or an empty fill hides the spinner and leaves the frame empty; there is no
        // retry.
        BaiduExpressFeedPlatformView._$$Nest$fgetactivity(this.this$0).runOnUiThread(
                () -> BaiduExpressFeedPlatformView._$$Nest$fgetloadingView(this.this$0).setVisibility(View.GONE));
    }

    @Override
    public void onLpClosed() {
    }

    @Override
    public void onNoAd(final int i, final String s, final ExpressResponse expressResponse) {
        Log.d("BaiduExpressFeedPV", "onNoAd " + i + " " + s);
        BaiduExpressFeedPlatformView._$$Nest$fgetactivity(this.this$0).runOnUiThread(
                () -> BaiduExpressFeedPlatformView._$$Nest$fgetloadingView(this.this$0).setVisibility(View.GONE));
    }
}
