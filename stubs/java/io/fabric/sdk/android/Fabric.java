// Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK (not served at a version that fits):
// keeps the kits it is started with so that they can be found again. Records and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {
    private static final Map<Class<?>, Kit> kits = new HashMap<>();

    public static synchronized void with(Context context, Kit... started) {
        for (Kit kit : started) {
            if (!kits.containsKey(kit.getClass())) {
                kits.put(kit.getClass(), kit);
            }
        }
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
