/*
 * Builds a parameterless POST request to the server time offset endpoint, whose reply is parsed by
 * YadupServerTimeOffsetResponse.
 */
package com.alrarel.client.api.yadup;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;

public class YadupServerTimeOffset extends ApiRequest {
  public static final String ENDPOINT = "device_apps_server_time_offset";

  public YadupServerTimeOffset() {
    this.setMethod(RequestMethod.POST);
    this.setEndpoint(ENDPOINT);
  }

  @Override
  public ApiResponse getApiResponse() { return new YadupServerTimeOffsetResponse(); }
}
