package com.alrarel.client.impl;

import com.android.volley.h;
import com.android.volley.j;
import com.android.volley.m;
import com.alrarel.client.utils.GZipUtils;
import com.alrarel.client.utils.Strings;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * A request for retrieving a {@link JSONObject} response body at a given URL.
 */
public class VolleyAlraRelRequest extends VolleyAlraRelBaseRequest {
  private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");

  private final String requestBody;

  public VolleyAlraRelRequest(int method, String url, JSONObject jsonRequest,
                            j.b<JSONObject> listener, j.a_2 errorListener, Boolean useCache,
                            h.a_2 priority) {
    super(method, url, listener, errorListener, useCache, false);
    this.requestBody = (jsonRequest == null) ? null : jsonRequest.toString();
    setPriority(priority);
  }

  public VolleyAlraRelRequest(int method, String url, String gzipData,
                            j.b<JSONObject> listener, j.a_2 errorListener, Boolean useCache, boolean isGzipped,
                            h.a_2 priority) {
    super(method, url, listener, errorListener, useCache, isGzipped);
    this.requestBody = gzipData;
    setPriority(priority);
  }

  @Override
  public String getBodyContentType() {
    return PROTOCOL_CONTENT_TYPE;
  }

  @Override
  public byte[] getBody() {
    try {
      return requestBody == null ? null : requestBody.getBytes("utf-8");
    } catch (UnsupportedEncodingException uee) {
      m.d("Unsupported Encoding while trying to get the bytes of %s using %s",
              requestBody, "utf-8");
      return null;
    }
  }

  public static class Builder {
    private int method;
    private String url;
    private JSONObject json;
    private j.b<JSONObject> listener;
    private boolean useCache;
    private boolean gzip;
    private j.a_2 errorListener;
    private h.a_2 priority;

    public Builder(int method, String url, JSONObject json, j.b<JSONObject> listener,
                   j.a_2 errorListener, boolean useCache,
                   h.a_2 priority, boolean gzip) {

      this.method = method;
      this.url = url;
      this.json = json;
      this.listener = listener;
      this.errorListener = errorListener;
      this.useCache = useCache;
      this.gzip = gzip;
      this.priority = priority;
    }

    public VolleyAlraRelRequest build() {
      if (gzip && json != null && !Strings.isBlank(json.toString())) {
        String gzipData = GZipUtils.compress(json.toString());
        if (!Strings.isBlank(gzipData)) {
          return new VolleyAlraRelRequest(method, url, gzipData, listener, errorListener, useCache, true, priority);
        } else {
          return new VolleyAlraRelRequest(method, url, json, listener, errorListener, useCache, priority);
        }
      } else {
        return new VolleyAlraRelRequest(method, url, json, listener, errorListener, useCache, priority);
      }
    }
  }
}
