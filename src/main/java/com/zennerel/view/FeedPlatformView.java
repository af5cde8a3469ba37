/*
 * Flutter platform view for feed ads that currently always delegates to an empty placeholder,
 * whatever the channel. The nested Factory still parses creation args and resolves the Activity
 * like the other ad views, so its create signature matches theirs.
 */
package com.zennerel.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/** 信息流广告视图：当前所有渠道均使用空白占位视图。 */
public final class FeedPlatformView implements PlatformView {
    public static final String VIEW_TYPE = "merge_pangle_feed";

    private final PlatformView delegate;

    @Override
    public View getView() {
        return delegate.getView();
    }

    @Override
    public void dispose() {
        delegate.dispose();
    }

    FeedPlatformView(Activity activity, Context context, Map<String, Object> params) {
        // The activity and params are accepted but not used; only the context reaches the
        // placeholder.
        delegate = new EmptyMergeAdPlatformView(context);
    }

    public static final class Factory extends PlatformViewFactory {
        public Factory() {
            super(StandardMessageCodec.INSTANCE);
        }

        @Override
        @SuppressWarnings("unchecked")
        public PlatformView create(Context context, int viewId, Object args) {
            return new FeedPlatformView(CreationParamsParser.activityOf(context), context, CreationParamsParser.parse(args));
        }
    }
}
