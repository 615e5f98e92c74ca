package com.alrarel.client.api.common;

import com.alrarel.client.api.ApiResponse;

/**
 * ApiResponse parsing is used unchanged, and this type adds no fields.
 */
public class SessionKeepAliveResponse extends ApiResponse {

	// No custom processing for this response

}
