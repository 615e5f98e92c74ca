/*
 * Gzip-compresses any request body that has no Content-Encoding yet and marks it with
 * Content-Encoding: gzip. Requests without a body pass through unchanged. The compressed bytes are
 * produced up front in memory, so the request carries a known length.
 */
package com.ralvonix.apiclient.interceptors;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GzipRequestInterceptor implements Interceptor
{
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Request originalRequest = chain.request();
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null)
        {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), bufferBody(gzipBody(originalRequest.body())))
                .build();

        return chain.proceed(compressedRequest);
    }

    private RequestBody bufferBody(RequestBody body) throws IOException
    {
        final Buffer buffer = new Buffer();
        // Writes the whole compressed body into memory once, here, before the request proceeds.
        body.writeTo(buffer);

        return new RequestBody()
        {
            @Override
            public MediaType contentType()
            {
                return body.contentType();
            }

            @Override
            public long contentLength()
            {
                return buffer.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException
            {
                // A snapshot copies the bytes without consuming the buffer, so the body can be
                // written more than once, as on a retry.
                sink.write(buffer.snapshot());
            }
        };
    }

    private RequestBody gzipBody(final RequestBody body)
    {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // -1 tells OkHttp the length is unknown.
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException
            {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing finishes the deflate stream and writes the gzip trailer. Without it the
                // output is truncated.
                gzipSink.close();
            }
        };
    }
}
