/*
 * Volley request whose body is either a JSON object's text or a string compressed in advance, sent
 * as UTF-8 under a JSON content type. The Builder chooses between the two. When gzip is requested
 * and the JSON text is non-blank, it compresses the text and uses the string constructor with the
 * gzip flag set. It falls back to the plain JSON constructor when compression returns blank or
 * gzip does not apply.
 */
package com.alrarel.client.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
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
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Boolean useCache,
                            Request.Priority priority) {
    super(method, url, listener, errorListener, useCache, false);
    // A null JSON object means no body, and getBody then returns null.
    this.requestBody = (jsonRequest == null) ? null : jsonRequest.toString();
    setPriority(priority);
  }

  public VolleyAlraRelRequest(int method, String url, String gzipData,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Boolean useCache, boolean isGzipped,
                            Request.Priority priority) {
    super(method, url, listener, errorListener, useCache, isGzipped);
    // The string is sent as given. isGzipped makes the base class add the Request-encoding header.
    this.requestBody = gzipData;
    setPriority(priority);
  }

  @Override
  public String getBodyContentType() {
    // The content type stays JSON even when the body is compressed.
    return PROTOCOL_CONTENT_TYPE;
  }

  @Override
  public byte[] getBody() {
    try {
      return requestBody == null ? null : requestBody.getBytes("utf-8");
    } catch (UnsupportedEncodingException uee) {
      VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
              requestBody, "utf-8");
      return null;
    }
  }

  public static class Builder {
    private int method;
    private String url;
    private JSONObject json;
    private Response.Listener<JSONObject> listener;
    private boolean useCache;
    private boolean gzip;
    private Response.ErrorListener errorListener;
    private Request.Priority priority;

    public Builder(int method, String url, JSONObject json, Response.Listener<JSONObject> listener,
                   Response.ErrorListener errorListener, boolean useCache,
                   Request.Priority priority, boolean gzip) {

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
      // Gzip applies only with a non-null object whose text is non-blank; for example, json {}
      // gives "{}" and is compressed. A null json always takes the plain path and has no body.
      if (gzip && json != null && !Strings.isBlank(json.toString())) {
        String gzipData = GZipUtils.compress(json.toString());
        if (!Strings.isBlank(gzipData)) {
          return new VolleyAlraRelRequest(method, url, gzipData, listener, errorListener, useCache, true, priority);
        } else {
          // If compression returns blank, the uncompressed JSON is sent without the gzip header.
          return new VolleyAlraRelRequest(method, url, json, listener, errorListener, useCache, priority);
        }
      } else {
        return new VolleyAlraRelRequest(method, url, json, listener, errorListener, useCache, priority);
      }
    }
  }
}
