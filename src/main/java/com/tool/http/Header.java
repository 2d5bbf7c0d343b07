/*
 * Gives access to the header set of a request or response.
 */
package com.tool.http;

public interface Header {

    public HttpHeader getHeaders();
}
