// Stand-in for the Umeng Union SDK's native ad container: a plain FrameLayout.
package com.umeng.union.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UMNativeLayout extends FrameLayout {
    public UMNativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
