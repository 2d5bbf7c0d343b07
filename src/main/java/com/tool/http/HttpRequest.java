/*
 * Describes one outgoing request: its method, target URI and a body stream that
 * HttpServiceRunnable writes to before calling execute().
 */
package com.tool.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

public interface HttpRequest extends Header {
    HttpMethod getMethod();

    URI getUri();

    HttpResponse execute() throws IOException;

    OutputStream getBody();
}
