/*
 * Three offer states, each with a lowercase string form. toString returns that form, and
 * getEnumConstant maps it back by exact, case-sensitive match, returning null for anything else.
 */
package com.alrarel.client.model;

public enum OfferStatus {
    ALL("all"),
    STARTED("started"),
    COMPLETED("completed");

    private final String string;

    OfferStatus(String string) {
        this.string = string;
    }

    @Override
    public String toString() {
        return string;
    }

    public static OfferStatus getEnumConstant(String string) {
        for (OfferStatus status : OfferStatus.values()) {
            if (status.toString().equals(string)) {
                return status;
            }
        }
        return null;
    }
}
