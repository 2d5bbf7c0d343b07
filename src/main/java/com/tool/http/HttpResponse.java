/*
 * Describes a received response: its status, headers, body stream and length. close() is
 * redeclared without a checked exception, so callers need no try/catch.
 */
package com.tool.http;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface HttpResponse extends Header, Closeable {
    InputStream getBody() throws IOException;

    long getContentLength();

    int getStatusCode();

    HttpStatus getStatus();

    String getStatusMsg();

    @Override
    void close();
}
