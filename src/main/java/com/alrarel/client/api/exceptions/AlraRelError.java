/*
 * Base exception for API errors, holding a string resource id for the user message, a type and
 * details from the server reply, and request data (execution time, byte size, URL) that callers
 * set. The Object constructor treats a String as the type and reads a JSON object's name and
 * details keys. Most subclasses here skip that constructor and parse their own keys after the
 * implicit no-arg call.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AlraRelError extends Exception {

    // Default message is the generic client error
    private int messageId = R.string.api_client_error;
    /**
     * Null until setExecutionTime is called; unlike requestByteSize, its getter passes null
     * through.
     */
    private Long executionTime;
    private Long requestByteSize = 0L;
    private String url;
    private String errorType = "";
    private String errorDetails = "";

    public AlraRelError() {}

    public AlraRelError(int messageId) { this.messageId = messageId; }

    /**
     * A null errorObject throws NullPointerException at getClass. Any type other than String or
     * JSONObject leaves type and details as empty strings.
     */
    public AlraRelError(Object errorObject) {
        if (String.class.isAssignableFrom(errorObject.getClass())) {
            setErrorType((String)errorObject);
        } else if (JSONObject.class.isAssignableFrom(errorObject.getClass())) {
            JSONObject error = (JSONObject)errorObject;

            // If reading details throws, a name already read is kept and the exception is
            // swallowed.
            try {
                if (error.has("name")) {
                    setErrorType(error.getString("name"));
                }

                if (error.has("details")) {
                    setErrorDetails(error.getString("details"));
                }
            } catch (JSONException e) {
                //NO-OP
            }
        }
    }

    public int getMessageId() {
        return this.messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public Long getExecutionTime() {
        return this.executionTime;
    }

    public void setExecutionTime(Long executionTime) {
        this.executionTime = executionTime;
    }

    public Long getRequestByteSize() {
        // Covers setRequestByteSize(null), so callers always get a number.
        if (this.requestByteSize == null) {
            return 0L;
        }
        return this.requestByteSize;
    }

    public void setRequestByteSize(Long requestByteSize) {
        this.requestByteSize = requestByteSize;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Uses the runtime class, so an InvalidLogin yields "ERROR: InvalidLogin".
     */
    public String getErrorLabel() {
        return "ERROR: " + getClass().getSimpleName();
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    public String getErrorDetails() {
        return this.errorDetails;
    }
}
