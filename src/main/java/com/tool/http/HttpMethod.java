/*
 * Lists the request methods that the HTTP layer's requests can carry.
 */
package com.tool.http;

public enum HttpMethod {
    GET,
    POST,
    TRACE,
    PUT,
    DELETE,
    CONNECTION,
    OPTIONS,
}
