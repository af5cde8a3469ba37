package com.quatatix.sdk.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.ExpressResponse;

/**
 * Render callbacks for the single bound response. On success, the rendered view is attached to the
 * root.
 */
class BaiduExpressFeedPlatformView$3 implements ExpressResponse.ExpressInteractionListener {
    final BaiduExpressFeedPlatformView this$0;
    final ExpressResponse val$ad;

    BaiduExpressFeedPlatformView$3(final BaiduExpressFeedPlatformView this$0, final ExpressResponse val$ad) {
        super();
        this.this$0 = this$0;
        this.val$ad = val$ad;
    }

    @Override
    public void onAdExposed() {
    }

    @Override
    public void onAdRenderSuccess(final View view, final float n, final float n2) {
        BaiduExpressFeedPlatformView._$$Nest$fgetactivity(this.this$0).runOnUiThread(() -> {
            // Skips attaching if the view was disposed before the render result reached the UI
            // thread.
            if (BaiduExpressFeedPlatformView._$$Nest$fgetdisposed(this.this$0)) {
                return;
            }
            else {
                final View expressAdView = this.val$ad.getExpressAdView();
                if (expressAdView == null) {
                    BaiduExpressFeedPlatformView._$$Nest$fgetloadingView(this.this$0).setVisibility(View.GONE);
                    return;
                }
                else {
                    // The ad view is detached from any previous parent, because addView throws
                    // IllegalStateException for a child that already has a parent.
                    if (expressAdView.getParent() instanceof ViewGroup) {
                        ((ViewGroup)expressAdView.getParent()).removeView(expressAdView);
                    }
                    // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. The ad fills a fixed frame's
                    // height; otherwise it keeps its own height.
                    final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1,
                            (BaiduExpressFeedPlatformView._$$Nest$fgetfixedContainerHeightPx(this.this$0) > 0) ? -1 : -2);
                    // 41 matches VERTICAL_VIDEO_STYLE. The width becomes 75% of the screen,
                    // truncated (1080 px gives 810 px), and gravity 1 centers it horizontally.
                    if (this.val$ad.getStyleType() == 41) {
                        layoutParams.width = (int)(BaiduExpressFeedPlatformView._$$Nest$fgetactivity(this.this$0)
                                .getResources().getDisplayMetrics().widthPixels * 0.75f);
                        layoutParams.gravity = 1;
                    }
                    BaiduExpressFeedPlatformView._$$Nest$fgetrootView(this.this$0).addView(expressAdView, layoutParams);
                    BaiduExpressFeedPlatformView._$$Nest$fgetloadingView(this.this$0).setVisibility(View.GONE);
                    return;
                }
            }
        });
    }

    @Override
    public void onAdUnionClick() {
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdRenderFail(final View view, final String s, final int i) {
        Log.w("BaiduExpressFeedPV", "onAdRenderFail " + s + " " + i);
        // A render failure hides the spinner and leaves the frame empty.
        BaiduExpressFeedPlatformView._$$Nest$fgetactivity(this.this$0).runOnUiThread(
                () -> BaiduExpressFeedPlatformView._$$Nest$fgetloadingView(this.this$0).setVisibility(View.GONE));
    }
}
