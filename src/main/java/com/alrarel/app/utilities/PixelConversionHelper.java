package com.alrarel.app.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class PixelConversionHelper {
    /**
     * Converts a size in density-independent pixels into whole pixels for the context's screen.
     */
    public static int dpiToPixels(Context context, float dpi) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Converts a size in the given TypedValue unit into whole pixels for the system's display.
     */
    public static int getPixelsInUnitSize(int unit, int size) {
        return Math.round(TypedValue.applyDimension(unit, size, Resources.getSystem().getDisplayMetrics()));
    }
}
