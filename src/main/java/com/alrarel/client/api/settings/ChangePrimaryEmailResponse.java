/*
 * Reply for a primary-email change, parsed entirely by the base ApiResponse.
 */
package com.alrarel.client.api.settings;

import com.alrarel.client.api.ApiResponse;

public class ChangePrimaryEmailResponse extends ApiResponse {
}
