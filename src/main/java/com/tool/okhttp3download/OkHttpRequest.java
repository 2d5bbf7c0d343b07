/*
 * Adapts an OkHttpClient to the HttpRequest interface. Callers fill the headers and write the body
 * through getHeaders and getBody, and only execute turns that state into an okhttp Request and
 * runs it on the calling thread. Because headers and body are read only inside execute, they must
 * be filled before it is called. The result is wrapped in OkHttpResponse, which exposes the
 * status, the body stream and the content type copied from okhttp's response.
 */
package com.tool.okhttp3download;

import com.tool.http.HttpHeader;
import com.tool.http.HttpMethod;
import com.tool.http.HttpRequest;
import com.tool.http.HttpResponse;
import com.tool.http.HttpStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request sent through an OkHttpClient: headers and body are collected first, execute sends them.
 */
public class OkHttpRequest implements HttpRequest {
    private OkHttpClient mClient;
    private HttpMethod mMethod;
    private String mUrl;
    private HttpHeader mHeader = new HttpHeader();
    /**
     * Body bytes are buffered in memory and sent in one piece by execute.
     */
    private ByteArrayOutputStream mBody = new ByteArrayOutputStream();

    public OkHttpRequest(OkHttpClient client, HttpMethod method, String url) {
        mClient = client;
        mMethod = method;
        mUrl = url;
    }

    @Override
    public HttpMethod getMethod() {
        return mMethod;
    }

    @Override
    public URI getUri() {
        // URI.create throws IllegalArgumentException if the stored url is not a valid URI.
        return URI.create(mUrl);
    }

    @Override
    public HttpResponse execute() throws IOException {
        Request.Builder builder = new Request.Builder().url(mUrl);
        for (Map.Entry<String, String> entry : mHeader.entrySet()) {
            // Request.Builder.header replaces any earlier value for the name, matching
            // HttpHeader's one value per name.
            builder.header(entry.getKey(), entry.getValue());
        }
        RequestBody body = null;
        // POST and PUT always carry a body, the other methods only when bytes were written.
        if (mBody.size() > 0 || mMethod == HttpMethod.POST || mMethod == HttpMethod.PUT) {
            String contentType = mHeader.getContentType();
            // Example: a POST with no bytes written and no Content-Type gets an empty body typed
            // application/x-www-form-urlencoded.
            body = RequestBody.create(MediaType.parse(contentType != null ? contentType : "application/x-www-form-urlencoded"), mBody.toByteArray());
        }
        // okhttp requires a body for POST and PUT, which is why the branch above always builds one
        // for them.
        builder.method(mMethod.name(), body);
        // Blocks until the response arrives and throws IOException on a network failure; the
        // caller must close the returned response.
        return new OkHttpResponse(mClient.newCall(builder.build()).execute());
    }

    @Override
    public OutputStream getBody() {
        return mBody;
    }

    @Override
    public HttpHeader getHeaders() {
        return mHeader;
    }

    /**
     * Wraps okhttp's response; the body stream is opened once and handed out on every call.
     */
    private static class OkHttpResponse implements HttpResponse {
        private Response mResponse;
        /**
         * Only Content-Type is copied from okhttp's headers, so no other response header is
         * reachable through getHeaders.
         */
        private HttpHeader mHeader = new HttpHeader();
        private InputStream mBody;

        OkHttpResponse(Response response) {
            mResponse = response;
            if (response.header("Content-Type") != null) {
                mHeader.setContentType(response.header("Content-Type"));
            }
        }

        @Override
        public InputStream getBody() throws IOException {
            if (mBody == null && mResponse.body() != null) {
                // Because the stream is cached, repeated calls return the same stream, positioned
                // wherever the previous reader stopped.
                mBody = mResponse.body().byteStream();
            }
            return mBody;
        }

        @Override
        public long getContentLength() {
            // Returns -1 both when there is no body and when okhttp reports the length as unknown.
            return mResponse.body() == null ? -1 : mResponse.body().contentLength();
        }

        @Override
        public int getStatusCode() {
            return mResponse.code();
        }

        @Override
        public HttpStatus getStatus() {
            return new HttpStatus(mResponse.code());
        }

        @Override
        public String getStatusMsg() {
            return mResponse.message();
        }

        @Override
        public HttpHeader getHeaders() {
            return mHeader;
        }

        @Override
        public void close() {
            // Releases the underlying connection and body, so the stream from getBody should not
            // be read afterwards.
            mResponse.close();
        }
    }
}
