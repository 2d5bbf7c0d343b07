// Stand-in for the Strava sign-in and upload service that StravaManager talks to: the authorization
// page (redirects back with a code), the token exchange and refresh, deauthorization and GPX uploads.
// It issues and checks its own codes and tokens and keeps the uploaded tracks. A plain HTTP server on
// 127.0.0.1, started by runs and tests; point the app at it with the system property "strava.url".
package com.smile.android.wristbanddemo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StravaServer {
    /** Access tokens live six hours, as on Strava. */
    private static final int TOKEN_LIFETIME = 6 * 60 * 60;
    private static final Pattern GPX_TYPE = Pattern.compile("name=\"data_type\".*?\r\n\r\ngpx\r\n", Pattern.DOTALL);
    private static final Pattern FILE_PART = Pattern.compile("name=\"file\"; filename=\"[^\"]*\".*?\r\n\r\n(.*?)\r\n--", Pattern.DOTALL);

    private final Set<String> codes = new HashSet<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final List<String> uploads = new ArrayList<>();
    private int counter;
    private HttpServer server;

    public StravaServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What a user approving the app on the authorization page produces: a one-time code. */
    public synchronized String authorize() {
        String code = "code" + (++counter);
        codes.add(code);
        return code;
    }

    public synchronized boolean isValidToken(String token) {
        return accessTokens.contains(token);
    }

    /** The GPX files uploaded with a valid token, in order. */
    public synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = WeatherCloudServer.parse(exchange.getRequestURI().getRawQuery());
        String body = WeatherCloudServer.read(exchange.getRequestBody());
        try {
            synchronized (this) {
                if (path.equals("/oauth/mobile/authorize")) {
                    // The authorization page redirects at once with a fresh code and does not
                    // check client_id, unlike Strava, which first shows the user an approval page.
                    exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?code=" + authorize() + "&scope=" + query.get("scope"));
                    exchange.sendResponseHeaders(302, -1);
                    exchange.close();
                    return;
                }
                Map<String, String> form = WeatherCloudServer.parse(body);
                if (path.equals("/oauth/token")) {
                    // client_id and client_secret in the form are ignored here, unlike Strava's
                    // token endpoint, which rejects a request without valid ones.
                    boolean granted = "authorization_code".equals(form.get("grant_type")) ? codes.remove(form.get("code"))
                            : "refresh_token".equals(form.get("grant_type")) && refreshTokens.containsKey(form.get("refresh_token"));
                    if (!granted) {
                        send(exchange, 400, new JSONObject().put("message", "Bad Request"));
                        return;
                    }
                    // A refresh replaces the old pair.
                    accessTokens.remove(refreshTokens.remove(form.get("refresh_token")));
                    String access = "access" + (++counter);
                    String refresh = "refresh" + counter;
                    accessTokens.add(access);
                    refreshTokens.put(refresh, access);
                    // expires_at is reported but never enforced, so an access token stays valid
                    // until a refresh or deauthorization removes it, unlike Strava, which rejects
                    // expired access tokens.
                    send(exchange, 200, new JSONObject().put("token_type", "Bearer").put("access_token", access)
                            .put("refresh_token", refresh).put("expires_at", System.currentTimeMillis() / 1000 + TOKEN_LIFETIME));
                } else if (path.equals("/oauth/deauthorize")) {
                    if (!accessTokens.remove(form.get("access_token"))) {
                        send(exchange, 401, new JSONObject().put("message", "Authorization Error"));
                        return;
                    }
                    refreshTokens.values().remove(form.get("access_token"));
                    send(exchange, 200, new JSONObject().put("access_token", form.get("access_token")));
                } else if (path.equals("/api/v3/uploads") && "POST".equals(exchange.getRequestMethod())) {
                    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                    Matcher file = FILE_PART.matcher(body);
                    if (authorization == null || !accessTokens.contains(authorization.replace("Bearer ", ""))) {
                        send(exchange, 401, new JSONObject().put("message", "Authorization Error"));
                    } else if (!GPX_TYPE.matcher(body).find() || !file.find()) {
                        send(exchange, 400, new JSONObject().put("message", "Bad Request"));
                    } else {
                        uploads.add(file.group(1));
                        send(exchange, 201, new JSONObject().put("id", uploads.size()).put("error", JSONObject.NULL)
                                .put("status", "Your activity is still being processed."));
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                }
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** For a run: serves on a free port until killed. */
    public static void main(String[] args) throws IOException {
        System.out.println(new StravaServer().start().url());
    }
}
