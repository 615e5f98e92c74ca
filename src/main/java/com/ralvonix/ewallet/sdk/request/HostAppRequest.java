package com.ralvonix.ewallet.sdk.request;

import com.ralvonix.apiclient.api.SignedRequest;

/**
 * A request containing a "host_app" field.
 */

public abstract class HostAppRequest extends SignedRequest {
    /**
     * The client id is sent under the "host_app" parameter name.
     */
    protected void setHostApp(String clientId) {
        putParam("host_app", clientId);
    }
}
