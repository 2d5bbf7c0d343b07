/*
 * A plain mutable holder for one request's url, method, headers and body bytes, plus the
 * HttpServiceResponse callback that receives the result. It does no validation, so any field stays
 * null until set. WorkStation reads the url, method and response when it starts the request.
 */
package com.tool.service;

import com.tool.http.HttpMethod;

import java.util.Map;

/**
 * 一次网络请求的参数: url, method, header, body and the callback that gets the result.
 */
public class HttpServiceRequest {
    private String url;
    private HttpMethod method;
    private String contentType;
    private byte[] data;
    private Map<String, String> header;
    /**
     * May be null; WorkStation checks for null before reporting a failure through it.
     */
    private HttpServiceResponse response;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    /**
     * The content type of the response, set once it has arrived.
     */
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public HttpServiceResponse getResponse() {
        return response;
    }

    public void setResponse(HttpServiceResponse response) {
        this.response = response;
    }
}
