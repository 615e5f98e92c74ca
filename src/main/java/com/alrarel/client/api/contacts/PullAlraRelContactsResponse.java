/*
 * Holds the contact-details reply using only the base ApiResponse parsing.
 */
package com.alrarel.client.api.contacts;

import com.alrarel.client.api.ApiResponse;

public class PullAlraRelContactsResponse extends ApiResponse {
}
