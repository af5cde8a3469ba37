package com.quatatix.sdk.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

/** 百度信息流 PlatformView;加载、绑定与释放逻辑在本地库中实现。 */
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

    static {
        DtcLoader.registerNativesForClass(6, BaiduExpressFeedPlatformView.class);
        Hidden0.special_clinit_6_170(BaiduExpressFeedPlatformView.class);
    }

    /**
     * These static accessors let the listener classes in this package read the view's fields and
     * call its private methods.
     */
    static native Activity _$$Nest$fgetactivity(BaiduExpressFeedPlatformView view);

    static native boolean _$$Nest$fgetdisposed(BaiduExpressFeedPlatformView view);

    static native int _$$Nest$fgetfixedContainerHeightPx(BaiduExpressFeedPlatformView view);

    static native ProgressBar _$$Nest$fgetloadingView(BaiduExpressFeedPlatformView view);

    static native FrameLayout _$$Nest$fgetrootView(BaiduExpressFeedPlatformView view);

    static native void _$$Nest$mbindOneResponse(BaiduExpressFeedPlatformView view, ExpressResponse response);

    static native void _$$Nest$mstartLoadFeed(BaiduExpressFeedPlatformView view);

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
    }

    private native void bindOneResponse(ExpressResponse expressResponse);

    private native void destroyBound();

    private native void startLoadFeed();

    @Override
    public native void dispose();

    @Override
    public native View getView();

    private native void _lambda$bindOneResponse$0();

    private native void _lambda$bindOneResponse$1(ExpressResponse expressResponse);

    private native void _lambda$dispose$2();
}
