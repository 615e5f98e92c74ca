/*
 * Builds an authorized POST to "settings" with no parameters of its own; SettingsResponse parses
 * the profile and balance.
 */
package com.alrarel.client.api.settings;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class Settings extends AuthorizedApiRequest {

    public Settings() {
        setMethod(RequestMethod.POST);
        setEndpoint("settings");
    }

    @Override
    public ApiResponse getApiResponse() {
        return new SettingsResponse();
    }
}
