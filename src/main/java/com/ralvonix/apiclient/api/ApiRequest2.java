/*
 * Base for JSON POST requests. Subclasses fill a parameter map and name an endpoint. buildRequest
 * adds the client's device and app fields plus a timestamp, then posts the map as a UTF-8 JSON
 * body to the base URI joined with the endpoint. handleResponse turns the OkHttp response into the
 * subclass's typed result, which getResponse returns and which is null before then.
 */
package com.ralvonix.apiclient.api;

import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.apiclient.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class ApiRequest2<R extends ApiResponse2>
{
    private static final String TAG = ApiRequest2.class.getSimpleName();
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private R response;

    /**
     * Subclass values and client fields share this map, so a subclass value under a client field's
     * name is overwritten when buildRequest runs.
     */
    private Map<String, Object> params = new HashMap<>();

    protected ApiRequest2() {}

    private void addClientParams(JanaApiClient client)
    {
        params.put("hardware_id", client.getDeviceId());
        params.put("app_id", client.getAppId());
        params.put("app_version", client.getAppVersion());
        params.put("request_timestamp", Clock.getInstance().currentTimeMillis());
        params.put("country_version", client.getCountryVersion());
    }

    protected final void putParam(String key, Object value)
    {
        params.put(key, value);
    }

    protected final void removeParam(String key) {
        params.remove(key);
    }

    protected final Map<String, Object> getParams() {
        // Returns a copy, so callers can change it without touching the map that gets serialized.
        return new HashMap<>(params);
    }

    public final R getResponse() {
        return response;
    }

    public JSONObject toJson()
    {
        return JsonUtils.toJson(params);
    }

    public RequestBody createRequestBody() {
        return RequestBody.create(JSON_MEDIA_TYPE, toJson().toString());
    }

    protected abstract String getEndpoint();

    public String getUrl(JanaApiClient client)
    {
        // Plain concatenation adds no separator: a base of "api/" and the endpoint "v1/batch" give
        // "api/v1/batch".
        return client.getBaseUri() + getEndpoint();
    }

    public Request buildRequest(JanaApiClient client)
    {
        // Client fields go in before the body is built, so they are serialized, and each build
        // refreshes request_timestamp.
        addClientParams(client);
        Request.Builder requestBuilder = new Request.Builder()
                .url(getUrl(client))
                .post(createRequestBody());
        return requestBuilder.build();
    }

    public final void handleResponse(Response response)
    {
        this.response = parseResponse(response);
    }

    protected abstract R parseResponse(Response response);
}
