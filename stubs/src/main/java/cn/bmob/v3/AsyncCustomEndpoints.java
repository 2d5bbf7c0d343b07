// Stand-in for the Bmob cloud SDK (cn.bmob.v3.AsyncCustomEndpoints): calls a cloud function.
// The functions this app's cloud holds run on the local cloud store (LocalCloud: the health-data
// uploads updateMulti*DataV2 and updateUserPassword). Any other function name is forwarded, on a
// background thread, as an HTTP POST of the JSON parameters to <base>/<function name>, where <base> is
// the Java system property "bmob.cloud.url" (e.g. http://127.0.0.1:8090, a stand-in server started by a
// run or test); the response body (a String) is the function's result, a non-2xx status an error.
// With the property unset such a call fails with error 9015 "cloud function not found".
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CloudCodeListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AsyncCustomEndpoints {

    public void callEndpoint(final String functionName, final JSONObject params, final CloudCodeListener listener) {
        Object result = null;
        BmobException error = null;
        try {
            result = LocalCloud.callLocalFunction(functionName, params);
        } catch (BmobException e) {
            error = e;
        }
        if (result == null && error == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Object response = null;
                    BmobException failure = null;
                    try {
                        response = post(functionName, params);
                    } catch (BmobException e) {
                        failure = e;
                    }
                    deliver(listener, response, failure);
                }
            }, "BmobCloudCall").start();
            return;
        }
        deliver(listener, result, error);
    }

    private static String post(String functionName, JSONObject params) throws BmobException {
        String base = System.getProperty("bmob.cloud.url");
        if (base == null) {
            throw new BmobException(9015, "cloud function not found: " + functionName);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + functionName).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write((params == null ? "{}" : params.toString()).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
            if (status / 100 != 2) {
                throw new BmobException(status, text);
            }
            return text;
        } catch (IOException e) {
            throw new BmobException(9016, "The network is not available: " + e.getMessage());
        }
    }

    private static void deliver(final CloudCodeListener listener, final Object result, final BmobException e) {
        LocalCloud.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, e);
            }
        });
    }
}
