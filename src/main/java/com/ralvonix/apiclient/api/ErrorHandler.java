/*
 * Receives an API error. JanaApiClient picks the handler by the error's exact class.
 */
package com.ralvonix.apiclient.api;

import com.ralvonix.apiclient.api.exceptions.JanaApiError;

public interface ErrorHandler<E extends JanaApiError>
{
    void onError(E error);
}
