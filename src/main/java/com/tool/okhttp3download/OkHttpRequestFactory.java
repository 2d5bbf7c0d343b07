/*
 * Creates OkHttpRequest objects that use the factory's current OkHttpClient, whose timeouts can be
 * changed between calls.
 */
package com.tool.okhttp3download;

import com.tool.http.HttpMethod;
import com.tool.http.HttpRequest;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpRequestFactory implements HttpRequestFactory {
    private OkHttpClient mClient;

    public OkHttpRequestFactory() {
        mClient = new OkHttpClient();
    }

    public OkHttpRequestFactory(OkHttpClient client) {
        mClient = client;
    }

    public void setReadTimeOut(int millis) {
        // OkHttpClient is immutable, so each setter builds a new client from the old one's
        // settings. Requests created earlier keep the client they were handed.
        mClient = mClient.newBuilder().readTimeout(millis, TimeUnit.MILLISECONDS).build();
    }

    public void setWriteTimeOut(int millis) {
        mClient = mClient.newBuilder().writeTimeout(millis, TimeUnit.MILLISECONDS).build();
    }

    public void setConnectionTimeOut(int millis) {
        mClient = mClient.newBuilder().connectTimeout(millis, TimeUnit.MILLISECONDS).build();
    }

    @Override
    public HttpRequest createHttpRequest(URI uri, HttpMethod method) {
        // The URI is passed on as a string, so a null uri throws NullPointerException here.
        return new OkHttpRequest(mClient,method,uri.toString());
    }
}
