package com.alrarel.client.api.exceptions;

import com.alrarel.client.utils.Strings;

import java.util.Locale;

/**
 * Wraps a server error name. The type is UNKNOWN for any name not listed below.
 */
public class WasteExceptions extends AlraRelError {

    public enum WasteException {
        UNKNOWN,
        IPOFFERLIMITEXCEEDED,
        IOLE,
        PCIDOFFERLIMITEXCEEDED,
        POLE,
        DEVICEIDOFFERLIMITEXCEEDED,
        DIOLE,
        WASTEBLOCKED,
        WB,
        SERIALOFFERLIMITEXCEEDED,
        SOLE,
        ANDROIDIDOFFERLIMITEXCEEDED,
        AIOLE,
        ADVERTISINGIDOFFERLIMITEXCEEDED,
        ADIOLE;

        /**
         * Case is ignored, so "wb" and "WB" both give WB. Locale.ENGLISH keeps the upper-casing
         * independent of the device locale.
         */
        static WasteException getByName(String exceptionName) {
            WasteException exception = UNKNOWN;

            if (!Strings.isBlank(exceptionName)) {
                try {
                    exception = valueOf(exceptionName.toUpperCase(Locale.ENGLISH));
                } catch (IllegalArgumentException e) {
                    // This just means that we've passed in an exception that we don't know
                    // about; default to unknown and allow further down the stack to handle
                    // it.
                    exception = UNKNOWN;
                }
            } else {  // empty string or null passed in
                exception = UNKNOWN;
            }

            return exception;
        }
    }

    private final WasteException exceptionType;

    public WasteExceptions(String errorType) {
        this.exceptionType = WasteException.getByName(errorType);
    }

    /**
     * Returns true only for listed names. Null, blank and unmatched names give false, and so does
     * "unknown" itself.
     */
    public static boolean isWasteException(String exceptionName) {

        WasteException exception = WasteException.getByName(exceptionName);

        return exception != WasteException.UNKNOWN;
    }

    public WasteException getExceptionType() {
        return exceptionType;
    }
}
