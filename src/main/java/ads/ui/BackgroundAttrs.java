/*
 * Reads background styling attributes from a styled attribute array into public fields, which
 * ShapeFactory.createShape turns into a drawable. Each attribute is read only when the array has a
 * value for it. Unset colors and the radius rate therefore stay null, so a consumer can tell
 * "absent" from zero. Corner radii become an eight-entry array of x/y pairs: a uniform radius
 * fills every entry first, then each per-corner attribute overwrites its own pair. If reading
 * throws, the exception is printed and the fields keep whatever was read before it.
 */
package ads.ui;

import android.content.res.TypedArray;

import com.baidu.mobads.tools.R;

import java.util.Arrays;

public final class BackgroundAttrs {
    /**
     * Null when unset; createShape then uses color 0 for the stroke.
     */
    public Integer borderColor = null;
    /**
     * Stroke width in pixels; createShape adds a stroke only when this is above zero.
     */
    public int borderWidth = 0;
    public Integer color = null;
    public Integer endColor = null;
    /**
     * 0 when unset. createShape maps 1 to 4 to gradient directions and treats any other value as a
     * solid fill.
     */
    public int orientation = 0;
    /**
     * Null when no radius attribute is present. Otherwise holds eight floats as x/y pairs:
     * left-top at 0 and 1, right-top at 2 and 3, right-bottom at 4 and 5, left-bottom at 6 and 7.
     */
    public float[] radii = null;
    /**
     * Null when unset; createShape substitutes -2 in that case.
     */
    public Float radiusRate = null;
    public Integer startColor = null;
    public Integer midColor = null;
    /**
     * Null or empty selects "round_rect" in createShape; only "round_rect" and "oval" yield a
     * drawable.
     */
    public String shape;

    public BackgroundAttrs(TypedArray typedArray) {
        try {
            // An empty array skips every read, so all fields keep their defaults.
            if (typedArray.length() > 0) {
                if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_bg_color)) {
                    this.color = Integer.valueOf(typedArray.getColor(R.styleable.BaseRelativeLayout_mobads_bg_color, 0));
                }
                if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_bg_shape)) {
                    this.shape = typedArray.getString(R.styleable.BaseRelativeLayout_mobads_bg_shape);
                }
                if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_bg_orientation)) {
                    this.orientation = typedArray.getInt(R.styleable.BaseRelativeLayout_mobads_bg_orientation, 0);
                }
                if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_bg_start_color)) {
                    this.startColor = Integer.valueOf(typedArray.getColor(R.styleable.BaseRelativeLayout_mobads_bg_start_color, 0));
                }
                if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_bg_mid_color)) {
                    this.midColor = Integer.valueOf(typedArray.getColor(R.styleable.BaseRelativeLayout_mobads_bg_mid_color, 0));
                }
                if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_bg_end_color)) {
                    this.endColor = Integer.valueOf(typedArray.getColor(R.styleable.BaseRelativeLayout_mobads_bg_end_color, 0));
                }
                // The uniform radius is read before the corner attributes so that they override
                // it. For example, radius 8px with radius_lt 16px gives [16,16,8,8,8,8,8,8].
                if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_bg_radius)) {
                    this.radii = new float[8];
                    Arrays.fill(this.radii, typedArray.getDimensionPixelSize(R.styleable.BaseRelativeLayout_mobads_bg_radius, 0));
                }
                if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_bg_radius_lt)) {
                    // An existing array is reused so a corner override keeps the uniform radius on
                    // the other corners. If only corner attributes are set, the unset corners stay
                    // 0.
                    this.radii = this.radii != null ? this.radii : new float[8];
                    this.radii[1] = typedArray.getDimensionPixelSize(R.styleable.BaseRelativeLayout_mobads_bg_radius_lt, 0);
                    this.radii[0] = typedArray.getDimensionPixelSize(R.styleable.BaseRelativeLayout_mobads_bg_radius_lt, 0);
                }
                if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_bg_radius_rt)) {
                    this.radii = this.radii != null ? this.radii : new float[8];
                    this.radii[3] = typedArray.getDimensionPixelSize(R.styleable.BaseRelativeLayout_mobads_bg_radius_rt, 0);
                    this.radii[2] = typedArray.getDimensionPixelSize(R.styleable.BaseRelativeLayout_mobads_bg_radius_rt, 0);
                }
                if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_bg_radius_rb)) {
                    this.radii = this.radii != null ? this.radii : new float[8];
                    this.radii[5] = typedArray.getDimensionPixelSize(R.styleable.BaseRelativeLayout_mobads_bg_radius_rb, 0);
                    this.radii[4] = typedArray.getDimensionPixelSize(R.styleable.BaseRelativeLayout_mobads_bg_radius_rb, 0);
                }
                if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_bg_radius_lb)) {
                    this.radii = this.radii != null ? this.radii : new float[8];
                    this.radii[7] = typedArray.getDimensionPixelSize(R.styleable.BaseRelativeLayout_mobads_bg_radius_lb, 0);
                    this.radii[6] = typedArray.getDimensionPixelSize(R.styleable.BaseRelativeLayout_mobads_bg_radius_lb, 0);
                }
                if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_bg_radius_rate)) {
                    // With base and parent base both 1, "50%" and "50%p" both read as 0.5.
                    this.radiusRate = Float.valueOf(typedArray.getFraction(R.styleable.BaseRelativeLayout_mobads_bg_radius_rate, 1, 1, 0.0f));
                }
                if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_bg_border_width)) {
                    this.borderWidth = typedArray.getDimensionPixelSize(R.styleable.BaseRelativeLayout_mobads_bg_border_width, 0);
                }
                if (typedArray.hasValue(R.styleable.BaseRelativeLayout_mobads_bg_border_color)) {
                    this.borderColor = Integer.valueOf(typedArray.getColor(R.styleable.BaseRelativeLayout_mobads_bg_border_color, 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
