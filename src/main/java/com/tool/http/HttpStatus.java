package com.tool.http;

/**
 * The status line's code of a response.
 */
public class HttpStatus {
    private int mCode;

    public HttpStatus(int code) {
        mCode = code;
    }

    /**
     * 2xx codes are a success.
     */
    public boolean isSuccess() {
        return mCode >= 200 && mCode < 300;
    }
}
