package com.umeng.sdk.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dorlavex.app.R;

import com.umeng.sdk.utils.UmUtils;
import com.umeng.union.UMNativeAD;
import com.umeng.union.widget.UMNativeLayout;
import com.umeng.union.widget.UMVideoView;

import io.flutter.plugin.platform.PlatformView;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

/**
 * 原生广告 Banner 容器，大部分方法实现位于原生层。
 */
public class UmPangleBannerPlatformView implements PlatformView {
    /**
     * Keys read from the creation params map built by the factory.
     */
    public static final String PARAM_CODE_ID = "codeId";
    public static final String PARAM_SLOT_ID = "slotId";
    public static final String PARAM_HEIGHT = "height";

    private static final String TAG = "UmPangleBannerPlatformView";
    /**
     * Static, so shared by every banner instance rather than per view.
     */
    private static final Object LOAD_QUEUE_LOCK = null;
    private static final LinkedList<UmPangleBannerPlatformView> waitingInstances = null;
    private static UmPangleBannerPlatformView loadingInstance;

    private final Activity activity;
    private final View rootView;
    private final UMNativeLayout nativeLayout;
    private final ImageView imageView;
    private final UMVideoView videoView;
    /**
     * One background thread per view; the load callback runs the image download on it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final String slotId;
    /**
     * 0 when the height param is missing, non-positive or unparsable.
     */
    private final int fixedHeightPx;

    private UMNativeAD nativeAd;
    /**
     * Checked by the listeners before touching views, because a load can finish after dispose.
     */
    private boolean disposed;

    static {
        // 注册原生方法实现，并由原生层完成静态字段初始化
        DtcLoader.registerNativesForClass(10, UmPangleBannerPlatformView.class);
        Hidden0.special_clinit_10_90(UmPangleBannerPlatformView.class);
    }

    /**
     * Static accessors through which the listener classes reach this view's private fields and
     * methods.
     */
    static native Activity _$$Nest$fgetactivity(UmPangleBannerPlatformView view);

    static native boolean _$$Nest$fgetdisposed(UmPangleBannerPlatformView view);

    static native ExecutorService _$$Nest$fgetexecutor(UmPangleBannerPlatformView view);

    static native String _$$Nest$fgetslotId(UmPangleBannerPlatformView view);

    static native void _$$Nest$fputnativeAd(UmPangleBannerPlatformView view, UMNativeAD ad);

    static native void _$$Nest$mbindAdListeners(UmPangleBannerPlatformView view, UMNativeAD ad);

    static native void _$$Nest$mfinishNativeBannerRequest(UmPangleBannerPlatformView view);

    static native void _$$Nest$mlog(UmPangleBannerPlatformView view, String message);

    static native void _$$Nest$msetupAdView(UmPangleBannerPlatformView view, UMNativeAD ad, Bitmap bitmap);

    public UmPangleBannerPlatformView(Activity activity, Map<String, Object> params) {
        this.activity = activity;
        String codeId = UmUtils.getStringParam(params, PARAM_CODE_ID, "");
        String slot = UmUtils.getStringParam(params, PARAM_SLOT_ID, "");
        // codeId wins when non-empty; otherwise slotId is used, which may itself be empty.
        this.slotId = TextUtils.isEmpty(codeId) ? slot : codeId;
        // For example, height 60 at density 3.0 gives 180 px.
        fixedHeightPx = UmUtils.logicalHeightToPx(activity, UmUtils.getHeightParam(params, PARAM_HEIGHT));
        // Inflated with no parent, so the root tag's layout params are not applied until the view
        // is attached.
        rootView = LayoutInflater.from(activity).inflate(R.layout.pangle_native_banner_view,
                null, false);
        // nativeLayout is dereferenced below, so a layout without R.id.native_ad makes
        // construction throw NullPointerException.
        nativeLayout = rootView.findViewById(R.id.native_ad);
        imageView = rootView.findViewById(R.id.image);
        videoView = rootView.findViewById(R.id.video);
        // Padding is cleared on the root and the ad layout so neither insets the ad.
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).setPadding(0, 0, 0, 0);
        }
        nativeLayout.setPadding(0, 0, 0, 0);
        enableClippingChain(rootView);
    }

    private static native void tuneEmbeddedSurfaceViews(View view);

    private static native void enableClippingChain(View view);

    @Override
    public native View getView();

    @Override
    public native void dispose();

    private native void enqueueNativeBannerLoad();

    private native void startNativeBannerRequestLocked();

    private native void finishNativeBannerRequest();

    private native void startNextWaitingInstanceLocked();

    private native void log(String message);

    private native void setupAdView(UMNativeAD display, Bitmap bitmap);

    private native void bindAdListeners(UMNativeAD display);

    private native void _lambda$setupAdView$0();
}
