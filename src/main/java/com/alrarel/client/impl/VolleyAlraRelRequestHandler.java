/*
 * Sends API requests through a Volley request queue and turns each reply into callbacks on the
 * request object. processRequest builds a Volley request and records its body size. It then
 * answers at once from the Volley disk cache, or passes the request to addRequestToQueue, which
 * stamps the start time, runs the preprocess hook, signs the request and enqueues it. The success
 * and error listeners created for each request parse the reply into its ApiResponse, run the
 * hooks, and route the result to the matching callback. A list of in-flight requests backs
 * isRequestInProcess and getActiveRequestCount: requests are added when enqueued and removed when
 * they complete or are cancelled.
 */
package com.alrarel.client.impl;

import android.content.Context;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelRequestHandler;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.api.exceptions.NetworkConnectionError;
import com.alrarel.client.api.exceptions.Unauthorized;
import com.alrarel.client.api.exceptions.UpdateRequired;
import com.alrarel.client.utils.GZipUtils;
import com.alrarel.client.utils.Strings;
import com.alrarel.client.utils.ThreadPoolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyAlraRelRequestHandler implements AlraRelRequestHandler {
    /**
     * Null until the first getRequestQueue call creates it; every later lookup reuses that queue.
     */
    private RequestQueue mRequestQueue = null;
    private String mHost;
    private Integer mPort;
    private ApiRequest.APIVersion mApiVersion;
    /**
     * Overwritten on every processRequest call; getCachedResponse and addRequestToQueue pass it to
     * getRequestQueue.
     */
    private Context mContext;
    private static final String SHORT_TAG = "VolleyHandler";
    private static final String DEFAULT_CACHE_DIR = "volley";

    private final Client.DefaultAlraRelErrorHandler defaultAlraRelErrorHandler;
    /**
     * Requests handed to Volley that have not yet reached a listener or been cancelled; shared by
     * the enqueue path, both listeners and cancelRequest.
     */
    private List<AlraRelRequest> concurrentRequests;

    public VolleyAlraRelRequestHandler(String host, Integer port, ApiRequest.APIVersion apiVersion, final Client.DefaultAlraRelErrorHandler defaultAlraRelErrorHandler) {
        mHost = host;
        mPort = port;
        mApiVersion = apiVersion;
        this.defaultAlraRelErrorHandler = defaultAlraRelErrorHandler;
        this.concurrentRequests = new ArrayList<AlraRelRequest>();
    }

    /**
     * Built only on the first call; later calls ignore their context, so mContext keeps the one
     * from that first call. The second argument to DiskBasedCache is 1024 * 1024 = 1,048,576.
     */
    public RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mContext = context;
            File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
            Cache cache = new DiskBasedCache(cacheDir, 1024 * 1024);

            Network network = new com.android.volley.toolbox.BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(cache, network);
            // Clearing right after creation drops entries left on disk, so getCachedResponse only
            // finds replies cached by this queue.
            mRequestQueue.getCache().clear();
            // start launches Volley's dispatchers; requests added to a queue that was never
            // started would not run.
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    private int volleyRequestMethod(ApiRequest.RequestMethod apiMethod) {
        // Volley method codes: 0 is GET, 1 is POST
        int method = 0;

        if (apiMethod == ApiRequest.RequestMethod.POST) {
            method = 1;
        }

        return method;
    }

    private String getUrl(final ApiRequest apiRequest) {
        return apiRequest.getRequestUrl(mHost, mPort, mApiVersion);
    }

    /**
     * Multipart requests carry the file URI and params, but no method code or priority, and false
     * as the last flag. All other requests send the params as a JSON body, with the mapped method,
     * the priority and true.
     */
    private VolleyAlraRelBaseRequest createRequest(AlraRelRequest alraRelRequest) {
        VolleyAlraRelBaseRequest volleyAlraRelRequest;
        ApiRequest apiRequest = alraRelRequest.getRequest();
        String url = this.getUrl(apiRequest);
        if(apiRequest.isMultiPart()) {
            volleyAlraRelRequest = new VolleyAlraRelMultipartRequest(
                    url,
                    apiRequest.getFileUri(),
                    apiRequest.getParams(),
                    this.createSuccessListener(alraRelRequest),
                    this.createErrorListener(alraRelRequest),
                    alraRelRequest.getCacheResponse(),
                    false
            );
        }
        else {
            JSONObject params = apiRequest.asJSON();
            volleyAlraRelRequest = new VolleyAlraRelRequest.Builder(
                    this.volleyRequestMethod(apiRequest.getMethod()),
                    url,
                    params,
                    this.createSuccessListener(alraRelRequest),
                    this.createErrorListener(alraRelRequest),
                    alraRelRequest.getCacheResponse(),
                    alraRelRequest.getPriority(),
                    true
            ).build();
        }
        // addRequestToQueue and successfulResponse read this reference back; without it they would
        // get no Volley request to sign or to read headers from.
        alraRelRequest.setReferenceToVolleyRequest(volleyAlraRelRequest);
        return volleyAlraRelRequest;
    }

    /**
     * Looks up the entry stored under url, gunzips it via GZipUtils when headers allow, and falls
     * back to the raw bytes in the default charset when that yields blank text. Returns null for a
     * missing entry, missing data or text that is not valid JSON.
     */
    public JSONObject getCachedResponse(String url) {
        Cache cache = getRequestQueue(mContext).getCache();
        Cache.Entry entry = cache.get(url);
        if (entry != null && entry.data != null) {
            try {
                String response = GZipUtils.decompress(entry.responseHeaders, entry.data);
                if (Strings.isBlank(response)) {
                    response = new String(entry.data);
                }
                return new JSONObject(response);
            } catch (JSONException ex) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void processRequest(Context context, AlraRelRequest alraRelRequest) {
        mContext = context;
        VolleyAlraRelBaseRequest request = this.createRequest(alraRelRequest);
        request.buildUserAgent(context);
        // The tag lets cancelRequest find this Volley request through cancelAll.
        request.setTag(alraRelRequest);
        // Body length in bytes, measured after the user agent is built; the size is 0 when there
        // is no body.
        long requestByteSize = this.calculateRequestByteSize(request);
        alraRelRequest.setRequestByteSize(requestByteSize);

        JSONObject cachedResponse;
        // On a cache hit the success callback fires directly. This skips the queue, both hooks,
        // signing, timing, headers and the concurrentRequests list, so the request never counts as
        // in process.
        if ((cachedResponse = getCachedResponse(alraRelRequest.getRequest().getUrl())) != null) {
            Log.d("VolleyCache", cachedResponse.toString());
            AlraRelResponse.ResponseCallback callback = alraRelRequest.getCallback();
            ApiResponse response = alraRelRequest.getRequest().getApiResponse();
            response.parseResponse(cachedResponse);
            callback.onResponse(new AlraRelResponse(response));
            return;
        }

        this.addRequestToQueue(alraRelRequest);
    }

    public void addRequestToQueue(AlraRelRequest alraRelRequest) {
        // The start time is stored before the preprocess hook and signing, so both fall inside the
        // measured execution time.
        Long startingTime = System.currentTimeMillis();
        alraRelRequest.setStartTime(startingTime);
        if (alraRelRequest.isTracked()) {
            alraRelRequest.getRequest().getParams().put("request_started_at", startingTime.toString());
        }

        if (alraRelRequest.getRequestPreprocess() != null) {
            alraRelRequest.getRequestPreprocess().preprocess(alraRelRequest);
        }

        VolleyAlraRelBaseRequest volleyRequest = alraRelRequest.getReferenceToVolleyRequest();
        // Signing happens after the preprocess hook has run and just before the request enters the
        // queue.
        volleyRequest.buildSignature();
        getRequestQueue(mContext).add(volleyRequest);

        concurrentRequests.add(alraRelRequest);
        Log.d(SHORT_TAG + ":", String.valueOf(concurrentRequests.size()) + " concurrent requests");
    }

    @Override
    public void cancelRequest(Context context, AlraRelRequest alraRelRequest) {
        // Volley does not deliver replies for cancelled requests, so neither listener removes this
        // one; it must be dropped from the list here.
        getRequestQueue(context).cancelAll(alraRelRequest);
        if (concurrentRequests.contains(alraRelRequest)) {
            // removeAll drops every copy, so a request enqueued twice no longer counts as in
            // process after one cancel.
            concurrentRequests.removeAll(Arrays.asList(alraRelRequest));
        }
    }

    private long calculateRequestByteSize(VolleyAlraRelBaseRequest request) {
        long requestByteSize = 0;
        byte[] body = request.getBody();
        if (body != null) {
            requestByteSize = body.length;
        }

        return requestByteSize;
    }

    private Response.Listener<JSONObject> createSuccessListener(final AlraRelRequest alraRelRequest) {
        final ApiRequest apiRequest = alraRelRequest.getRequest();

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                if (alraRelRequest.isCallbackBackgrounded()) {
                    // When backgrounded, the callback runs as a task named endpoint + "_callback".
                    // The list removal below then happens right after scheduling, so
                    // isRequestInProcess may return false before the callback has run.
                    ThreadPoolUtils.createCallbackTask(apiRequest.getEndpoint() + "_callback", new Runnable() {
                        @Override
                        public void run() {
                            successfulResponse(alraRelRequest, response);
                        }
                    });
                } else {
                    successfulResponse(alraRelRequest, response);
                }
                concurrentRequests.remove(alraRelRequest);
            }
        };
    }

    /**
     * A reply that parses into an error still goes to the error callback and the default handler,
     * not the success callback. That path also leaves execution time, byte size and URL unset on
     * the response. The preprocess hook sees the response before this routing, and the postprocess
     * hook runs after it.
     */
    private void successfulResponse(final AlraRelRequest alraRelRequest, final JSONObject response) {
        ApiRequest apiRequest = alraRelRequest.getRequest();
        ApiResponse apiResponse = apiRequest.getApiResponse();
        apiResponse.parseResponse(response);

        VolleyAlraRelBaseRequest volleyAlraRelRequest = alraRelRequest.getReferenceToVolleyRequest();
        // The finish time comes from the Volley request here, while the error listener uses the
        // current clock.
        alraRelRequest.setFinishTime(volleyAlraRelRequest.getFinishedAt());

        Map<String, String> headers = volleyAlraRelRequest.getResponseHeaders();
        Integer statusCode = volleyAlraRelRequest.getResponseStatusCode();
        int contentLength = volleyAlraRelRequest.getContentLength();
        AlraRelResponse alrarelResponse = new AlraRelResponse(apiResponse, headers, statusCode, contentLength);

        if (alraRelRequest.getResponsePreprocess() != null) {
            alraRelRequest.getResponsePreprocess().preprocess(alraRelRequest, alrarelResponse);
        }
        if (apiResponse.getError() != null) {
            alraRelRequest.getErrorCallback().onErrorResponse(apiResponse.getError());
            defaultAlraRelErrorHandler.onError(apiResponse.getError());
        } else {
            alrarelResponse.setExecutionTime(alraRelRequest.calculateExecutionTime());
            alrarelResponse.setRequestByteSize(alraRelRequest.getRequestByteSize());
            alrarelResponse.setUrl(alraRelRequest.getRequest().getUrl());
            alraRelRequest.getCallback().onResponse(alrarelResponse);
        }

        if (alraRelRequest.getResponsePostProcess() != null) {
            alraRelRequest.getResponsePostProcess().postProcess(alraRelRequest, alrarelResponse);
        }
    }

    private Response.ErrorListener createErrorListener(final AlraRelRequest alraRelRequest) {
        // Captured once when the listener is built; an error body is parsed into this same
        // ApiResponse object.
        final ApiResponse apiResponse = alraRelRequest.getRequest().getApiResponse();

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                alraRelRequest.setFinishTime(System.currentTimeMillis());
                AlraRelError alraRelError = null;
                Map<String, String> headers = null;
                Integer statusCode = null;
                int contentLength = 0;

                try {
                    // NoConnectionError and its subclasses become NetworkConnectionError without
                    // reading a body. With a network response, the body is decoded as UTF-8,
                    // parsed as JSON and its error taken from the ApiResponse. Headers, status and
                    // length are filled only on that path; a body that is not JSON gives
                    // AlrarelJsonError.
                    if (NoConnectionError.class.isAssignableFrom(error.getClass())) {
                        alraRelError = new NetworkConnectionError();
                    } else if (error.networkResponse != null) {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject errorResponse = new JSONObject(responseBody);
                        apiResponse.parseResponse(errorResponse);
                        alraRelError = apiResponse.getError();
                        headers = error.networkResponse.headers;
                        statusCode = error.networkResponse.statusCode;
                        contentLength = error.networkResponse.data.length;
                    }

                } catch (JSONException e) {
                    alraRelError = new AlrarelJsonError(this.getClass().getSimpleName());
                } catch (UnsupportedEncodingException e) {
                }
                // Anything not classified above, such as an error with no networkResponse or a failed
                // decode, becomes a plain AlraRelError.
                if (alraRelError == null) {
                    alraRelError = new AlraRelError();
                }

                // Headers and status may still be null here, and the content length 0.
                AlraRelResponse alrarelResponse = new AlraRelResponse(alraRelError, headers, statusCode, contentLength);
                alrarelResponse.setExecutionTime(alraRelRequest.calculateExecutionTime());
                alrarelResponse.setRequestByteSize(alraRelRequest.getRequestByteSize());
                alrarelResponse.setUrl(alraRelRequest.getRequest().getUrl());

                if (alraRelRequest.getResponsePreprocess() != null) {
                    alraRelRequest.getResponsePreprocess().preprocess(alraRelRequest, alrarelResponse);
                }

                // Unauthorized and UpdateRequired errors go only to their own callbacks when those
                // are set, skipping the generic error callback and the default handler. When they
                // are not set, these errors fall through to the generic route.
                if (Unauthorized.class.isAssignableFrom(alraRelError.getClass()) && alraRelRequest.getUnauthorizedCallback() != null) {
                    alraRelRequest.getUnauthorizedCallback().onUnauthorized((Unauthorized) alraRelError);
                } else if (UpdateRequired.class.isAssignableFrom(alraRelError.getClass()) && alraRelRequest.getUpdateRequiredCallback() != null) {
                    alraRelRequest.getUpdateRequiredCallback().onUpdateRequired((UpdateRequired) alraRelError);
                } else {
                    alraRelRequest.getErrorCallback().onErrorResponse(alraRelError);
                    defaultAlraRelErrorHandler.onError(alraRelError);
                }

                if (alraRelRequest.getResponsePostProcess() != null) {
                    alraRelRequest.getResponsePostProcess().postProcess(alraRelRequest, alrarelResponse);
                }
                // Runs after all callbacks and hooks, so the request still counts as in process
                // while they execute.
                concurrentRequests.remove(alraRelRequest);
            }
        };
    }

    @Override
    public boolean isRequestInProcess(AlraRelRequest alraRelRequest) {
        return concurrentRequests.contains(alraRelRequest);
    }

    @Override
    public int getActiveRequestCount() {
        return concurrentRequests.size();
    }
}
