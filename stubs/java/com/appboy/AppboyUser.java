// Stand-in for com.appboy.AppboyUser of the Appboy SDK (not served at a version that fits).
package com.appboy;

public class AppboyUser {
    private final String userId;

    AppboyUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
