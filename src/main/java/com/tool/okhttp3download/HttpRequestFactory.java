/*
 * Builds an HttpRequest for a URI and method; OkHttpRequestFactory implements it with OkHttp.
 */
package com.tool.okhttp3download;

import com.tool.http.HttpMethod;
import com.tool.http.HttpRequest;

import java.io.IOException;
import java.net.URI;

public interface HttpRequestFactory {
    HttpRequest createHttpRequest(URI uri, HttpMethod method) throws IOException;
}
