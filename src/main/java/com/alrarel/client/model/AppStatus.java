/*
 * Lists four install and running states, each tied to a lowercase wire string. toString returns
 * that string, and getEnumConstant maps it back.
 */
package com.alrarel.client.model;

public enum AppStatus {

    INSTALL_NOT_DETECTED ("install_not_detected"),
    INSTALL_DETECTED ("install_detected"),
    APP_RUNNING_NOT_DETECTED ("app_running_not_detected"),
    APP_RUNNING_DETECTED ("app_running_detected");

    private final String string;

    AppStatus(String string) {
        this.string = string;
    }

    @Override
    public String toString() {
        return this.string;
    }

    /**
     * Exact, case-sensitive linear match against each constant's string. An unknown value or null
     * returns null instead of throwing.
     */
    static public AppStatus getEnumConstant(String status) {
        for (AppStatus appStatus : values()) {
            if (appStatus.toString().equals(status)) {
                return appStatus;
            }
        }

        return null;

    }
}
