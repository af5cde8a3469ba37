/*
 * Blank placeholder platform view: a full-size FrameLayout with no children, used where a channel
 * shows no ad.
 */
package com.zennerel.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import io.flutter.plugin.platform.PlatformView;

/** 空白广告视图占位：不展示任何内容。 */
final class EmptyMergeAdPlatformView implements PlatformView {

    private final FrameLayout root;

    EmptyMergeAdPlatformView(Context context) {
        root = new FrameLayout(context);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void dispose() {
        // Clears any children added to the frame; the frame itself is returned unchanged by
        // getView.
        root.removeAllViews();
    }
}
