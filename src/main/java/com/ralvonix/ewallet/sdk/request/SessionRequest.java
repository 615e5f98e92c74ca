package com.ralvonix.ewallet.sdk.request;

/**
 * A request requiring session authentication.
 **/
public abstract class SessionRequest extends HostAppRequest {
    /**
     * Sent as "session_token"; subclasses call this from their constructors before adding their
     * own parameters.
     */
    protected void setSessionToken(String sessionToken) {
        putParam("session_token", sessionToken);
    }
}
