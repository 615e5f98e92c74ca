/*
 * Maps error type strings to constants; lookup compares each constant's text and returns null for
 * unmatched or null input.
 */
package com.alrarel.app.utilities.tabs.airtimegifting;

public enum AirtimeGiftingErrorType {

    MEMBER_NOT_FOUND("MemberNotFoundError");

    private final String string;

    AirtimeGiftingErrorType(String text) {
        this.string = text;
    }

    @Override
    public String toString() {
        return this.string;
    }

    /**
     * Example: "MemberNotFoundError" returns MEMBER_NOT_FOUND; any other string returns null.
     */
    public static AirtimeGiftingErrorType getAirtimeGiftingErrorType(String type) {
        for(AirtimeGiftingErrorType b : AirtimeGiftingErrorType.values()) {
            if(b.toString().equals(type))
                return b;
        }
        return null;
    }

}
