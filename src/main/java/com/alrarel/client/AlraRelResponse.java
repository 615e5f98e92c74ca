/*
 * Holds the outcome of one request: a parsed ApiResponse, an AlraRelError, or both, together with
 * headers, status code and sizes. Success is decided only by whether an error is present. The
 * setters for execution time, request byte size and URL also copy the value onto the error when
 * there is one, so error reports carry the same figures. The response size is taken from the
 * Content-Length header when it parses, and otherwise from the length given at construction.
 */
package com.alrarel.client;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.Unauthorized;
import com.alrarel.client.api.exceptions.UpdateRequired;
import com.alrarel.client.utils.Strings;

import java.util.Map;

/**
 * Carries either a parsed ApiResponse or an AlraRelError, plus the transport details used for size
 * and timing reporting.
 */
public class AlraRelResponse<T> {

    public interface ErrorResponseCallback {
        public void onErrorResponse(AlraRelError error);
    }

    public interface UnauthorizedCallback {
        public void onUnauthorized(Unauthorized unauthorized);
    }

    public interface UpdateRequiredCallback {
        public void onUpdateRequired(UpdateRequired error);
    }

    public interface ResponseCallback<T> {
        public void onResponse(AlraRelResponse<T> alrarelResponse);
    }

    /**
     * Builds a new no-op instance on every call, which request getters use in place of a null
     * callback.
     */
    public static ResponseCallback DefaultCallback() {
        return new ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse alrarelResponse) {

            }
        };
    }

    public static ErrorResponseCallback DefaultErrorCallback() {
        return new ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError alrarelError) {
            }
        };
    }

    public final static String contentLengthHeader = "Content-Length";

    public final ApiResponse response;
    public final AlraRelError error;
    private Long executionTime = 0L;
    private Long requestByteSize = 0L;
    /**
     * Given at construction and used as the fallback size when the header is missing, blank or not
     * a number.
     */
    private int contentLength = 0;
    private Map<String, String> responseHeaders;
    private Integer statusCode;
    private String url;

    public interface ResponsePreprocess<T extends ApiResponse> {
        void preprocess(AlraRelRequest mcentrequest, AlraRelResponse response);
    }

    public interface ResponsePostProcess<T extends ApiResponse> {
        void postProcess(AlraRelRequest mcentrequest, AlraRelResponse response);
    }

    /**
     * Has no headers, a null status code and a content length of 0, so the size reported is 0.
     */
    public AlraRelResponse(ApiResponse response) {
        this(response, null, null, null, 0);
    }

    public AlraRelResponse(ApiResponse response, Map<String, String> responseHeaders, Integer statusCode, int contentLength) {
        this(response, null, responseHeaders, statusCode, contentLength);
    }

    public AlraRelResponse(AlraRelError error, Map<String, String> responseHeaders, Integer statusCode, int contentLength) {
        this(null, error, responseHeaders, statusCode, contentLength);
    }

    /**
     * Both a response and an error may be passed, and isSuccess then reports failure because it
     * checks only the error.
     */
    public AlraRelResponse(ApiResponse response, AlraRelError error, Map<String, String> responseHeaders, Integer statusCode, int contentLength) {
        this.response = response;
        this.error = error;
        this.responseHeaders = responseHeaders;
        this.statusCode = statusCode;
        this.contentLength = contentLength;
    }

    /**
     * A success may still carry a null response when the single-argument constructor was given
     * null.
     */
    public boolean isSuccess() {
        return this.error == null;
    }

    /**
     * The cast is unchecked, so asking for the wrong subtype throws ClassCastException in the
     * caller where the result is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    public <R extends ApiResponse> R getApiResponse() {
        return (R) this.response;
    }

    public Long getExecutionTime() {
        return executionTime;
    }

    /**
     * Copies the value onto the error so that error reporting sees the same duration.
     */
    public void setExecutionTime(Long executionTime) {
        this.executionTime = executionTime;
        if (this.error != null) {
            this.error.setExecutionTime(executionTime);
        }
    }

    public Long getRequestByteSize() {
        // Guards against a null stored through the setter, returning 0 instead.
        return (requestByteSize == null) ? 0L : requestByteSize;
    }

    public void setRequestByteSize(Long requestByteSize) {
        this.requestByteSize = requestByteSize;
        if (this.error != null) {
            this.error.setRequestByteSize(requestByteSize);
        }
    }

    public AlraRelError getError() {
        return this.error;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        if (this.error != null) {
            this.error.setUrl(url);
        }
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    /**
     * With a header value of "512" this returns 512. With "abc" the parse fails and contentLength
     * is used. A missing or blank header also falls back. The lookup uses the exact key
     * "Content-Length", so whether other casings match depends on the map that was passed in.
     */
    public int getResponseSizeInBytes() {
        if (responseHeaders != null) {
            String contentLengthStr = responseHeaders.get(contentLengthHeader);
            if (!Strings.isBlank(contentLengthStr)) {
                try {
                    return Integer.parseInt(contentLengthStr);
                } catch (NumberFormatException e) {
                    // Fall back to contentLength below
                }
            }
        }
        return contentLength;
    }


}
