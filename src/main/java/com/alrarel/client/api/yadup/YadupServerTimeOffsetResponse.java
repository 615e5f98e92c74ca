/*
 * Parses the reply to the server time offset request and keeps the server's utc_time once the base
 * parse has found no error.
 */
package com.alrarel.client.api.yadup;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class YadupServerTimeOffsetResponse extends ApiResponse {
  long server_time;
  @Override
  public void parseResponse(JSONObject response) {
    try {
      super.parseResponse(response);

      // With an error, or a missing or null utc_time, server_time stays 0.
      if (this.getError() == null && !response.isNull("utc_time")) {
        this.server_time = response.getLong("utc_time");
      }

    } catch (JSONException e) {
      this.setError(new AlrarelJsonError(getClass().getSimpleName()));
    }
  }
  public long getServerTime() { return this.server_time; }
}
