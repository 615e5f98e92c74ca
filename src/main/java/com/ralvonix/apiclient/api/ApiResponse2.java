/*
 * Parses an OkHttp response during construction into a JSON object, a nested map of plain values
 * and an optional API error. The HTTP status sets the success flag. The body is read as a JSON
 * object and converted recursively, with objects becoming maps and arrays becoming lists. Then
 * experiment config is built, the subclass hook runs, and the "error" entry becomes an error
 * object. isSuccess needs both a successful status and no parsed error.
 */
package com.ralvonix.apiclient.api;

import android.util.Log;

import com.ralvonix.apiclient.api.exceptions.BadJSONError;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.experiment.ExperimentConfig;
import com.ralvonix.apiclient.util.MapUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponse2
{
    private static final String TAG = ApiResponse2.class.getSimpleName();

    protected JSONObject json = null;
    protected Map<String, Object> data = new HashMap<>();
    protected JanaApiError error = null;
    protected boolean successful = false;

    public ApiResponse2(Response response)
    {
        // Runs inside the superclass constructor, so subclass field initializers run only
        // afterwards and would overwrite anything onDataParsed assigns to such fields.
        parseHttpResponse(response);
    }

    public boolean isSuccess() {
        return successful && !hasError();
    }

    protected void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public boolean hasError() {
        return error != null;
    }

    public JanaApiError getError() {
        return error;
    }

    public void setError(JanaApiError error) {
        this.error = error;
    }

    public void parseHttpResponse(Response response)
    {
        if (response == null)
        {
            setSuccessful(false);
        } else
        {
            try
            {
                setSuccessful(response.isSuccessful());
                // A status code of zero or below skips parsing and only closes the body, which
                // releases its connection.
                if (response.code() > 0)
                {
                    try
                    {
                        // string() reads the whole body and closes it. A body that is not a JSON
                        // object ends here with BadJSONError, and data is left as the empty map.
                        json = new JSONObject(response.body().string());
                    } catch (JSONException e)
                    {
                        Log.e(TAG, e.getMessage(), e);
                        setSuccessful(false);
                        setError(new BadJSONError());
                        return;
                    }
                    // data must be filled before the next three calls, because each of them reads
                    // values through getValue or MapUtils.
                    data = jsonToMap(json);
                    parseExperiments();
                    onDataParsed();
                    // The error is set last. If the "error" entry yields an error object,
                    // isSuccess becomes false even when the status was successful.
                    setError(parseError(MapUtils.get(data, Map.class, "error")));
                } else
                {
                    if (response.body() != null)
                    {
                        response.body().close();

                    }
                }
            } catch (JSONException e)
            {
                Log.d(TAG, e.getMessage(), e);
                setSuccessful(false);
                setError(new BadJSONError());
            } catch (IOException e)
            {
                Log.d(TAG, e.getMessage(), e);
                setSuccessful(false);
            }
        }
    }

    private ExperimentConfig experiment;

    public void parseExperiments()
    {
        Map<String, Object> experimentData = getValue(Map.class, "experiment_data");
        Map<String, Object> experimentMetadata = getValue(Map.class, "experiment_metadata");
        experiment = new ExperimentConfig(experimentData, experimentMetadata);
    }

    protected JanaApiError parseError(Map<String, Object> errorData)
    {
        JanaApiError error = null;
        try {
            // Any exception from createFromErrorData is swallowed and yields null, which callers
            // read as no error.
            error = JanaApiError.createFromErrorData(errorData);
        } catch (Exception e)
        {

        }
        return error;
    }

    /**
     * Hook for subclasses to read data. It runs after experiments are parsed and before the error
     * is set.
     */
    protected void onDataParsed() {

    }

    public <T> T getValue(Class classCast, String key)
    {
        return getValueOrDefault(classCast, key, null);
    }

    public <T> T getValueOrDefault(Class classCast, String key, T defaultValue)
    {
        return MapUtils.getOrDefault(data, classCast, key, defaultValue);
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<>();

        // A NULL sentinel yields an empty map instead of a conversion attempt.
        if (json != JSONObject.NULL) {
            retMap = jsonObjectToMap(json);
        }
        return retMap;
    }

    public static Map<String, Object> jsonObjectToMap(JSONObject object) throws JSONException
    {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            // JSON nulls come back as the JSONObject.NULL sentinel and are stored as they are, not
            // as Java null.
            Object o = object.get(key);
            if (o instanceof JSONArray)
            {
                // Nested values convert recursively: {"a":[1,{"b":2}]} becomes a map with a → [1,
                // {b=2}].
                o = jsonArrayToList((JSONArray)o);
            } else if (o instanceof JSONObject)
            {
                o = jsonObjectToMap((JSONObject)o);
            }
            map.put(key, o);
        }
        return map;
    }

    public static List<Object> jsonArrayToList(JSONArray array) throws JSONException
    {
        List<Object> list = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            Object o = array.get(i);
            if (o instanceof JSONArray)
            {
                o = jsonArrayToList((JSONArray)o);
            } else if (o instanceof JSONObject)
            {
                o = jsonObjectToMap((JSONObject)o);
            }
            // Element order is kept, and nested arrays and objects convert the same way as in
            // jsonObjectToMap.
            list.add(o);
        }
        return list;
    }

    public interface SuccessCallback
    {
        void onSuccess(ApiResponse2 response);
    }

    public interface FailureCallback
    {
        void onFailure();
    }
}
