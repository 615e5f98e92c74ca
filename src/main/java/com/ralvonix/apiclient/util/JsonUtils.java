/*
 * Converts Java maps, collections, arrays and scalar values into org.json objects, then drops
 * top-level keys whose value is JSON null. toJson is the entry point: it builds a JSONObject from
 * a map, either with the platform constructor on API 19 and later or with the recursive mapToJson
 * path on older versions. On the recursive path, toJsonValue picks a conversion for each value and
 * calls arrayToJson, collectionToJson or mapToJson for nested containers, and these call back into
 * it for each element.
 */
package com.ralvonix.apiclient.util;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
  private static final String TAG = JsonUtils.class.getSimpleName();

  /**
   * Copies every key whose value is present and not null into a new object. An object with no keys is returned
   * as is, not copied.
   */
  public static JSONObject removeNulls(JSONObject jsonObject) {
    JSONArray keys = jsonObject.names();
    if (keys == null || keys.length() == 0) {
      return jsonObject;
    }

    JSONObject result = new JSONObject();
    for (int i=0; i<keys.length(); i++) {
      try {
        String key = keys.getString(i);
        if (!jsonObject.isNull(key)) {
          result.put(key, jsonObject.get(key));
        }
      }
      catch (JSONException e) {
        // skip
      }
    }
    return result;
  }

  public static JSONObject toJson(Map map) {
    JSONObject object;

    if (Build.VERSION.SDK_INT >= 19) {
      object = new JSONObject(map);
    }
    else {
      try {
        object = mapToJson(map);
      } catch (JSONException e) {
        // A failed manual conversion is logged and replaced by an empty object, so no
        // JSONException reaches the caller.
        Log.e(TAG, e.getMessage(), e);
        object = new JSONObject();
      }
    }
    // Only top-level nulls are removed; a JSON null inside a nested object or array stays.
    return removeNulls(object);
  }

  public static JSONObject mapToJson(Map copyFrom) throws JSONException {
    JSONObject object = new JSONObject();
    @SuppressWarnings("unchecked") // Unsafe operation
        Map<String, ?> contentsTyped = (Map<String, ?>) copyFrom;
    for (Map.Entry<String, ?> entry : contentsTyped.entrySet()) {
      String key = entry.getKey();
      // A null key aborts the whole conversion instead of being skipped.
      if (key == null) throw new NullPointerException("key == null");
      // When toJsonValue returns Java null, org.json's put removes the key, so values that can't
      // be converted are left out.
      object.put(key, toJsonValue(entry.getValue()));
    }
    return object;
  }

  public static Object toJsonValue(Object value) {
    if (value == null) {
      return JSONObject.NULL;
    }
    // Values that are already JSON pass through unchanged, and JSONObject.NULL stays a marker for
    // removeNulls to drop later.
    if (value instanceof JSONArray
        || value instanceof JSONObject
        || value.equals(JSONObject.NULL))
    {
      return value;
    }

    try {
      if (Collection.class.isAssignableFrom(value.getClass())) {
        return collectionToJson((Collection)value);
      }
      else if (value.getClass().isArray()) {
        return arrayToJson(value);
      }
      else if (Map.class.isAssignableFrom(value.getClass())) {
        return mapToJson((Map)value);
      }
      else if (value instanceof Boolean ||
          value instanceof Byte ||
          value instanceof Character ||
          value instanceof Double ||
          value instanceof Float ||
          value instanceof Integer ||
          value instanceof Long ||
          value instanceof Short ||
          value instanceof String)
      {
        return value;
      }
      else if (value.getClass().getPackage().getName().startsWith("java.")) {
        return value.toString();
      }
    }
    catch (Exception e) {
      // Any exception while converting, including one from a nested container, turns this value
      // into null instead of propagating.
      return null;
    }

    return null;
  }

  public static JSONArray arrayToJson(Object object) throws JSONException {
    if (! object.getClass().isArray()) {
      throw new JSONException("Not a primitive array: " + object.getClass());
    }
    final int length = Array.getLength(object);
    JSONArray jsonArray = new JSONArray();
    for (int i = 0; i < length; ++i) {
      // Array.get boxes primitive elements, so an int[] {1, 2} becomes [1, 2] by the same path as
      // object arrays.
      jsonArray.put(toJsonValue(Array.get(object, i)));
    }
    return jsonArray;
  }

  public static JSONArray collectionToJson(Collection collection) throws JSONException {
    if (!Collection.class.isAssignableFrom(collection.getClass())) {
      throw new JSONException("Not a collection: " + collection.getClass());
    }
    JSONArray jsonArray = new JSONArray();
    int i = 0;
    for (final Object obj : collection) {
      // Indexes are set explicitly in iteration order, so the array keeps the collection's order,
      // and null elements become JSONObject.NULL.
      jsonArray.put(i++, toJsonValue(obj));
    }
    return jsonArray;
  }
}
