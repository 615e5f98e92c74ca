package com.alrarel.app.utilities;

import android.content.Context;

public class ViewHelper {
    public static int convertPixelsByDPI(Context context, int dpi) {
        return ViewUtils.convertPixelsByDPI(context, dpi);
    }
}
