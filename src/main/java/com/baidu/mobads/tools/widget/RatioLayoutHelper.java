/*
 * Support types for layouts that track child sizes: each child's params expose a LayoutInfo
 * through LayoutInfoProvider, and its ExtraMarginLayoutParams holds the declared size, margins and
 * flags for a derived side. The helper keeps the ViewGroup whose children it checks after
 * measuring. loadDimensions reads width and height from attributes with 0 as the default.
 * MeasureSpecs carries the adjusted specs from applyAspectRatio to onMeasure in
 * BaseRelativeLayout.
 */
package com.baidu.mobads.tools.widget;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import ads.ui.ScreenUtil;

import java.util.Locale;

/**
 * Support宽高比的布局Helper
 */
public final class RatioLayoutHelper {

    // ======================================================================

    /**
     * 适配LayoutParams的接口
     */
    public interface LayoutInfoProvider {
        LayoutInfo getLayoutInfo();
    }

    /**
     * 拓展LayoutParams基础属性的字段
     */
    public static final class LayoutInfo {
        public final ExtraMarginLayoutParams marginParams;

        public LayoutInfo() {
            marginParams = new ExtraMarginLayoutParams();
        }

        /**
         * Copies the four plain margins and the relative start and end margins from the child's
         * params into marginParams.
         */
        public final void copyMargins(View view, ViewGroup.MarginLayoutParams original) {
            this.marginParams.leftMargin = original.leftMargin;
            this.marginParams.topMargin = original.topMargin;
            this.marginParams.rightMargin = original.rightMargin;
            this.marginParams.bottomMargin = original.bottomMargin;
            this.marginParams.setMarginStart(original.getMarginStart());
            this.marginParams.setMarginEnd(original.getMarginEnd());
            ScreenUtil.getScreenRect(view.getContext()).width();
            ScreenUtil.getScreenRect(view.getContext()).height();
        }

        @Override
        public final String toString() {
            return String.format(Locale.getDefault(),
                    "JsonLayoutInfo size:[w: %f, h %f], margins:[%f, %f,  %f, %f, %f, %f], aspect:[%f]",
                    -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f, 0f);
        }
    }

    public static final class ExtraMarginLayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * BaseRelativeLayout.onMeasure sets heightDerived after computing width from height, and
         * widthDerived after computing height from width; once set, each flag makes that side be
         * recomputed on later passes.
         */
        public boolean widthDerived;
        public boolean heightDerived;

        public ExtraMarginLayoutParams() {
            super(0, 0);
        }
    }

    // ======================================================================

    /**
     * 需要支持的ViewGroup
     */
    public ViewGroup viewGroup;

    public RatioLayoutHelper(ViewGroup viewGroup) {
        // A null group leaves viewGroup null, and measureLayoutChildren then returns false at
        // once.
        if (viewGroup != null) {
            this.viewGroup = viewGroup;
        }
    }

    /**
     * 从TypedArray读取宽高并赋给布局参数params
     */
    public static void loadDimensions(ViewGroup.LayoutParams params, TypedArray typedArray, int widthAttr, int heightAttr) {
        // getLayoutDimension keeps MATCH_PARENT and WRAP_CONTENT as their negative constants and
        // returns 0 when the attribute is missing.
        params.width = typedArray.getLayoutDimension(widthAttr, 0);
        params.height = typedArray.getLayoutDimension(heightAttr, 0);
    }

    /**
     * Holder for the result of a measurement pass
     */
    public static final class MeasureSpecs {
        public int widthSpec;
        public int heightSpec;
    }

    /**
     * 检查子视图的测量结果
     *
     * @return 是否需要重新measure
     */
    public final boolean measureLayoutChildren() {
        if (viewGroup == null) {
            return false;
        }

        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            ViewGroup.LayoutParams rawParams = child.getLayoutParams();
            // Only children whose params provide a non-null LayoutInfo are inspected; the rest are
            // skipped.
            if (!(rawParams instanceof RatioLayoutHelper.LayoutInfoProvider)) {
                continue;
            }

            RatioLayoutHelper.LayoutInfo layoutInfo = ((RatioLayoutHelper.LayoutInfoProvider) rawParams).getLayoutInfo();
            if (layoutInfo == null) {
                continue;
            }

            child.getMeasuredWidthAndState();
            child.getMeasuredHeightAndState();
        }
        return false;
    }
}
