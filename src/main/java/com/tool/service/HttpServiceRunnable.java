/*
 * Carries out one queued HttpServiceRequest on an HttpRequest: it writes the body, copies
 * recognised headers, executes the request, then reports through the request's
 * HttpServiceResponse. Each run makes at most one fail() or success() call, and only when a
 * callback is set. WorkStation.finish is called in the finally block whether the call succeeds,
 * fails or throws.
 */
package com.tool.service;

import android.util.Log;

import com.tool.http.HttpRequest;
import com.tool.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 访问服务的类，可用来访问网络的实体类，提供网络的访问服务
 */
public class HttpServiceRunnable implements Runnable {
    private final String TAG = "HttpServiceRunnable";
    private final boolean D = true;
    /**
     * The caller's description of the call: data, headers and callback. It also receives the
     * response content type.
     */
    private HttpServiceRequest mRequest;
    /**
     * Transport-level request that receives mRequest's body and headers and is then executed.
     */
    private HttpRequest mHttpRequest;
    /**
     * Told when this request ends, from run's finally block.
     */
    private WorkStation mWorkStation;

    public HttpServiceRunnable(HttpRequest httpRequest, HttpServiceRequest request, WorkStation workStation) {
        mHttpRequest = httpRequest;
        mRequest = request;
        mWorkStation = workStation;
    }

    @Override
    public void run() {
        try {
            // The body must be written before execute(). A null data array, as for a GET or a POST
            // without params, skips the write.
            if (mRequest.getData() != null) {
                /**
                 * 将数据写入请求体中
                 */
                mHttpRequest.getBody().write(mRequest.getData());
            }

            /**
             * 处理request header
             */
            encoderHeader(mRequest.getHeader());

            /**
             * 获取response
             */
            HttpResponse httpResponse = mHttpRequest.execute();

            /**
             * 根据response的contentType区分返回的数据类型
             */
            String contentType = httpResponse.getHeaders().getContentType();
            // Set before the status check, so a success() receiver can read the content type from
            // the request it is given.
            mRequest.setContentType(contentType);

            if (D) {
                Log.e(TAG, "response.getStatusCode() = " + httpResponse.getStatusCode());
            }

            // Any status that HttpStatus does not count as success goes to fail() with the raw
            // code and message, and the body is never read.
            if (!httpResponse.getStatus().isSuccess()) {
                /**
                 * 响应失败的错误回调
                 */
                if (mRequest.getResponse() != null) {
                    mRequest.getResponse().fail(httpResponse.getStatusCode(), httpResponse.getStatusMsg());
                }
                return;
            }

            // With no callback, the body is not read at all. With a callback but no body stream,
            // fail(204, "No Content") is reported.
            if (mRequest.getResponse() == null || httpResponse.getBody() == null) {
                /**
                 * 无返回数据回调失败
                 */
                if (mRequest.getResponse() != null) {
                    mRequest.getResponse().fail(204, "No Content");
                }
                return;
            }

            /**
             * 加载数据，并通过回调返回值
             */
            byte[] data = getData(httpResponse);
            // A read error in getData shows up here as null and is rethrown, so the catch block
            // reports it as fail(-1, ...).
            if (data == null) {
                throw new IOException("Response body read failed");
            }
            mRequest.getResponse().success(mRequest, data);
        } catch (IOException e) {
            // An IOException is printed and reported through the fail callback.
            e.printStackTrace();
            if (mRequest.getResponse() != null) {
                // -1 marks a transport or read error rather than an HTTP status; the message is
                // the exception's own, for example "Response body read failed".
                mRequest.getResponse().fail(-1, e.getMessage());
            }
        } finally {
            // Runs on every exit path, including the early returns above.
            mWorkStation.finish(mRequest);
        }
    }

    /**
     * Reads the whole body into memory in 512-byte chunks. After a read error, null is returned.
     */
    private byte[] getData(HttpResponse response) {
        // The buffer grows as needed, so the whole body ends up in memory before success() is
        // called.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int len = -1;
        try {
            // getBody() is called again for each read; -1 marks the end of the stream.
            while ((len = response.getBody().read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return outputStream.toByteArray();
    }

    /**
     * Copies only the listed header names, matched exactly and case-sensitively. Any other key,
     * such as "accept" or "X-Request-Id", is dropped without notice.
     */
    private void encoderHeader(Map<String, String> mapHeader) {
        // A null or empty map leaves the request's headers as they are.
        if (mapHeader == null || mapHeader.size() == 0) {
            return;
        }
        if (D) {
            Log.e(TAG, "mapHeader.size() = " + mapHeader.size());
        }
        for (Map.Entry<String, String> entry : mapHeader.entrySet()) {
            if (D) {
                Log.e(TAG, "entry.getKey() = " + entry.getKey());
                // The Authorization value is masked as *** in the log; every other value is logged
                // as given.
                Log.e(TAG, "entry.getValue() = " + ("Authorization".equals(entry.getKey()) ? "***" : entry.getValue()));
            }
            // A null key makes this switch throw NullPointerException.
            switch (entry.getKey()) {
                case "Accept":
                    mHttpRequest.getHeaders().setAccept(entry.getValue());
                    break;
                case "accept-encoding":
                    mHttpRequest.getHeaders().setAcceptEncoding(entry.getValue());
                    break;
                case "Authorization":
                    mHttpRequest.getHeaders().setAuthorization(entry.getValue());
                    break;
                case "Cache-Control":
                    mHttpRequest.getHeaders().setCacheControl(entry.getValue());
                    break;
                case "Connection":
                    mHttpRequest.getHeaders().setConnection(entry.getValue());
                    break;
                case "Content-Encoding":
                    mHttpRequest.getHeaders().setContentEncoding(entry.getValue());
                    break;
                case "Content-length":
                    mHttpRequest.getHeaders().setContentLength(entry.getValue());
                    break;
                case "Content-Type":
                    mHttpRequest.getHeaders().setContentType(entry.getValue());
                    break;
                case "Pragma":
                    mHttpRequest.getHeaders().setPragma(entry.getValue());
                    break;
                case "Proxy-Connection":
                    mHttpRequest.getHeaders().setProxyConnection(entry.getValue());
                    break;
                case "User-Agent":
                    mHttpRequest.getHeaders().setUserAgent(entry.getValue());
                    break;
            }
        }
    }
}
