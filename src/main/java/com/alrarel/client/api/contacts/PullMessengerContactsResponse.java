/*
 * Response type for the contacts fetch that adds nothing to ApiResponse's own parsing.
 */
package com.alrarel.client.api.contacts;

import com.alrarel.client.api.ApiResponse;

public class PullMessengerContactsResponse extends ApiResponse {

}
