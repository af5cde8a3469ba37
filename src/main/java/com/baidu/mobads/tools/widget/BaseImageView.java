/*
 * An image view that builds its background from styled attributes and clips all its drawing,
 * background included, to a rounded rectangle over its padded content area. Corner radii come
 * either from a fixed radius attribute or from a radius rate that onLayout resolves against the
 * content size. onLayout also builds the clip path that draw applies. onMeasure can force an
 * aspect ratio derived from the measured width or height.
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

import com.baidu.mobads.tools.R;

import ads.ui.BackgroundAttrs;
import ads.ui.ShapeFactory;

import java.util.Arrays;

public class BaseImageView extends androidx.appcompat.widget.AppCompatImageView {

    public final float mAspectRatio;
    public final boolean mWidthBased;
    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseImageView,
                defStyleAttr, 0);
        // The background is replaced only when at least one background attribute is set; see
        // setViewBg.
        BackgroundAttrs backgroundAttrs = new BackgroundAttrs(typedArray);
        setViewBg(backgroundAttrs);

        if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_layout_radius)) {
            // One radius fills all eight entries, the x and y radii of each of the four corners.
            Arrays.fill(mCornerRadii, typedArray.getDimensionPixelSize(R.styleable.BaseRelativeLayout_mobads_layout_radius, 0));
        }
        // When the rate attribute is absent, the default -2 is kept, which lies outside the [-1,
        // 1] range that onLayout accepts.
        mRadiusRate = typedArray.getFraction(R.styleable.BaseRelativeLayout_mobads_layout_radius_rate, 1, 1, mRadiusRate);

        typedArray.recycle();
    }

    @Override
    public final void draw(Canvas canvas) {
        if (mClipEnabled) {
            // Clipping before super.draw cuts the background, the image and the foreground alike.
            canvas.clipPath(mClipPath);
        }
        super.draw(canvas);
    }

    public BaseImageView(Context context) {
        super(context);
        mAspectRatio = -1;
        mWidthBased = true;
        initAttributes(context, null, R.attr.mobadsBaseImageViewStyle);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAspectRatio = -1;
        mWidthBased = true;
        initAttributes(context, attrs, R.attr.mobadsBaseImageViewStyle);
    }

    public BaseImageView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        mAspectRatio = -1;
        mWidthBased = true;
        initAttributes(context, attrs, R.attr.mobadsBaseImageViewStyle);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set the image view to a specific aspect ratio
        if (mAspectRatio > 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // Set dimensions to the specific aspect ratio
            if (mWidthBased) {
                // Example: width 300 and ratio 1.5 give height 200; the height-based branch turns
                // height 200 into width 300.
                height = (int) (width / mAspectRatio);
            } else {
                width = (int) (height * mAspectRatio);
            }

            setMeasuredDimension(width, height);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Every drawable is shown fully opaque, and the alpha is set on the drawable object passed
        // in.
        if (null != drawable) drawable.setAlpha(255);
        super.setImageDrawable(drawable);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int width = getWidth();
        final int height = getHeight();

        if (width <= 0 || height <= 0) {
            // Waiting for next layout.
            return;
        }

        boolean enabled = false;
        for (float radius : mCornerRadii) {
            // Because bits are compared, -0f also counts as a set radius.
            if (Float.floatToIntBits(radius) != Float.floatToIntBits(0f)) {
                enabled = true;
                break;
            }
        }

        // Without a fixed radius, clipping needs a rate in [-1, 1]; the default -2 returns here
        // without building a clip path.
        if (!enabled && !(mRadiusRate >= -1f && mRadiusRate <= 1f)) {
            return;
        }

        final float paddingLeft = getPaddingLeft();
        final float paddingTop = getPaddingTop();
        final float contentWidth = getWidth() - paddingLeft - getPaddingRight();
        final float contentHeight = getHeight() - paddingTop - getPaddingBottom();

        // Resolve rate radius firstly.
        final float rateResolved = ShapeFactory.scaleByRate(contentWidth, contentHeight, mRadiusRate);
        if (rateResolved > 0f) {
            Arrays.fill(mCornerRadii, rateResolved);
        }

        // The clip covers only the content area inside the padding.
        mClipRect.set(paddingLeft, paddingTop, paddingLeft + contentWidth, paddingTop + contentHeight);
        mClipPath.reset();
        mClipPath.addRoundRect(mClipRect, mCornerRadii, Path.Direction.CCW);
        // Once set, clipping stays on for every later draw.
        mClipEnabled = true;
    }

    public void setViewBg(BackgroundAttrs backgroundAttrs) {
        if (null == backgroundAttrs) return;

        // With no background attribute set, the current background is left untouched.
        if (TextUtils.isEmpty(backgroundAttrs.shape)
                && null == backgroundAttrs.color
                && 0 == backgroundAttrs.orientation
                && null == backgroundAttrs.startColor
                && null == backgroundAttrs.midColor
                && null == backgroundAttrs.endColor
                && null == backgroundAttrs.radii
                && null == backgroundAttrs.radiusRate
                && 0 == backgroundAttrs.borderWidth
                && null == backgroundAttrs.borderColor) return;

        setBackground(ShapeFactory.createShape(backgroundAttrs));
    }

    public float mRadiusRate = -2.0f;
    /**
     * Eight floats, as Path.addRoundRect expects: the x and y radius for top-left, top-right,
     * bottom-right and bottom-left.
     */
    public final float[] mCornerRadii = new float[8];

    public final Path mClipPath = new Path();
    public final RectF mClipRect = new RectF();
    public boolean mClipEnabled = false;
}
