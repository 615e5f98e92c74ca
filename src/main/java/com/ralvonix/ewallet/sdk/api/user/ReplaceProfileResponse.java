package com.ralvonix.ewallet.sdk.api.user;

import com.ralvonix.ewallet.sdk.request.WalletRequest;

import okhttp3.Response;

/**
 * Response for a replace profile request
 */
class ReplaceProfileResponse extends WalletRequest {

    /**
     * Holds the request that produced this response. It is set once in the constructor and visible
     * within the package.
     */
    final ReplaceProfileRequest owner;

    /**
     * Constructs the response
     * @param inOwner The request this response belongs to
     * @param response The OkHttp response object
     */
    ReplaceProfileResponse(ReplaceProfileRequest inOwner,Response response) {
        super(response);
        owner = inOwner;
    }
}
