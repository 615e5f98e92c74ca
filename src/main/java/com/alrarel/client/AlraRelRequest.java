/*
 * Wraps one ApiRequest with the callbacks, processing hooks, cache flag, priority and timing data
 * that go with it while it waits to be sent and is handled. The callback getters never hand back
 * null for the success or error path, because they substitute no-op defaults, while the
 * unauthorized and update-required callbacks may stay null. Timing fields are filled in through
 * setters, and calculateExecutionTime turns the start and finish stamps into a duration. Tag
 * methods build strings for logging and counting from the wrapped request's class name and
 * endpoint, so a request must be present before any of them is called.
 */
package com.alrarel.client;

import com.android.volley.Request;
import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ExperimentUpdatingRequest;
import com.alrarel.client.api.ReviewPromptDateUpdatingRequest;
import com.alrarel.client.impl.VolleyAlraRelBaseRequest;

//maintains state of a request scheduled to be sent out
public class AlraRelRequest<T> {

    ApiRequest request;                    // The specific ApiRequest subtype associated with this AlraRelRequest.
    AlraRelResponse.ResponseCallback callback;      // How the AlraRelResponse returned from AlraRelRequest is handled.
    AlraRelResponse.ErrorResponseCallback errorCallback;     // How any errors resulting from AlraRelRequest are handled.
    AlraRelResponse.UnauthorizedCallback unauthorizedCallback;     // How any errors relating to AlraRelRequest not being authorized are handled.
    AlraRelResponse.UpdateRequiredCallback updateRequiredCallback; // How any errors relating to AlraRelRequest being too outdated and thus requiring update are handled.
    AlraRelResponse.ResponsePostProcess responsePostProcess; // A developer-defined postprocessor function to be run on the AlraRelResponse received for this AlraRelRequest
    AlraRelResponse.ResponsePreprocess responsePreprocess; // A developer-defined preprocessor function to be run on the AlraRelResponse received for this AlraRelRequest
    RequestPreprocess requestPreprocess; // A developer-defined preprocessor function to be run on this AlraRelRequest

    VolleyAlraRelBaseRequest referenceToVolleyRequest;
    /**
     * Both start and finish default to 0, so an untouched request reports an execution time of 0
     * rather than failing on a null.
     */
    private Long startTime = Long.valueOf(0);
    /**
     * Unlike start and finish, these two stay null until set, and their getters return null in
     * that case.
     */
    private Long preprocessResponseAt;
    private Long postprocessResponseAt;
    private Long finishTime = Long.valueOf(0);
    private Long requestByteSize = 0L;
    private String networkType;

    private boolean trackTiming = false;
    private boolean callErrorCallbackOnStartSessionFail = false;

    /**
     * Callbacks are marked for the background by default, and priority starts at LOW, until the
     * setters below change them.
     */
    private boolean isCallbackBackgrounded = true;
    private Request.Priority priority = Request.Priority.LOW;

    public AlraRelRequest(ApiRequest request, AlraRelResponse.ResponseCallback callback, AlraRelResponse.ErrorResponseCallback errorCallback) {
        this.request = request;
        this.callback = callback;
        this.errorCallback = errorCallback;
    }

    public AlraRelRequest(ApiRequest request) {
        // Gives no-op success and error callbacks, so the response is quietly dropped unless other
        // callbacks are set later.
        this(request, AlraRelResponse.DefaultCallback(), AlraRelResponse.DefaultErrorCallback());
    }

    public AlraRelRequest(ApiRequest request, AlraRelResponse.ResponseCallback callback) {
        this(request, callback, AlraRelResponse.DefaultErrorCallback());
    }


    /**
     * The hook receives the whole AlraRelRequest rather than only the ApiRequest, so it can read
     * or change callbacks, priority and other settings too.
     */
    public interface RequestPreprocess<T extends ApiRequest> {
        //A preprocessor on what's in the request
        void preprocess(AlraRelRequest request);
    }

    /**
     * Both preprocessors are replaced together, so passing null for one clears any earlier value.
     */
    public void setPreprocessors(RequestPreprocess requestPreprocess,
                                 AlraRelResponse.ResponsePreprocess responsePreprocess) {
        this.requestPreprocess = requestPreprocess;
        this.responsePreprocess = responsePreprocess;
    }

    public void setPostProcessors(AlraRelResponse.ResponsePostProcess responsePostProcess) {
        this.responsePostProcess = responsePostProcess;
    }

    public AlraRelResponse.ResponsePostProcess getResponsePostProcess() {
        return responsePostProcess;
    }

    public boolean isTracked() {
        return this.trackTiming;
    }

    public void setTrack(boolean track) {
        this.trackTiming = track;
    }

    public ApiRequest getRequest() {
        return this.request;
    }

    /**
     * The cache flag is stored on the wrapped ApiRequest, not here, so getCacheResponse reads back
     * the same value.
     */
    public void setUseCache(boolean shouldCache) {
        getRequest().setCacheResponse(shouldCache);
    }

    public AlraRelResponse.ResponseCallback getCallback() {
        // A null callback is swapped for a fresh no-op on every call, so callers can invoke the
        // result without checking for null.
        return callback == null ? AlraRelResponse.DefaultCallback() : callback;
    }

