/*
 * Base Volley request for JSON replies that adds a client agent header, an optional
 * timestamp-and-digest header, gzip negotiation and capture of response metadata. Callers call
 * buildUserAgent and buildSignature before the request is sent, because getHeaders only reads what
 * those methods stored. parseNetworkResponse records headers, status, size and finish time, then
 * decompresses gzip bodies and parses JSON. deliverResponse hands the result to the listener.
 * Subclasses supply the body by overriding getBody.
 */
package com.alrarel.client.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.alrarel.client.utils.GZipUtils;
import com.alrarel.client.utils.Strings;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyAlraRelBaseRequest extends Request<JSONObject> {
   private String userAgent;
   private Response.Listener<JSONObject> listener;
   private Map<String, String> responseHeaders = new HashMap<String, String>();
   private Integer responseStatusCode;
   public boolean isRequestGzipped = false;
   private int contentLength = 0;
   private Long finishedAt = 0l;
   private Request.Priority priority = Request.Priority.LOW;

   public static final int REQUEST_TIMEOUT_MS = 30 * 1000;
   public static final int REQUEST_MAX_RETRIES = 0;

   private static final byte[] EMPTY_BODY = {};


   // key mixed into the request signature
   private byte[] sigKey = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

   private String alraRelTs;

  public VolleyAlraRelBaseRequest(int method, String url, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener, Boolean getsCached, Boolean isGzipped) {
    super(method, url, errorListener);
    setShouldCache(getsCached);
    this.listener = listener;
    this.isRequestGzipped = isGzipped;
    // With zero retries and a backoff of 1.0, each request gets exactly one attempt with a
    // 30-second timeout.
    setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS,REQUEST_MAX_RETRIES,1.0F));
  }


  /**
   * For example, versionName "2.1" and versionCode 45 give "kraken 2.1_45 / Android " followed by
   * the OS release. If the package info is not found, the value stays "kraken ".
   */
  public VolleyAlraRelBaseRequest buildUserAgent(Context context) {
     String user_agent = "kraken ";

     try {
        if(context != null) {
           String packageName = context.getPackageName();
           PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
           user_agent += info.versionName+"_"+info.versionCode+" / Android "+Build.VERSION.RELEASE;
        } else {
          // A null context gives "kraken  / Android <release>", with two spaces.
          user_agent += " / Android "+Build.VERSION.RELEASE;
        }

     } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
     }

     userAgent = user_agent;
     return this;
   }

   public VolleyAlraRelBaseRequest buildSignature() {
      // This calls the overriding getBody, so a subclass's body must already be built. A null
      // body, which subclasses may return, is hashed as empty.
      byte[] bodyBytes = this.getBody();

      if (bodyBytes == null) {
         bodyBytes = EMPTY_BODY;
      }

      // The timestamp is in whole seconds.
      String sigTimestamp = Long.toString(System.currentTimeMillis() / 1000);
      MessageDigest messageDigest = null;

      try {
         messageDigest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
         // If MD5 is unavailable, alraRelTs stays unset and getHeaders leaves out the alraRel-ts
         // header.
         return this;
      }

      // The string length equals the byte count here because the timestamp is all ASCII digits.
      messageDigest.update(sigTimestamp.getBytes(Charset.forName("US-ASCII")),0,sigTimestamp.length());
      messageDigest.update(sigKey);
      // The digest covers the timestamp, then sigKey, then the body, in that order.
      messageDigest.update(bodyBytes,0,bodyBytes.length);

      byte[] digest = messageDigest.digest();
      BigInteger bigInt = new BigInteger(1,digest);
      final BigInteger mod = new BigInteger("1000000");
      // Only the digest's value modulo one million is kept, without zero padding. A remainder of
      // 42 yields "42", and one of 987654 yields "987654", giving the header "<seconds>.987654".
      String hashMod = bigInt.mod(mod).toString();
      alraRelTs = sigTimestamp + "."+hashMod;
      return this;
   }

   /**
    * Returns decompressed text only when the stored headers give Content-Encoding exactly as
    * "gzip". Otherwise it returns null, and the caller decodes the raw bytes.
    */
   private String parseGzipResponse(NetworkResponse response) {
      String decompressedData = null;
      if (responseHeaders != null) {
         String contentEncoding = responseHeaders.get("Content-Encoding");
         if (contentEncoding != null && contentEncoding.equals("gzip")) {
            decompressedData = GZipUtils.decompress(responseHeaders, response.data);
         }
      }
      return decompressedData;
   }

   @Override
   protected void deliverResponse(JSONObject response) {
      listener.onResponse(response);
   }

   @Override
   protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
      // The metadata is recorded before parsing, so it is still available when parsing fails.
      // contentLength counts bytes as received, before any decompression.
      finishedAt = System.currentTimeMillis();
      responseHeaders = response.headers;
      responseStatusCode = response.statusCode;
      contentLength = response.data.length;
      String gzipdata = parseGzipResponse(response);
      Response<JSONObject> output;
      try {
        // A null or blank gzip result falls back to decoding the raw bytes with the charset taken
        // from the response headers.
        if (!Strings.isBlank(gzipdata)) {
          output = Response.success(new JSONObject(gzipdata), HttpHeaderParser.parseCacheHeaders(response));
        } else {
          String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
          output = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        }
      } catch (UnsupportedEncodingException e) {
         // Decoding and JSON failures become a ParseError result instead of being thrown.
         output = Response.error(new ParseError(e));
      } catch (JSONException je) {
         output = Response.error(new ParseError(je));
      }
      return output;
   }

   @Override
   public byte[] getBody() {
      // The base body is empty rather than null.
      return new byte[0];
   }

   @Override
   public Map<String, String> getHeaders() throws AuthFailureError {
      Map<String, String> headers = new HashMap<String, String>();
      Map<String, String> superHeaders = super.getHeaders();
      headers.put("Kraken-Agent", userAgent);
      headers.put("Accept-encoding", "gzip");
      if (!Strings.isBlank(alraRelTs))
         headers.put("alraRel-ts", alraRelTs);
      if (isRequestGzipped) {
        headers.put("Request-encoding", "base64-gzip");
      }

      // Superclass headers are added last, so they override any same-named key set above.
      headers.putAll(superHeaders);
      return headers;
   }

   public Map<String, String> getResponseHeaders() {
     return responseHeaders;
   }

   public Integer getResponseStatusCode() {
     return responseStatusCode;
   }

   public int getContentLength() {
     return contentLength;
   }

   public long getFinishedAt() {
      return finishedAt;
   }

   @Override
   public Request.Priority getPriority() {
      return priority;
   }

   public void setPriority(Request.Priority priority) {
      this.priority = priority;
   }

   @Override
   public String getCacheKey() {
      // The cache key is the URL alone, so requests to the same URL share one cache entry whatever
      // their method or body.
      return getUrl();
   }
}
