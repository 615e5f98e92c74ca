/*
 * Adds a "signature" parameter before the body is built. The signature is a lowercase hex SHA-1
 * over the request's JSON, walked with object keys sorted at every level. Each key and scalar
 * value is fed as UTF-8 text, and nested objects and arrays are handled recursively. The body then
 * carries every parameter plus the signature.
 */
package com.ralvonix.apiclient.api;

import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SignedRequest<R extends ApiResponse2> extends ApiRequest2<R>
{
    private static final String TAG = SignedRequest.class.getSimpleName();

    @Override
    public RequestBody createRequestBody() {
        // Drops any signature from an earlier build, so it is not digested with the rest and
        // repeated builds sign the same content.
        removeParam("signature");
        Map<String, Object> postArgs = getParams();
        normalizeNumbers(postArgs);
        try {
            putParam("signature", computeSignature(postArgs));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return super.createRequestBody();
    }

    private void normalizeNumbers(Map<String, Object> postArgs) {
        Iterator<Map.Entry<String, Object>> mapIterator = postArgs.entrySet().iterator();
        while (mapIterator.hasNext()) {
            Map.Entry<String, Object> pair = mapIterator.next();
            Object value = pair.getValue();
            // Whole-valued numbers become Long: Double 3.0 gives 3L and 2.5 stays. NaN also stays,
            // since its long value 0 differs from it, and 1e19 stays because its long value clamps
            // to Long.MAX_VALUE.
            if (value != null && value instanceof Number) {
                Number num = (Number)value;
                Long numLongVal = num.longValue();
                if (num.doubleValue() == numLongVal.longValue()) {
                    // Replacing the value of an existing key is not a structural change, so the
                    // entry iterator stays valid.
                    postArgs.put(pair.getKey(), numLongVal);
                }
            }
        }
    }

    private String computeSignature(Map<String, Object> postArgs) throws NoSuchAlgorithmException
    {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA1");

        JSONObject postJSON = toJson();
        try
        {
            digestJson(messageDigest, postJSON);
        } catch (JSONException e)
        {
            // On a JSON error, the digest is finished with whatever was fed so far.
            Log.e(TAG, e.getMessage(), e);
        }
        byte[] result = messageDigest.digest();
        StringBuffer sb = new StringBuffer();
        // Hex-encode each byte as two lowercase digits
        for (int i = 0; i < result.length; i++) {
            // For example, byte 0x0a gives 266, then "10a", then "0a". Byte -1 masks to 255, gives
            // "1ff", then "ff". SHA-1's 20 bytes make 40 characters.
            sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

    private void digestJson(MessageDigest messageDigest, JSONObject jsonObject) throws JSONException
    {
        JSONArray keyNames = jsonObject.names();
        List<String> keys = new ArrayList<>();
        // names() is null for an empty object, which then feeds nothing.
        for (int i = 0; keyNames != null && i < keyNames.length(); i++) {
            keys.add(keyNames.getString(i));
        }
        // Keys use natural string order, so the signature does not depend on insertion order:
        // {"b":1,"a":"x"} feeds a, x, b, 1.
        Collections.sort(keys);
        for (String key : keys)
        {
            messageDigest.update(key.getBytes(Charset.forName("UTF-8")));
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject)
            {
                digestJson(messageDigest, (JSONObject)value);
            } else if (value instanceof JSONArray)
            {
                digestJson(messageDigest, (JSONArray)value);
            } else
            {
                // Scalars feed their string form, and a JSON null feeds the text null.
                messageDigest.update(String.valueOf(value).getBytes(Charset.forName("UTF-8")));
            }
        }
    }

    private void digestJson(MessageDigest messageDigest, JSONArray jsonArray) throws JSONException
    {
        // Element order counts, and no index is fed.
        for (int i = 0; i < jsonArray.length(); i++)
        {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject)
            {
                digestJson(messageDigest, (JSONObject)value);
            } else if (value instanceof JSONArray)
            {
                digestJson(messageDigest, (JSONArray)value);
            } else
            {
                messageDigest.update(String.valueOf(value).getBytes(Charset.forName("UTF-8")));
            }
        }
    }
}
