/*
 * A RelativeLayout that can make one side follow an aspect ratio, clip itself and its children to
 * a rounded rectangle inside its padding, and build its background from styled attributes. The
 * constructors read the attributes, which set the background, a fixed corner radius and a radius
 * rate. onMeasure first records the declared size and margins of each child whose params provide a
 * LayoutInfo. It then measures with either the given specs or those rewritten by applyAspectRatio
 * into measureSpecs. onLayout builds clipPath from the laid-out size, and draw applies it once
 * clipEnabled has been set.
 */
package com.baidu.mobads.tools.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.tools.R;

import ads.ui.BackgroundAttrs;
import ads.ui.ShapeFactory;

import java.util.Arrays;

public class BaseRelativeLayout extends RelativeLayout {

    /**
     * Exactly -1 makes onMeasure pass the specs through unchanged; any other value goes to
     * applyAspectRatio, which only acts on values above 0. The ratio is content width over content
     * height.
     */
    public float aspectRatio = -1.0f; // 默认不干预
    /**
     * Scratch specs that applyAspectRatio writes and onMeasure reads right after; each call
     * overwrites both fields first, so nothing carries over between passes.
     */
    public final RatioLayoutHelper.MeasureSpecs measureSpecs = new RatioLayoutHelper.MeasureSpecs();
    /**
     * Bound to this layout, whose children it walks during onMeasure.
     */
    public final RatioLayoutHelper layoutHelper = new RatioLayoutHelper(this);

    // 圆角
    public final Path clipPath = new Path();
    public final RectF clipRect = new RectF();
    /**
     * Four x/y radius pairs in Path.addRoundRect corner order (top-left, top-right, bottom-right,
     * bottom-left); all zero means no fixed radius.
     */
    public final float[] cornerRadii = new float[8];

    // 按比例设置圆角
    public float radiusRate = -2f;

    public boolean clipEnabled = false; // 延迟启用 clipPath，在布局后设置

