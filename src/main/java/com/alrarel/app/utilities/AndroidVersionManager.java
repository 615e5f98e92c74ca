package com.alrarel.app.utilities;

import android.os.Build;

public class AndroidVersionManager {
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
