// Stand-in for the Umeng Union SDK's video view: a plain FrameLayout (the stand-in plays no video).
package com.umeng.union.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UMVideoView extends FrameLayout {
    public UMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