    /**
     * Copies the incoming specs into measureSpecs and, when aspectRatio is positive and layout
     * params exist, replaces one of them with an EXACTLY spec derived from the other. Height is
     * derived when its param is 0 or WRAP_CONTENT; only otherwise is width checked. Example: width
     * size 400, horizontal padding 20, vertical padding 10 and ratio 2 give (400 - 20) / 2 + 10 =
     * 200 px, which resolveSize then reconciles with the height spec (AT_MOST caps it, EXACTLY
     * keeps the spec's own size).
     */
    public final void applyAspectRatio(int widthMeasureSpec, int heightMeasureSpec) {
        measureSpecs.widthSpec = widthMeasureSpec;
        measureSpecs.heightSpec = heightMeasureSpec;

        final float aspectRatio = this.aspectRatio;
        final ViewGroup.LayoutParams params = getLayoutParams();
        final int paddingHorizontal = getPaddingLeft() + getPaddingRight();
        final int paddingVertical = getPaddingTop() + getPaddingBottom();
        if (!(aspectRatio <= 0) && params != null) {
            final int oldHeight = params.height;
            final int oldWidth = params.width;
            if (oldHeight == 0 || oldHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Adjust height
                int height = (int) ((MeasureSpec.getSize(measureSpecs.widthSpec) - paddingHorizontal)
                        / aspectRatio + paddingVertical);
                height = resolveSize(height, measureSpecs.heightSpec);
                measureSpecs.heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (oldWidth == 0 || oldWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Adjust width
                int width =
                        (int) ((MeasureSpec.getSize(measureSpecs.heightSpec) - paddingVertical) * aspectRatio
                                + paddingHorizontal);
                // Mirror of the height case: height size 210, vertical padding 10, horizontal
                // padding 20 and ratio 2 give (210 - 10) * 2 + 20 = 420 px before resolveSize.
                width = resolveSize(width, measureSpecs.widthSpec);
                measureSpecs.widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }
    }

    /**
     * Children added without params get 0 x 0 RatioLayoutParams, which provide a LayoutInfo and so
     * take part in the child pass of onMeasure.
     */
    @Override
    public final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new RatioLayoutParams(0, 0);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int w = getWidth();
        int h = getHeight();
        // An empty size leaves any earlier clipPath and clipEnabled as they were.
        if (w <= 0 || h <= 0) {
            return;
        }

        boolean hasRadius = false;
        for (float number : cornerRadii) {
            // A radius counts when its bits are non-zero, so -0.0 also counts as a radius.
            if (Float.floatToIntBits(number) != 0) {
                hasRadius = true;
                break;
            }
        }

        // A radiusRate outside [-1, 1], such as the default -2, means no rate; with neither a
        // radius nor a rate the clip is not touched.
        boolean hasRate = radiusRate >= -1 && radiusRate <= 1;
        if (!hasRadius && !hasRate) return;

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float clipWidth = getWidth() - left - getPaddingRight();
        float clipHeight = getHeight() - top - getPaddingBottom();
        // The rate is applied to the content box inside the padding; only a positive result is
        // used, and once written the filled radii remain for later layouts.
        float radiusByRate = ShapeFactory.scaleByRate(clipWidth, clipHeight, radiusRate);
        if (radiusByRate > 0) {
            // 按比例得到的半径优先于指定的半径
            Arrays.fill(cornerRadii, radiusByRate);
        }

        // The content area in view coordinates: 300 x 200 with 10 px padding on each side gives
        // (10, 10, 290, 190).
        clipRect.set(left, top, clipWidth + left, clipHeight + top);
        // The path is reused, so without the reset each layout would add another rounded rectangle
        // to it.
        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CCW);
        clipEnabled = true;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final ViewGroup.LayoutParams params = getLayoutParams();
        // Makes this layout's own RatioLayoutParams create its LayoutInfo before measuring.
        if (params instanceof RatioLayoutParams) {
            ((RatioLayoutParams) params).getLayoutInfo();
        }

        // 在父类测量之前，按子视图的布局信息调整其宽高并记录边距
        if (layoutHelper.viewGroup != null) {
            ViewGroup host = layoutHelper.viewGroup;
            int childCount = host.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = host.getChildAt(i);
                ViewGroup.LayoutParams childParams = child.getLayoutParams();
                if (childParams instanceof RatioLayoutHelper.LayoutInfoProvider) {
                    RatioLayoutHelper.LayoutInfo layoutInfo =
                            ((RatioLayoutHelper.LayoutInfoProvider) childParams).getLayoutInfo();
                    if (layoutInfo != null) {
                        RatioLayoutHelper.ExtraMarginLayoutParams marginParams = layoutInfo.marginParams;
                        // Records the child's declared width and height in its LayoutInfo before
                        // any adjustment.
                        int width = marginParams.width = childParams.width;
                        int height = marginParams.height = childParams.height;
                        // No child declares an aspect ratio (it is 0), so neither size is derived
                        // from the other and the declared sizes stand.
                        float childRatio = 0.0F;
                        boolean adjustWidth = childRatio > 0 && (marginParams.heightDerived || width == 0);
                        boolean adjustHeight = childRatio > 0 && (marginParams.widthDerived || height == 0);
                        if (adjustWidth) {
                            childParams.width = Math.round(childParams.height * childRatio);
                            layoutInfo.marginParams.heightDerived = true;
                        }
                        if (adjustHeight) {
                            childParams.height = Math.round(childParams.width / childRatio);
                            layoutInfo.marginParams.widthDerived = true;
                        }
                        // RatioLayoutParams extends RelativeLayout.LayoutParams, a
                        // MarginLayoutParams, so for such children the margins, start and end
                        // included, are copied on every pass.
                        if (childParams instanceof ViewGroup.MarginLayoutParams) {
                            layoutInfo.copyMargins(child, (ViewGroup.MarginLayoutParams) childParams);
                        }
                    }
                }
            }
        }

