package com.alrarel.client.impl;

import android.net.Uri;

import com.android.volley.j;
import com.android.volley.m;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.a.a.a.d;
import org.json.JSONObject;

public class VolleyAlraRelMultipartRequest extends VolleyAlraRelBaseRequest {
    public static final String KEY_PROFILE_IMAGE = "profile_image";

    private HttpEntity httpEntity;

    public VolleyAlraRelMultipartRequest(String url,
                                       Uri fileUri,
                                       Map<String, Object> parameters,
                                       j.b<JSONObject> listener,
                                       j.a_2 errorListener,
                                       Boolean getsCached,
                                       Boolean isGzipped) {
        this(url, new File(fileUri.getPath()), parameters, listener, errorListener, getsCached, isGzipped);
    }

    public VolleyAlraRelMultipartRequest(String url,
                                       File file,
                                       Map<String, Object> parameters,
                                       j.b<JSONObject> listener,
                                       j.a_2 errorListener,
                                       Boolean getsCached,
                                       Boolean isGzipped) {
       // 1 = POST
       super(1, url, listener, errorListener, getsCached, isGzipped);
       this.httpEntity = buildMultipartEntity(file, parameters);
    }

    private HttpEntity buildMultipartEntity(File file, Map<String, Object> postParams){
        org.apache.http.a.a.j builder = org.apache.http.a.a.j.a();
        d fileBody = new d(file);
        builder.a(KEY_PROFILE_IMAGE, fileBody);

        for (Map.Entry<String, Object> entry : postParams.entrySet()) {
            builder.a(entry.getKey(), entry.getValue().toString());
        }
        return builder.c();
    }

    @Override
    public String getBodyContentType() {
        return httpEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            httpEntity.writeTo(bos);
        } catch (IOException e) {
            m.c("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }
}
