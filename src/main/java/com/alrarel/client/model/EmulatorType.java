/*
 * Pairs each device value checked for emulation with a counter name. Build fields and two system
 * properties are read once, when the enum is initialized. Property values come from
 * android.os.SystemProperties through reflection. NONE has an empty name and a null value, and it
 * is what a check returns when nothing matched.
 */
package com.alrarel.client.model;

import android.os.Build;

import java.lang.reflect.Method;

public enum EmulatorType {
    NONE("", null),
    FINGERPRINT("fingerprint", Build.FINGERPRINT),
    MODEL("model", Build.MODEL),
    DEVICE("device", Build.DEVICE),
    PRODUCT("product", Build.PRODUCT),
    DISPLAY("display", Build.DISPLAY),
    KERNEL("ro.kernel.qemu", getSystemValue("ro.kernel.qemu")),
    SECURE("ro.secure", getSystemValue("ro.secure"));

    private String counterName;
    private String value;

    private EmulatorType(String name, String value) {
        this.counterName = name;
        this.value = value;
    }

    public String getName() {
        return counterName;
    }

    public String getValue() {
        return value;
    }

    protected static String getSystemValue(String propName) {
    /*
     * reads system properties
     * @param String propName
     * @return String
     */
        String s = "";
        try {
            // Any failure in the lookup, the invoke or the cast is swallowed and leaves the empty
            // string, so callers see "" instead of an exception.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", new Class[]{String.class});
            // get is a static method, so the receiver passed to invoke is ignored.
            s = (String) method.invoke(systemProperties, new Object[]{propName});
        } catch (Exception e) {
        }
        return s;
    }
}
