/*
 * Adds the caller's auth_token to the request's shared parameter map.
 */
package com.alrarel.client.api;

public abstract class AuthorizedApiRequest extends ApiRequest {
    public void setAuthToken(String authToken) {
        this.getParams().put("auth_token", authToken);
    }
}