        // Only exactly -1 takes the plain path; 0 or other negative values still go through
        // applyAspectRatio, which leaves the specs unchanged for them.
        if (aspectRatio == -1.0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            applyAspectRatio(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(measureSpecs.widthSpec, measureSpecs.heightSpec);
        }

        // 子视图需要时再测量一次
        if (layoutHelper.measureLayoutChildren()) {
            // The second pass makes the same choice again, and applyAspectRatio rebuilds
            // measureSpecs from the original arguments.
            if (aspectRatio == -1.0f) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                applyAspectRatio(widthMeasureSpec, heightMeasureSpec);
                super.onMeasure(measureSpecs.widthSpec, measureSpecs.heightSpec);
            }
            return;
        }
    }

    /**
     * Last accepted background description; null until setViewBg receives one with at least one
     * field set.
     */
    public BackgroundAttrs viewBgInfo;

    /**
     * Returns early on null or when every listed field is empty, null or 0, keeping the current
     * background and viewBgInfo. Otherwise it stores the attributes and replaces the background
     * with the drawable ShapeFactory builds.
     */
    public void setViewBg(BackgroundAttrs viewBgInfo) {
        if (viewBgInfo == null) {
            return;
        }
        if (
                TextUtils.isEmpty(viewBgInfo.shape)
                        && viewBgInfo.color == null
                        && viewBgInfo.orientation == 0
                        && viewBgInfo.startColor == null &&
                        viewBgInfo.midColor == null &&
                        viewBgInfo.endColor == null &&
                        viewBgInfo.radii == null &&
                        viewBgInfo.radiusRate == null &&
                        viewBgInfo.borderWidth == 0
                        && viewBgInfo.borderColor == null
        ) {
            return;
        }

        this.viewBgInfo = viewBgInfo;
        Drawable shape = ShapeFactory.createShape(viewBgInfo);
        setBackground(shape);
    }

    public BaseRelativeLayout(Context context) {
        super(context);
        initAttributes(context, null, R.attr.mobadsBaseRelativeLayoutStyle);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, R.attr.mobadsBaseRelativeLayoutStyle);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor reads attributes with mobadsBaseRelativeLayoutStyle as the default
        // style attribute, whatever defStyleAttr this one receives.
        initAttributes(context, attrs, R.attr.mobadsBaseRelativeLayoutStyle);
    }

    /**
     * Reads the BaseRelativeLayout styleable set with no default style resource, then applies the
     * background, the fixed radius and the radius rate in that order before recycling the array.
     */
    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(
                attrs,
                R.styleable.BaseRelativeLayout,
                defStyleAttr,
                0
        );
        // Else a group without a background skips draw, and with it the clip.
        setWillNotDraw(false);
        BackgroundAttrs bgAttrs = new BackgroundAttrs(array);
        setViewBg(bgAttrs);

        if (array.hasValue(R.styleable.BaseRelativeLayout_mobads_layout_radius)) {
            // One dimension fills all eight values, so every corner gets the same circular radius.
            int radius = array.getDimensionPixelSize(R.styleable.BaseRelativeLayout_mobads_layout_radius, 0);
            Arrays.fill(cornerRadii, radius);
        }
        // With base and pbase both 1, "50%" and "50%p" both read as 0.5. When the attribute is
        // absent, the current value (-2 by default) is kept, which onLayout treats as no rate.
        radiusRate = array.getFraction(
                R.styleable.BaseRelativeLayout_mobads_layout_radius_rate,
                1,
                1,
                radiusRate
        );
        array.recycle();
    }

    public BackgroundAttrs getViewBgInfo() {
        return viewBgInfo;
    }

    // ======================================

    @Override
    public final void draw(Canvas canvas) {
        // Only onLayout sets this flag and this class never clears it, so nothing is clipped
        // before the first non-empty layout. Clipping before super.draw clips the background and
        // the children.
        if (clipEnabled) {
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
    }

    // 布局宽高
    public static final class RatioLayoutParams extends LayoutParams implements RatioLayoutHelper.LayoutInfoProvider {
        public RatioLayoutHelper.LayoutInfo layoutInfo;

        public RatioLayoutParams(int width, int height) {
            super(width, height);
        }

        @Override
        public final RatioLayoutHelper.LayoutInfo getLayoutInfo() {
            if (layoutInfo == null) {
                layoutInfo = new RatioLayoutHelper.LayoutInfo();
            }
            return layoutInfo;
        }

        @Override
        public final void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            RatioLayoutHelper.loadDimensions(this, a, widthAttr, heightAttr);
        }
    }
}
