package com.alrarel.app.utilities;

import android.content.Context;

public class DPIToPixels {
    public static int dpiToPixels(Context context, float dpi) {
        return PixelConversionHelper.dpiToPixels(context, dpi);
    }
}
