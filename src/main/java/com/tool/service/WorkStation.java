package com.tool.service;

import com.tool.http.HttpRequest;
import com.tool.okhttp3download.HttpRequestFactory;
import com.tool.okhttp3download.OkHttpRequestFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;

/**
 * 请求队列: runs each added request on a worker thread, at most MAX_REQUEST at once; the others wait
 * until a running one finishes.
 */
public class WorkStation {
    private static final int MAX_REQUEST = 5;

    private ExecutorService mExecutor = Executors.newCachedThreadPool();
    private HttpRequestFactory mRequestFactory = new OkHttpRequestFactory();
    private final List<HttpServiceRequest> mRunning = new ArrayList<>();
    private final List<HttpServiceRequest> mWaiting = new ArrayList<>();

    public void add(HttpServiceRequest request) {
        synchronized (this) {
            if (mRunning.size() >= MAX_REQUEST) {
                mWaiting.add(request);
                return;
            }
            mRunning.add(request);
        }
        run(request);
    }

    /**
     * Called by HttpServiceRunnable when its request is done; starts the next waiting one.
     */
    public void finish(HttpServiceRequest request) {
        HttpServiceRequest next = null;
        synchronized (this) {
            mRunning.remove(request);
            if (!mWaiting.isEmpty()) {
                next = mWaiting.remove(0);
                mRunning.add(next);
            }
        }
        if (next != null) {
            run(next);
        }
    }

    private void run(HttpServiceRequest request) {
        try {
            // HttpUrl escapes what a plain URI refuses, such as a space in a city name.
            HttpRequest httpRequest = mRequestFactory.createHttpRequest(HttpUrl.get(request.getUrl()).uri(), request.getMethod());
            mExecutor.execute(new HttpServiceRunnable(httpRequest, request, this));
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            if (request.getResponse() != null) {
                request.getResponse().fail(-1, e.getMessage());
            }
            finish(request);
        }
    }
}
