/*
 * Sets User-Agent on every request to the app id and version joined by a slash, replacing any
 * existing value.
 */
package com.ralvonix.apiclient.interceptors;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor
{
    private final String userAgent;

    public UserAgentInterceptor(String appId, int appVersion)
    {
        // Locale.ENGLISH keeps %d in ASCII digits on any device locale, so "myapp" and 42 give
        // "myapp/42".
        userAgent = String.format(Locale.ENGLISH, "%s/%d", appId, appVersion);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Request originalRequest = chain.request();
        Request requestWithUserAgent = originalRequest.newBuilder()
                .header("User-Agent", userAgent)
                .build();

        return chain.proceed(requestWithUserAgent);
    }
}
