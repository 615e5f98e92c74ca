/*
 * Sends a POST request with one file under profile_image and each given parameter as a text part,
 * in a multipart entity built once by the constructor. getBodyContentType and getBody both read
 * from that entity, so the boundary in the content type matches the body bytes.
 */
package com.alrarel.client.impl;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public class VolleyAlraRelMultipartRequest extends VolleyAlraRelBaseRequest {
    public static final String KEY_PROFILE_IMAGE = "profile_image";

    private HttpEntity httpEntity;

    public VolleyAlraRelMultipartRequest(String url,
                                       Uri fileUri,
                                       Map<String, Object> parameters,
                                       Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener,
                                       Boolean getsCached,
                                       Boolean isGzipped) {
        // The Uri's path is used directly as a file path.
        this(url, new File(fileUri.getPath()), parameters, listener, errorListener, getsCached, isGzipped);
    }

    public VolleyAlraRelMultipartRequest(String url,
                                       File file,
                                       Map<String, Object> parameters,
                                       Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener,
                                       Boolean getsCached,
                                       Boolean isGzipped) {
       // 1 = POST
       super(1, url, listener, errorListener, getsCached, isGzipped);
       this.httpEntity = buildMultipartEntity(file, parameters);
    }

    private HttpEntity buildMultipartEntity(File file, Map<String, Object> postParams){
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        FileBody fileBody = new FileBody(file);
        builder.addPart(KEY_PROFILE_IMAGE, fileBody);

        for (Map.Entry<String, Object> entry : postParams.entrySet()) {
            // Each value is sent as its toString text, so every value must be non-null.
            builder.addTextBody(entry.getKey(), entry.getValue().toString());
        }
        return builder.build();
    }

    @Override
    public String getBodyContentType() {
        // This content type carries the multipart boundary chosen by the builder.
        return httpEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        // Each call writes the whole entity into a fresh buffer, so the file is read again every
        // time, including when buildSignature calls getBody.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            httpEntity.writeTo(bos);
        } catch (IOException e) {
            // After an IOException, only the bytes written before the failure are returned.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }
}
