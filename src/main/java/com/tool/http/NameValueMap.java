/*
 * Extends Map with helpers to get, set and bulk-set values by string key.
 */
package com.tool.http;

import java.util.Map;

public interface NameValueMap<K, V> extends Map<K, V> {

    String get(String key);

    void set(String key, String value);

    void setAll(Map<String, String> map);
}
