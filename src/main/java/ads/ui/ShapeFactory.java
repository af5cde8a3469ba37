/*
 * Turns a BackgroundAttrs into a GradientShape. It chooses the shape (round_rect by default, or
 * oval), a solid color or gradient stops from the orientation, an optional stroke and, for
 * rectangles, corner radii and a rate. It returns null for null attributes or any other shape
 * name. scaleByRate is a standalone helper that createShape does not call.
 */
package ads.ui;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import drawable.GradientShape;

public final class ShapeFactory {
    // Scales by the absolute rate: a negative rate prefers the first value when it is positive, else the second; -1 when nothing applies.
    public static float scaleByRate(float first, float second, float rate) {
        // Examples: (10, 20, 0.5) gives 10; (10, 20, -0.5) gives 5; (0, 20, -0.5) gives 10; a rate
        // of 1.5 gives -1.
        return (rate < -1.0f || rate > 1.0f) ? -1.0f : (rate >= 0.0f || first <= 0.0f) ? second > 0.0f ? Math.abs(rate) * second : -1.0f : Math.abs(rate) * first;
    }

    public static GradientShape createShape(BackgroundAttrs backgroundAttrs) {
        int orientationIndex;
        int[] colors;
        if (backgroundAttrs == null) {
            return null;
        }
        String shapeName = !TextUtils.isEmpty(backgroundAttrs.shape) ? backgroundAttrs.shape : "round_rect";
        int color = backgroundAttrs.color != null ? backgroundAttrs.color.intValue() : 0;
        int borderWidth = backgroundAttrs.borderWidth;
        int borderColor = backgroundAttrs.borderColor == null ? 0 : backgroundAttrs.borderColor.intValue();
        int[] solidColors = {color};
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        // Orientation 1 keeps TOP_BOTTOM. 0, or any value outside 1 to 4, gives index -1 and a
        // solid fill.
        switch (backgroundAttrs.orientation) {
            case 1:
                orientationIndex = 0;
                break;
            case 2:
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                orientationIndex = 1;
                break;
            case 3:
                orientation = GradientDrawable.Orientation.TL_BR;
                orientationIndex = 2;
                break;
            case 4:
                orientation = GradientDrawable.Orientation.TR_BL;
                orientationIndex = 3;
                break;
            default:
                orientationIndex = -1;
                break;
        }
        if (orientationIndex < 0 || orientationIndex > 3) {
            colors = solidColors;
        } else {
            // Missing start or end colors default to 0. A mid color adds a third stop: start, mid,
            // end.
            int startColor = backgroundAttrs.startColor == null ? 0 : backgroundAttrs.startColor.intValue();
            int endColor = backgroundAttrs.endColor == null ? 0 : backgroundAttrs.endColor.intValue();
            colors = backgroundAttrs.midColor == null ? new int[]{startColor, endColor} : new int[]{startColor, backgroundAttrs.midColor.intValue(), endColor};
        }
        if ("round_rect".equals(shapeName)) {
            float[] radii = new float[8];
            if (backgroundAttrs.radii != null) {
                radii = backgroundAttrs.radii;
            }
            // -2 stands for an unset rate and lies outside the -1 to 1 range.
            float radiusRate = backgroundAttrs.radiusRate == null ? -2.0f : backgroundAttrs.radiusRate.floatValue();
            // An array shorter than eight entries is replaced by zeros, so setCornerRadii always
            // gets eight values.
            if (radii.length < 8) {
                radii = new float[8];
            }
            GradientShape shape = new GradientShape(orientation, colors, radiusRate);
            shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // A single-entry array means a solid fill, so it is set as the plain color.
            if (colors.length == 1) {
                shape.setColor(colors[0]);
            }
            if (borderWidth > 0) {
                shape.setStroke(borderWidth, borderColor);
            }
            shape.setShape(GradientDrawable.RECTANGLE);
            if (radii.length >= 8) {
                shape.setCornerRadii(radii);
            }
            return shape;
        } else if ("oval".equals(shapeName)) {
            // Ovals ignore the radii and the radius rate and always pass -2.
            GradientShape ovalShape = new GradientShape(orientation, colors, -2.0f);
            ovalShape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            if (colors.length == 1) {
                ovalShape.setColor(colors[0]);
            }
            if (borderWidth > 0) {
                ovalShape.setStroke(borderWidth, borderColor);
            }
            ovalShape.setShape(GradientDrawable.OVAL);
            return ovalShape;
        } else {
            return null;
        }
    }
}
