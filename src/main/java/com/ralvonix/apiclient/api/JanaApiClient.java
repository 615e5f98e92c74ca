/*
 * Sends ApiRequest2 objects through one OkHttp client and supplies the device and app fields each
 * request adds to its parameters. Requests run synchronously through execute or on OkHttp's queue
 * through executeAsync. In both cases the parsed response's error goes to the handler registered
 * for its exact class. A single-thread scheduler started by create drains the pending payload
 * queue every ten seconds into one BatchRequest.
 */
package com.ralvonix.apiclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseArray;

import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.interceptors.GzipRequestInterceptor;
import com.ralvonix.apiclient.interceptors.UserAgentInterceptor;
import com.ralvonix.apiclient.device.JsonPayload;
import com.ralvonix.apiclient.util.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class JanaApiClient
{
    private static final String TAG = JanaApiClient.class.getSimpleName();

    /**
     * A lock-free concurrent queue, so draining it on the scheduler thread needs no extra locking.
     */
    private ConcurrentLinkedQueue<JsonPayload> pendingRequests = new ConcurrentLinkedQueue<>();
    private ScheduledThreadPoolExecutor batchScheduler = (ScheduledThreadPoolExecutor)Executors.newScheduledThreadPool(1);
    private OkHttpClient httpClient;
    private Handler handler;
    /**
     * Keys are hash codes of error classes, matching how dispatchError looks them up.
     */
    private SparseArray<ErrorHandler> errorHandlers;
    private String baseUri;
    private String deviceId;
    private String appId;
    private String countryVersion;
    private int appVersion;

    /**
     * Private because create builds the HTTP client and starts the batch flushing, so instances
     * come only from there.
     */
    private JanaApiClient(OkHttpClient httpClient, String baseUri, String deviceId, String appId, int appVersion, String countryVersion)
    {
        this.httpClient = httpClient;
        this.baseUri = baseUri;
        this.deviceId = deviceId;
        this.appId = appId;
        this.appVersion = appVersion;
        this.countryVersion = countryVersion;

        HandlerThread bgHandlerThread = new HandlerThread("JanaApiClient");
        bgHandlerThread.start();
        this.handler = new Handler(bgHandlerThread.getLooper());
        bgHandlerThread.quit();
        this.errorHandlers = new SparseArray<>();
    }

    public static JanaApiClient create(String baseUri, String deviceId, String appId, int appVersion, String countryVersion, boolean gzipRequests,
                                       Context context)
    {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        if (gzipRequests) {
            // Interceptors run in the order added, so gzip sees the request before the User-Agent
            // header is set. Neither step depends on the other.
            httpClientBuilder.addInterceptor(new GzipRequestInterceptor());
        }
        httpClientBuilder.addInterceptor(new UserAgentInterceptor(appId, appVersion));
        JanaApiClient client = new JanaApiClient(httpClientBuilder.build(), baseUri, deviceId, appId, appVersion, countryVersion);
        // The flush task holds this context for as long as the scheduler runs, so it keeps the
        // application context rather than the caller's.
        client.scheduleBatchFlush(context.getApplicationContext());
        return client;
    }

    public static JanaApiClient create(String baseUri, String deviceId, String appId, int appVersion, boolean gzipRequests,
                                       Context context)
    {
        // country_version is then null in every request's parameters.
        return create(baseUri, deviceId, appId, appVersion, null, gzipRequests, context);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppId() {
        return appId;
    }

    public String getBaseUri() {
        return baseUri;
    }

    public int getAppVersion()
    {
        return appVersion;
    }

    public String getCountryVersion() {
        return countryVersion;
    }

    private void dispatchError(ApiResponse2 response)
    {
        if (response != null)
        {
            JanaApiError error = response.getError();
            if (error != null)
            {
                // Matches on the exact class hash, so a handler for a superclass does not catch a
                // subclass error. With no handler the error is ignored.
                ErrorHandler handler = errorHandlers.get(error.getClass().hashCode());
                if (handler != null) {
                    handler.onError(error);
                }
            }
        }
    }

    public <T extends ApiRequest2> T execute(T request)
    {
        try {
            // Blocks the calling thread, so it must not run on Android's main thread.
            Response response = httpClient.newCall(request.buildRequest(this)).execute();
            request.handleResponse(response);
            dispatchError(request.getResponse());
        } catch (IOException e) {
            // A transport failure still runs parseResponse, with null, so getResponse returns
            // whatever the subclass builds for that case. No error is dispatched.
            request.handleResponse(null);
            Log.e(TAG, e.getMessage(), e);
        }

        return request;
    }

    public <T extends ApiRequest2> void executeAsync(final T request, final ApiResponse2.SuccessCallback callback)
    {
        // The request is built on the caller's thread, which fixes its parameters and timestamp
        // before enqueueing. A transport failure invokes no callback, so callers that need one use
        // the three-argument overload.
        httpClient.newCall(request.buildRequest(this)).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException
            {
                request.handleResponse(response);
                dispatchError(request.getResponse());
                // Called on OkHttp's thread for every HTTP response, error statuses included, so
                // callers check isSuccess on the response.
                callback.onSuccess(request.getResponse());
            }
        });
    }

    public <T extends ApiRequest2> void executeAsync(final T request, final ApiResponse2.SuccessCallback callback,
                                                     final ApiResponse2.FailureCallback failureCallback)
    {
        httpClient.newCall(request.buildRequest(this)).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                failureCallback.onFailure();
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException
            {
                request.handleResponse(response);
                dispatchError(request.getResponse());
                callback.onSuccess(request.getResponse());
            }
        });
    }

    private void flushBatch(Context context)
    {
        // When offline or with nothing queued, the run does nothing and payloads wait for the next
        // run.
        if (NetworkUtils.isNetworkConnected(context) && !pendingRequests.isEmpty())
        {
            BatchRequest batchedRequest = new BatchRequest();
            int numBatched = 0;
            while (true)
            {
                // Drains until poll returns null. Payloads added during the drain may ride in this
                // batch or wait for the next one.
                JsonPayload batchable = pendingRequests.poll();
                if (batchable != null)
                {
                    batchedRequest.addCall(batchable);
                    numBatched++;
                } else {
                    break;
                }
            }
            Log.d(TAG, "Starting batch request with " + numBatched + " items");
            try
            {
                Response response = httpClient.newCall(batchedRequest.buildRequest(this)).execute();
                // The body is closed unread to release the connection. The batch response is not
                // parsed.
                response.body().close();
            } catch (IOException e)
            {
                Log.d(TAG, "Caught IO Exception when making batch reqeust!");
            }
        }
    }

    private void scheduleBatchFlush(final Context context)
    {
        // The first run is immediate, and each later run starts ten seconds after the previous one
        // finishes, so a slow request delays the next. An unchecked exception escaping flushBatch
        // would cancel all later runs.
        batchScheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                flushBatch(context);
            }
        }, 0, 10, TimeUnit.SECONDS);
    }
}
