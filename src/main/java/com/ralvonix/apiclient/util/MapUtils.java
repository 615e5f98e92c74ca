/*
 * Reads a typed value from a raw map, returning the default when the map is null, the key is
 * missing or the value's type doesn't match; a stored null returns null.
 */
package com.ralvonix.apiclient.util;

import java.util.Map;

public class MapUtils {
  public static <T> T get(Map map, Class clazz, String key) {
    return getOrDefault(map, clazz, key, null);
  }

  public static <T> T getOrDefault(Map map, Class clazz, String key, T defaultValue) {
    T value = defaultValue;

    if (map != null && map.containsKey(key)) {
      try {
        value = (T) clazz.cast(map.get(key));
      } catch (ClassCastException e) {
        // skip incompatible values
      }
    }

    return value;
  }
}
