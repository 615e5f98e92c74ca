/*
 * Holds the parts of one API call: the endpoint, HTTP method, parameter map, cache flag and an
 * optional file to upload. Subclasses set the endpoint and method, and getApiResponse hands back
 * the response object that the reply is parsed into. getRequestUrl builds the full URL from host,
 * port and API version and stores it, so getUrl returns null until getRequestUrl has run. Every
 * parameter setter writes into the one params map, and asJSON turns that map into the request
 * body.
 */
package com.alrarel.client.api;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class ApiRequest {
    /**
     * Keys under which the setters below store their values in the params map.
     */
    public static String PCID = "pcid";
    public static String ANDROID_VERSION = "android_version";
    public static String KRAKEN_VERSION = "kraken_version";
    public static String SESSION_TYPE = "session_type";

    private static String API_PATH = "/api";

    public enum RequestMethod {
        GET,
        POST
    }

    public enum APIVersion {
        /**
         * BETA adds no version segment to the path, while ONE adds "/v1".
         */
        BETA(""),
        ONE("/v1");

        private String versionPath;

        APIVersion(String versionPath) {
            this.versionPath = versionPath;
        }

        /**
         * Returns the path segment itself, because getRequestUrl joins the constant straight into
         * the URL string.
         */
        public String toString() {
            return this.versionPath;
        }

        /**
         * Picks the last declared constant, ONE here, so declaration order decides which version
         * counts as latest.
         */
        public static APIVersion latest() {
            APIVersion[] values = APIVersion.values();
            return values[values.length - 1];
        }
    }

    private String endpoint;
    private Map<String, Object> params = new HashMap<String, Object>();
    private List<String> supportedParams = new ArrayList<String>();
    private List<String> requiredParams = new ArrayList<String>();
    private RequestMethod method = RequestMethod.GET;
    private String url;
    private Boolean cacheResponse = false;
    private boolean multiPart = false;
    private Uri fileUri;

    /**
     * Each subclass returns a new response object of its own type; ActivityFeedRequest, for
     * example, returns an ActivityFeedResponse.
     */
    public abstract ApiResponse getApiResponse();

    /**
     * Returns a JSONObject of the params
     * belonging to this ApiRequest
     * @return JSONObject of params
     */
    public JSONObject asJSON() {
        return new JSONObject(getParams());
    }

    public void setMethod(ApiRequest.RequestMethod method) {
        this.method = method;
    }

    public RequestMethod getMethod() {
        return this.method;
    }

    /**
     * True when params holds any key that is not in supportedParams; with an empty supported list,
     * any non-empty params counts as unsupported.
     */
    private boolean unsupportedParams() {
        return !this.supportedParams.containsAll(this.params.keySet());
    }

    /**
     * True when any name in requiredParams is not a key of params; an empty required list always
     * gives false.
     */
    private boolean missingRequired() {
        return !this.params.keySet().containsAll(this.requiredParams);
    }

    public String getRequestUrl(String host, Integer port, APIVersion apiVersion) {
        String requestUrl;
        if(port == null || port == 80) {
            requestUrl = host;
        } else {
            requestUrl = host + ":" + port;
        }
        this.url = requestUrl + API_PATH + apiVersion + "/" + this.endpoint;
        return this.url;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Returns the live map, so puts by callers or subclasses, such as auth_token, become part of
     * the request.
     */
    public Map<String, Object> getParams() {
        return this.params;
    }

    public void setAndroidVersion(String androidVersion) {
        this.params.put(ANDROID_VERSION, androidVersion);
    }

    public void setKrakenVersion(String krakenVersion) {
        this.params.put(KRAKEN_VERSION, krakenVersion);
    }

    public void setPcid(String pcid) {
        this.params.put(PCID, pcid);
    }

    public void setSessionType(String sessionType) { this.params.put(SESSION_TYPE, sessionType);}

    public void setSessionId(String sessionId) {}

    public String getUrl() {
        return this.url;
    }

    public String getEndpoint() {
        return this.endpoint;
    }

    public Boolean getCacheResponse() {
        return cacheResponse;
    }

    public void setCacheResponse(Boolean cacheResponse) {
        this.cacheResponse = cacheResponse;
    }

    /*
    * Is this request being used for a multiPart api request
    */
    public boolean isMultiPart() {
        return this.multiPart;
    }

    /*
    * Returns local file URI for file upload.
    *
    * @return Uri of local file.
    */
    public Uri getFileUri(){
       return this.fileUri;
    }

    /*
    * Sends this request as multipart, with the local file as its upload part.
    */
    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
        // multiPart tracks whether a file is set, so passing null turns multipart back off.
        this.multiPart = fileUri != null;
    }
}
