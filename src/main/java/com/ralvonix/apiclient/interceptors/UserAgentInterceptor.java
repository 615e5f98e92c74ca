package com.ralvonix.apiclient.interceptors;

import java.io.IOException;
import java.util.Locale;

import okhttp3.s;
import okhttp3.x;
import okhttp3.z;

public class UserAgentInterceptor implements s
{
    private final String userAgent;

    public UserAgentInterceptor(String appId, int appVersion)
    {
        userAgent = String.format(Locale.ENGLISH, "%s/%d", appId, appVersion);
    }

    @Override
    public z a(s.a_2 chain) throws IOException
    {
        x originalRequest = chain.a();
        x requestWithUserAgent = originalRequest.e()
                .a("User-Agent", userAgent)
                .a();

        return chain.a(requestWithUserAgent);
    }
}
