// Stand-in for the Umeng Union SDK's native ad: an image ad with no image to fetch; bindView
// puts its title and content, on a solid shape that stands for its image, into the layout given,
// then reports the exposure on the main looper and the clicks on the click views.
package com.umeng.union;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.umeng.union.api.UMUnionApi;
import com.umeng.union.widget.UMNativeLayout;
import com.umeng.union.widget.UMVideoView;

import java.util.List;

public final class UMNativeAD {
    private final String slotId;
    private UMUnionApi.AdEventListener eventListener;

    UMNativeAD(String slotId) {
        this.slotId = slotId;
    }

    public boolean isVideo() {
        return false;
    }

    /** Empty: the image is drawn by bindView, so nothing is fetched. */
    public String getImageUrl() {
        return "";
    }

    /** Null: the stand-in's ads are never videos. */
    public UMUnionApi.VideoPlayer getVideoPlayer() {
        return null;
    }

    public void setAdEventListener(UMUnionApi.AdEventListener listener) {
        eventListener = listener;
    }

    /** Never called back: the stand-in's ads are never videos. */
    public void setVideoListener(UMUnionApi.VideoListener listener) {
    }

    /** Binds nothing: the stand-in's ads are never videos. */
    public void bindVideoView(UMVideoView videoView) {
    }

    public String getTitle() {
        return "Ad";
    }

    public String getContent() {
        return "Slot " + slotId;
    }

    public void bindView(Context context, UMNativeLayout layout, List<View> clickViews) {
        layout.addView(StandIn.placeholder(context, getTitle() + "\n" + getContent()),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> {
                    if (eventListener != null) {
                        eventListener.onClicked(v);
                    }
                });
            }
        }
        StandIn.post(() -> {
            if (eventListener != null) {
                eventListener.onExposed();
            }
        });
    }
}
