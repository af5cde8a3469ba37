package com.quatatix.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.quatatix.sdk.config.BaiduAdSdkManager;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/** 百度信息流 PlatformView;SDK 就绪后加载一条模板广告并绑定到根视图。 */
public final class BaiduExpressFeedPlatformView implements PlatformView {

    private static final String TAG = "BaiduExpressFeedPV";

    /** 百度样式类型:该样式下广告视图宽度为屏宽的 75%。 */
    private static final int VERTICAL_VIDEO_STYLE = 41;

    private final Activity activity;
    private final String placeId;
    /** > 0:固定外框高度(与 Flutter 传入一致),广告在内部填满;= 0:按百度模板自适应高度 */
    private final int fixedContainerHeightPx;

    private final FrameLayout rootView;
    private final ProgressBar loadingView;

    private BaiduNativeManager nativeManager;
    private ExpressResponse boundResponse;
    private boolean disposed;

    /**
     * These static accessors let the listener classes in this package read the view's fields and
     * call its private methods.
     */
    static Activity _$$Nest$fgetactivity(BaiduExpressFeedPlatformView view) {
        return view.activity;
    }

    static boolean _$$Nest$fgetdisposed(BaiduExpressFeedPlatformView view) {
        return view.disposed;
    }

    static int _$$Nest$fgetfixedContainerHeightPx(BaiduExpressFeedPlatformView view) {
        return view.fixedContainerHeightPx;
    }

    static ProgressBar _$$Nest$fgetloadingView(BaiduExpressFeedPlatformView view) {
        return view.loadingView;
    }

    static FrameLayout _$$Nest$fgetrootView(BaiduExpressFeedPlatformView view) {
        return view.rootView;
    }

    static void _$$Nest$mbindOneResponse(BaiduExpressFeedPlatformView view, ExpressResponse response) {
        view.bindOneResponse(response);
    }

    static void _$$Nest$mstartLoadFeed(BaiduExpressFeedPlatformView view) {
        view.startLoadFeed();
    }

    /**
     * Without "codeId" or "slotId" in creationParams, the literal "YOUR_BAIDU_PLACE_ID" becomes
     * the placeId.
     */
    public BaiduExpressFeedPlatformView(
            Activity activity,
            Map<String, Object> creationParams) {
        this(activity, creationParams, "YOUR_BAIDU_PLACE_ID");
    }

    public BaiduExpressFeedPlatformView(
            Activity activity,
            Map<String, Object> creationParams,
            String fallbackSlotId) {
        this.activity = activity;
        this.placeId = BaiduAdCreationParams.placeId(creationParams, fallbackSlotId);
        this.fixedContainerHeightPx = BaiduAdCreationParams.fixedHeightPx(activity, creationParams);

        // The root view is full width. It uses a fixed height when one was given; otherwise it
        // wraps its content, so the Baidu template decides the height. Clipping keeps the ad
        // inside a fixed frame.
        rootView = new FrameLayout(activity);
        int h = fixedContainerHeightPx > 0 ? fixedContainerHeightPx : ViewGroup.LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, h));
        rootView.setClipChildren(true);
        rootView.setClipToPadding(true);

        // The centered spinner stays visible until the ad renders or a load or render step fails;
        // the listener callbacks hide it.
        loadingView = new ProgressBar(activity);
        FrameLayout.LayoutParams pbLp =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        pbLp.gravity = android.view.Gravity.CENTER;
        rootView.addView(loadingView, pbLp);

        // 等待 SDK 就绪后再开始拉取信息流
        BaiduAdSdkManager.ensureReady(activity, new BaiduExpressFeedPlatformView$1(this, activity));
    }

    /**
     * Runs on the UI thread. Replaces any earlier ad; $3 attaches the rendered view.
     */
    private void bindOneResponse(ExpressResponse expressResponse) {
        destroyBound();
        boundResponse = expressResponse;
        expressResponse.setInteractionListener(new BaiduExpressFeedPlatformView$3(this, expressResponse));
        expressResponse.render();
    }

    private void destroyBound() {
        if (boundResponse == null) {
            return;
        }
        View adView = boundResponse.getExpressAdView();
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        try {
            boundResponse.destroy();
        } catch (Throwable t) {
            Log.w(TAG, "destroy express ad", t);
        }
        boundResponse = null;
    }

    private void startLoadFeed() {
        // The ready callback can arrive after dispose or after the activity began finishing.
        if (disposed || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(placeId)) {
            Log.w(TAG, "广告位为空,跳过信息流");
            loadingView.setVisibility(View.GONE);
            return;
        }
        destroyBound();
        loadingView.setVisibility(View.VISIBLE);
        nativeManager = new BaiduNativeManager(activity, placeId);
        nativeManager.loadExpressAd(new RequestParameters.Builder().build(), new BaiduExpressFeedPlatformView$2(this));
    }

    @Override
    public void dispose() {
        disposed = true;
        // dispose may be called off the UI thread, so teardown is posted. Async callbacks check
        // the disposed flag set above.
        activity.runOnUiThread(() -> {
            destroyBound();
            nativeManager = null;
            rootView.removeAllViews();
        });
    }

    @Override
    public View getView() {
        return rootView;
    }
}
