/*
 * Static entry points that turn a URL, optional headers and parameters into an HttpServiceRequest
 * and hand it to one static WorkStation shared by every call. GET parameters are URL-encoded into
 * the query string by encodeGetParam, while POST parameters become a form-style byte body through
 * encodeParam. The caller's HttpServiceResponse is stored on the request, and results come back
 * later through it rather than as return values.
 */
package com.tool.service;

import android.util.Log;

import com.tool.http.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Api resource provider get data from internet use this class
 */
public class HttpServiceApiProvider {

    /**
     * Charset name given to URLEncoder for both keys and values.
     */
    private static final String ENCODING = "utf-8";

    private static final String TAG = "HttpServiceApiProvider";
    /**
     * When true, encodeGetParam logs the query string it built.
     */
    private static final boolean D = true;

    /**
     * Every do* method queues its request here; the instance is created once, when the class
     * loads.
     */
    private static WorkStation sWorkStation = new WorkStation();


    /**
     * Plain GET: the URL is used as given, and no body or headers are set.
     */
    public static void doGet(String url, HttpServiceResponse response) {
        /**
         * 进行访问
         */
        HttpServiceRequest request = new HttpServiceRequest();
        request.setUrl(url);
        request.setMethod(HttpMethod.GET);
        request.setResponse(response);
        sWorkStation.add(request);
    }

    /**
     * 带参数的get请求
     *
     * @param url url
     */
    public static void doGetWithParameter(String url, Map<String, String> params, HttpServiceResponse response) {
        /**
         * 进行访问
         */
        HttpServiceRequest request = new HttpServiceRequest();
        // A null or empty params map leaves the URL unchanged.
        request.setUrl(encodeGetParam(url, params));
        request.setMethod(HttpMethod.GET);
        request.setResponse(response);
        sWorkStation.add(request);
    }

    /**
     * Combines both: params go into the query string, and headers are attached for
     * HttpServiceRunnable to copy onto the transport request.
     */
    public static void doGet(String url, Map<String, String> headers, Map<String, String> params, HttpServiceResponse response) {
        /**
         * 进行访问
         */
        HttpServiceRequest request = new HttpServiceRequest();
        request.setUrl(encodeGetParam(url, params));
        request.setMethod(HttpMethod.GET);
        request.setResponse(response);
        request.setHeader(headers);
        sWorkStation.add(request);
    }

    /**
     * 带Header的get请求
     *
     * @param url url
     */
    public static void doGetWithHead(String url, Map<String, String> headers, HttpServiceResponse response) {
        HttpServiceRequest request = new HttpServiceRequest();
        request.setUrl(url);
        request.setMethod(HttpMethod.GET);
        request.setResponse(response);
        request.setHeader(headers);
        sWorkStation.add(request);
    }

    /**
     * POST whose body is the encoded params. With null or empty params, setData gets null and
     * HttpServiceRunnable writes no body.
     */
    public static void doPost(String url, Map<String, String> params, HttpServiceResponse response) {
        HttpServiceRequest request = new HttpServiceRequest();
        request.setUrl(url);
        request.setMethod(HttpMethod.POST);
        request.setData(encodeParam(params));
        request.setResponse(response);
        sWorkStation.add(request);
    }

    /**
     * Same as the three-argument doPost, with headers added; only the header names that
     * HttpServiceRunnable recognises are sent.
     */
    public static void doPost(String url, Map<String, String> headers, Map<String, String> params, HttpServiceResponse response) {
        HttpServiceRequest request = new HttpServiceRequest();
        request.setUrl(url);
        request.setMethod(HttpMethod.POST);
        request.setData(encodeParam(params));
        request.setResponse(response);
        request.setHeader(headers);
        sWorkStation.add(request);
    }

    /**
     * Post时的参数处理
     *
     * @param params params
     * @return data
     */
    public static byte[] encodeParam(Map<String, String> params) {
        // Returning null rather than an empty array means "no body" to HttpServiceRunnable, which
        // writes only when the data is non-null.
        if (params == null || params.size() == 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        try {
            // i counts entries so that '&' goes between pairs but not after the last one: {a=1,
            // b=2} gives a=1&b=2, in the map's iteration order.
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                buffer.append(URLEncoder.encode(entry.getKey(), ENCODING));
                buffer.append("=");
                // URLEncoder turns spaces into '+' and escapes reserved characters, so a value of
                // "x y&z" becomes x+y%26z.
                buffer.append(URLEncoder.encode(entry.getValue(), ENCODING));
                if (i != params.size() - 1) {
                    buffer.append("&");
                }
                i++;
            }
        } catch (UnsupportedEncodingException e) {
            // On this exception the trace is printed and the pairs built so far are still
            // returned.
            e.printStackTrace();
        }
        // The encoded text contains only ASCII characters at this point, so the default-charset
        // bytes match those characters.
        return buffer.toString().getBytes();
    }

    /**
     * 带参数get请求参数处理
     *
     * @param url    url
     * @param params params
     * @return url
     */
    public static String encodeGetParam(String url, Map<String, String> params) {
        // Returning url untouched avoids adding a trailing '?' when there is nothing to append.
        if (params == null || params.size() == 0) {
            return url;
        }
        StringBuffer buffer = new StringBuffer();
        try {
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                buffer.append(URLEncoder.encode(entry.getKey(), ENCODING));
                buffer.append("=");
                buffer.append(URLEncoder.encode(entry.getValue(), ENCODING));
                if (i != params.size() - 1) {
                    buffer.append("&");
                }
                i++;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String str = buffer.toString();
        if (D) {
            Log.e(TAG, "buffer = " + str);
        }
        return url + "?" + str;
    }
}
