/*
 * Turns dp values and dimension resources into pixel sizes for the display metrics of the given
 * Resources.
 */
package tv.branerex.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts between dp values, dimension resources and pixels.
 */
public class DimensionUtils {

    /**
     * Scales by the display density, so 10 dp becomes 20 px at a density of 2.
     */
    public static float dp(Resources resources, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics());
    }

    public static int getPixelSize(Resources resources, int dimenId) {
        return resources.getDimensionPixelSize(dimenId);
    }
}
