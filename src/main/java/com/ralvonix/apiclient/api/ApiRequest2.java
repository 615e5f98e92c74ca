package com.ralvonix.apiclient.api;

import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.apiclient.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.t;
import okhttp3.x;
import okhttp3.y;
import okhttp3.z;

import org.json.JSONObject;

public abstract class ApiRequest2<R extends ApiResponse2>
{
    private static final String TAG = ApiRequest2.class.getSimpleName();
    private static final t JSON_MEDIA_TYPE = t.a("application/json; charset=utf-8");

    private R response;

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
        return new HashMap<>(params);
    }

    public final R getResponse() {
        return response;
    }

    public JSONObject toJson()
    {
        return JsonUtils.toJson(params);
    }

    public y createRequestBody() {
        y body =  y.a(JSON_MEDIA_TYPE, toJson().toString());
        return body;
    }

    protected abstract String getEndpoint();

    public String getUrl(JanaApiClient client)
    {
        return client.getBaseUri() + getEndpoint();
    }

    public x buildRequest(JanaApiClient client)
    {
        addClientParams(client);
        x.a_2 requestBuilder = new x.a_2()
                .a(getUrl(client))
                .a(createRequestBody());
        return requestBuilder.a();
    }

    public final void handleResponse(z response)
    {
        this.response = parseResponse(response);
    }

    protected abstract R parseResponse(z response);
}
