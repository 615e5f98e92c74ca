/*
 * Profile response type that relies entirely on ApiResponse's own parsing and adds no fields.
 */
package com.alrarel.client.api.mcentprofile;

import com.alrarel.client.api.ApiResponse;

public class AlraRelProfileResponse extends ApiResponse {

}
