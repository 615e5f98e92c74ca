/*
 * Names the ways a registration can be confirmed and maps free text onto them, falling back to
 * UNKNOWN.
 */
package com.alrarel.app.utilities.registration;

import com.google.common.base.Strings;

import java.util.Locale;

public enum ConfirmationMethod {
    AUTO_DETECT("auto-detect"), AUTO_SUBMIT("auto-submit"), FORM("form"), LINK("link"), UNKNOWN(
            "unknown");

    String counterValue;

    ConfirmationMethod(String counterValue) {
        this.counterValue = counterValue;
    }

    /**
     * Use for registering AlraRel counters
     */
    public String asCounter() {
        // Lower-cases the constant name, so AUTO_DETECT yields auto_detect, not the stored
        // auto-detect.
        return this.toString().toLowerCase(Locale.ENGLISH);
    }

    public static ConfirmationMethod get(String name) {
        ConfirmationMethod value;
        // Null becomes empty, which valueOf rejects, so null, auto-detect and other unmatched
        // names all give UNKNOWN.
        name = Strings.nullToEmpty(name);

        try {
            value = ConfirmationMethod.valueOf(name.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException iae) {
            value = UNKNOWN;
        }

        return value;
    }
}
