/*
 * A string-to-string map of HTTP header fields that also serves as a NameValueMap: get, set and
 * setAll pass straight to HashMap's get, put and putAll, and each named setter stores its value
 * under a fixed header name. Keys are compared as plain strings, so a name spelled in a different
 * letter case becomes a separate entry.
 */
package com.tool.http;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers of one request or response, keyed by their standard names.
 */
public class HttpHeader extends HashMap<String, String> implements NameValueMap<String, String> {

    @Override
    public String get(String key) {
        return super.get(key);
    }

    @Override
    public void set(String key, String value) {
        // put replaces any earlier value for the key, so each header name holds one value.
        put(key, value);
    }

    @Override
    public void setAll(Map<String, String> map) {
        putAll(map);
    }

    public void setAccept(String value) {
        set("Accept", value);
    }

    public void setAcceptEncoding(String value) {
        set("Accept-Encoding", value);
    }

    public void setAuthorization(String value) {
        set("Authorization", value);
    }

    public void setCacheControl(String value) {
        set("Cache-Control", value);
    }

    public void setConnection(String value) {
        set("Connection", value);
    }

    public void setContentEncoding(String value) {
        set("Content-Encoding", value);
    }

    public void setContentLength(String value) {
        set("Content-Length", value);
    }

    public String getContentType() {
        // Null when no Content-Type was set; OkHttpRequest.execute then falls back to a
        // form-encoded type.
        return get("Content-Type");
    }

    public void setContentType(String value) {
        set("Content-Type", value);
    }

    public void setPragma(String value) {
        set("Pragma", value);
    }

    public void setProxyConnection(String value) {
        set("Proxy-Connection", value);
    }

    public void setUserAgent(String value) {
        set("User-Agent", value);
    }
}
