package drawable;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import ads.ui.ShapeFactory;

/**
 * A GradientDrawable whose corner radius can follow its size: a rate in [-1, 1] sets every corner
 * to ShapeFactory.scaleByRate of the bounds each time they change. Any other rate (ShapeFactory
 * passes -2 for none) keeps the radii set on it.
 */
public class GradientShape extends GradientDrawable {
    public final float radiusRate;

    public GradientShape(GradientDrawable.Orientation orientation, int[] colors, float radiusRate) {
        super(orientation, colors);
        this.radiusRate = radiusRate;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (radiusRate >= -1.0f && radiusRate <= 1.0f) {
            float radius = ShapeFactory.scaleByRate(bounds.width(), bounds.height(), radiusRate);
            if (radius > 0) {
                setCornerRadius(radius);
            }
        }
        super.onBoundsChange(bounds);
    }
}
