/*
 * Reply type for the compensation claim; it adds nothing, so only ApiResponse parsing applies.
 */
package com.alrarel.client.api.messenger;

import com.alrarel.client.api.ApiResponse;

public class ClaimMessagingCompensationResponse extends ApiResponse {

}