    public AlraRelResponse.ErrorResponseCallback getErrorCallback() {
        return errorCallback == null ? AlraRelResponse.DefaultErrorCallback() : errorCallback;
    }

    /**
     * No default is supplied here, so callers must handle a null result when none was set.
     */
    public AlraRelResponse.UnauthorizedCallback getUnauthorizedCallback() {
        return unauthorizedCallback;
    }

    public void setUnauthorizedCallback(AlraRelResponse.UnauthorizedCallback callback) {
        this.unauthorizedCallback = callback;
    }

    public AlraRelResponse.UpdateRequiredCallback getUpdateRequiredCallback() {
        return updateRequiredCallback;
    }

    public void setUpddateRequiredCallback(AlraRelResponse.UpdateRequiredCallback callback) {
        this.updateRequiredCallback = callback;
    }

    public void setErrorCallback(AlraRelResponse.ErrorResponseCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * The result is the finish stamp minus the start stamp, clamped at 0: start 1000 and finish
     * 1250 give 250, while start 1000 with finish still at 0 gives -1000, which becomes 0.
     */
    public Long calculateExecutionTime() {
        Long executionTime = finishTime - startTime;
        if (executionTime < 0) {
            executionTime = 0L;
        }
        return executionTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setResponsePreprocessAt(Long preProcessAt) {
        this.preprocessResponseAt = preProcessAt;
    }

    public Long getPreprocessResponseAt() {
        return this.preprocessResponseAt;
    }

    public void setResponsePostprocessAt(Long postProcessAt) {
        this.postprocessResponseAt = postProcessAt;
    }

    public Long getPostprocessResponseAt() {
        return this.postprocessResponseAt;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getNetworkType() {
        return this.networkType;
    }

    public void setFinishTime(Long finishTime) {
        this.finishTime = finishTime;
    }

    public Long getRequestByteSize() {
        return requestByteSize;
    }

    public void setRequestByteSize(Long requestByteSize) {
        this.requestByteSize = requestByteSize;
    }

    public AlraRelResponse.ResponsePreprocess getResponsePreprocess() {
        return responsePreprocess;
    }

    public RequestPreprocess getRequestPreprocess() {
        return requestPreprocess;
    }

    /**
     * The callback class name comes through getCallback, so an unset callback shows the class name
     * of the anonymous default.
     */
    public String getLoggingTag() {
        String endpoint = getRequest().getEndpoint();
        String callbackName = "NONE";

        AlraRelResponse.ResponseCallback responseCallback = this.getCallback();
        if (responseCallback != null) {
            callbackName = responseCallback.getClass().getName();
        }

        return "[ " + getRequest().getClass().getName() + " | ResponseCallback: " + callbackName + " ]";
    }

    public String getShortLoggingTag() {
        return "[ " + getRequest().getClass().getName() + " ]";
    }

    /**
     * Keeps only the text after the last dot of the class name: a request class a.b.FooRequest
     * with endpoint "x" gives "FooRequest:x". A name with no dot gives -1 + 1 = 0 as the start
     * index, so it is kept whole.
     */
    public String getCounterTag() {
        String endpoint = getRequest().getEndpoint();
        String requestClassNameWithoutPeriodsBefore = getRequest().getClass().getName();
        requestClassNameWithoutPeriodsBefore = requestClassNameWithoutPeriodsBefore.substring(requestClassNameWithoutPeriodsBefore.lastIndexOf(".") + 1);
        return requestClassNameWithoutPeriodsBefore + ":" + endpoint;
    }

    public Boolean getCacheResponse() {
        return getRequest().getCacheResponse();
    }

    /**
     * Experiment updates are recognised only by the request type, and a null request counts as
     * false.
     */
    public boolean updatesExperimentData() {
        ApiRequest req = getRequest();

        return req == null ? false : req instanceof ExperimentUpdatingRequest;
    }

    public boolean updatesReviewPromptData() {
        ApiRequest req = getRequest();

        return req == null ? false : req instanceof ReviewPromptDateUpdatingRequest;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setReferenceToVolleyRequest(VolleyAlraRelBaseRequest req) {
        this.referenceToVolleyRequest = req;
    }

    public VolleyAlraRelBaseRequest getReferenceToVolleyRequest() {
        return referenceToVolleyRequest;
    }

    public boolean isCallErrorCallbackOnStartSessionFail() {
        return callErrorCallbackOnStartSessionFail;
    }

    public boolean isCallbackBackgrounded() {
        return isCallbackBackgrounded;
    }

    /**
     * This only stores the flag, which isCallbackBackgrounded later reports.
     */
    public void setCallbackInBackground(boolean isCallbackBackgrounded){
        this.isCallbackBackgrounded = isCallbackBackgrounded;
    }

    public void setCallErrorCallbackOnStartSessionFail(boolean callErrorCallbackOnStartSessionFail) {
        this.callErrorCallbackOnStartSessionFail = callErrorCallbackOnStartSessionFail;
    }

    public Request.Priority getPriority() {
        return priority;
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        // Gives, for example, "x(LOW)" for endpoint "x" at the default priority.
        return this.getRequest().getEndpoint() + "(" + priority + ")";
    }
}
