/*
 * Stands in for a network request handler. It creates the request's response object and, if given
 * a fixed JSON reply, parses that reply into it at once. It then sleeps on an AsyncTask and
 * invokes the request's callbacks in onPostExecute. No requests are tracked, so the in-process
 * check, cancellation and active count do nothing.
 */
package com.alrarel.client.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelRequestHandler;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.Unauthorized;
import com.alrarel.client.api.exceptions.UpdateRequired;

import org.json.JSONException;
import org.json.JSONObject;

public class MockAlraRelRequestHandler implements AlraRelRequestHandler {

    private static final String TAG = "MockAlraRelRequestHandler";

    /**
     * Parsed once by the constructor and parsed into each request's response. When it is null,
     * responses are left unparsed.
     */
    private JSONObject mockResponse = null;
    /**
     * Milliseconds to sleep before the callbacks run.
     */
    private Integer delayTime = 2000;
    private boolean limitOneRequest = false;

    public MockAlraRelRequestHandler() {
    }

    /**
     * Create MockAlrarelRequestHandler using a response JSON String, it will be handed back as the response.
     *
     * @param mockResponse The mock response JSON string
     *
     */
    public MockAlraRelRequestHandler(String mockResponse) {
        try {
            this.mockResponse = new JSONObject(mockResponse);
        } catch (JSONException e) {
            // Bad JSON fails when the handler is constructed, not when the first request is made.
            throw new IllegalArgumentException("Mock response is not valid JSON", e);
        }
    }

    @Override
    public boolean isRequestInProcess(AlraRelRequest request) {
        return false;
    }

    @Override
    public void cancelRequest(Context mAppContext, AlraRelRequest request) {
        // do nothing
    }

    @Override
    public void processRequest(final Context mAppContext, final AlraRelRequest alraRelRequest) {
        // The start time is taken before the sleep, so the reported execution time includes
        // delayTime, about 2000 ms by default.
        alraRelRequest.setStartTime(System.currentTimeMillis());
        final ApiRequest apiRequest = alraRelRequest.getRequest();
        final ApiResponse apiResponse = apiRequest.getApiResponse();
        final AlraRelResponse alrarelResponse = new AlraRelResponse(apiResponse);
        if (mockResponse != null) {
            // Parsing runs synchronously on the calling thread; only delivery is delayed.
            apiResponse.parseResponse(mockResponse);
        }

        Log.d(TAG, apiRequest.getClass().getCanonicalName() + " ######### mock call started");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // If the sleep is interrupted, the trace is printed and the callbacks still
                    // run, just early.
                    Thread.sleep(delayTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Log.d(TAG, apiRequest.getClass().getCanonicalName() + " ######### mock call complete");
                super.onPostExecute(aVoid);
                alraRelRequest.setFinishTime(System.currentTimeMillis());
                alrarelResponse.setExecutionTime(alraRelRequest.calculateExecutionTime());
                alrarelResponse.setUrl("MOCKED - " +  alraRelRequest.getRequest().getClass().getCanonicalName());
                if (apiResponse.getError() != null) {
                    AlraRelError alraRelError = apiResponse.getError();
                    // The specific callbacks are used only when registered. An Unauthorized or
                    // UpdateRequired error with no matching callback falls through to the general
                    // error callback.
                    if (Unauthorized.class.isAssignableFrom(alraRelError.getClass()) && alraRelRequest.getUnauthorizedCallback() != null) {
                        alraRelRequest.getUnauthorizedCallback().onUnauthorized((Unauthorized) alraRelError);
                    } else if (UpdateRequired.class.isAssignableFrom(alraRelError.getClass()) && alraRelRequest.getUpdateRequiredCallback() != null) {
                        alraRelRequest.getUpdateRequiredCallback().onUpdateRequired((UpdateRequired) alraRelError);
                    } else {
                        alraRelRequest.getErrorCallback().onErrorResponse(alraRelError);
                    }
                } else {
                    // With no error, including when no mock reply was set, the success callback
                    // receives the wrapped response.
                    alraRelRequest.getCallback().onResponse(alrarelResponse);
                }
            }
        }.execute();
    }

    @Override
    public int getActiveRequestCount() {
        return 0;
    }

    public void setLimitOneRequest(boolean limitOneRequest) {
        this.limitOneRequest = limitOneRequest;
    }

}
