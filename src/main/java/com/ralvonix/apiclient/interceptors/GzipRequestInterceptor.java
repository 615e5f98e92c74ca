package com.ralvonix.apiclient.interceptors;

import a.c;
import a.d;
import a.j;
import a.m;

import java.io.IOException;

import okhttp3.s;
import okhttp3.t;
import okhttp3.x;
import okhttp3.y;
import okhttp3.z;

public class GzipRequestInterceptor implements s
{
    @Override
    public z a(s.a_2 chain) throws IOException
    {
        x originalRequest = chain.a();
        if (originalRequest.d() == null || originalRequest.a("Content-Encoding") != null)
        {
            return chain.a(originalRequest);
        }

        x compressedRequest = originalRequest.e()
                .a("Content-Encoding", "gzip")
                .a(originalRequest.b(), bufferBody(gzipBody(originalRequest.d())))
                .a();

        return chain.a(compressedRequest);
    }

    private y bufferBody(y body) throws IOException
    {
        final c buffer = new c();
        body.a(buffer);

        return new y()
        {
            @Override
            public t a()
            {
                return body.a();
            }

            @Override
            public long b()
            {
                return buffer.b();
            }

            @Override
            public void a(d sink) throws IOException
            {
                sink.b(buffer.t());
            }
        };
    }

    private y gzipBody(final y body)
    {
        return new y() {
            @Override
            public t a() {
                return body.a();
            }

            @Override
            public long b() {
                return -1;
            }

            @Override
            public void a(d sink) throws IOException
            {
                d gzipSink = m.a(new j(sink));
                body.a(gzipSink);
                gzipSink.close();
            }
        };
    }
}
