/*
 * Reads the update's download url and hash from a successful reply. Each stays null when its key
 * is missing or JSON null, or when the base class already set an error. A JSON failure is recorded
 * as an AlrarelJsonError carrying the exception's text.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing a successful response for getting the download url of the latest alrarel update.
 */
public class GetUpdateDownloadUrlResponse extends ApiResponse {
    String updateUrl = null;
    String updateHash = null;

    @Override
    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);
            if (this.getError() == null) {
                if (!response.isNull("download_url")) {
                    this.updateUrl = response.getString("download_url");
                }
                if (!response.isNull("update_hash")) {
                    this.updateHash = response.getString("update_hash");
                }
            }
        } catch (JSONException e) {
            setError(new AlrarelJsonError(e.toString()));
        }
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpdateHash() {
        return updateHash;
    }
}
