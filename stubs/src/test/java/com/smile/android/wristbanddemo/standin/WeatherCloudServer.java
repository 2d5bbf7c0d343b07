// Stand-in for the weather forecast service (Yahoo's YQL weather query that WeatherManager sends) and
// for the Bmob cloud function weChatRegisterDevice (WeChat WeRun device QR ticket, asked for by
// SettingWeRunActivity with a GET and by the Bmob stand-in's AsyncCustomEndpoints with a POST).
// A plain HTTP server on 127.0.0.1, started by runs and tests; point the app at it with the system
// properties "weather.url" and "bmob.cloud.url" set to url().
package com.smile.android.wristbanddemo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherCloudServer {
    private static final Pattern CITY = Pattern.compile("text=\"(.*?)\"\\)");

    private final Map<String, List<JSONObject>> forecasts = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();
    private final List<String> weatherQueries = new ArrayList<>();
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1. */
    public WeatherCloudServer start() throws IOException {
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

    /** Adds one day to the forecast answered for the city (day: "Mon".."Sun"; code: Yahoo condition code). */
    public synchronized void addForecast(String city, String day, int code, int high, int low) {
        JSONObject item = new JSONObject();
        try {
            item.put("code", String.valueOf(code)).put("day", day)
                    .put("high", String.valueOf(high)).put("low", String.valueOf(low));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        forecasts.computeIfAbsent(city, k -> new ArrayList<>()).add(item);
    }

    /** The cities asked for, in order. */
    public synchronized List<String> weatherQueries() {
        return new ArrayList<>(weatherQueries);
    }

    /** The QR ticket issued for the band address (without colons), or null. */
    public synchronized String ticket(String macAddress) {
        return tickets.get(macAddress);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        JSONObject answer = new JSONObject();
        try {
            synchronized (this) {
                if (path.endsWith("/v1/public/yql")) {
                    Matcher matcher = CITY.matcher(String.valueOf(query.get("q")));
                    String city = matcher.find() ? matcher.group(1) : null;
                    weatherQueries.add(city);
                    // Like the real service, an unknown place has no results.
                    List<JSONObject> days = forecasts.get(city);
                    JSONObject results = days == null ? null : new JSONObject().put("channel",
                            new JSONObject().put("item", new JSONObject().put("forecast", new JSONArray(days))));
                    answer.put("query", new JSONObject().put("count", days == null ? 0 : 1).put("results", results == null ? JSONObject.NULL : results));
                } else if (path.endsWith("/weChatRegisterDevice")) {
                    String mac = query.containsKey("macAddress") ? query.get("macAddress")
                            : body.isEmpty() ? "" : new JSONObject(body).optString("macAddress");
                    if (mac.matches("[0-9A-Fa-f]{12}")) {
                        String ticket = tickets.computeIfAbsent(mac, k -> "http://we.qq.com/d/" + k + "-" + (tickets.size() + 1));
                        answer.put("stateCode", 1).put("qrticket", ticket).put("isBind", false);
                    } else {
                        answer.put("stateCode", 0).put("error", "bad macAddress");
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** For a run: serves on a free port until killed; the city and days come from the arguments (city day:code:high:low ...). */
    public static void main(String[] args) throws IOException {
        WeatherCloudServer server = new WeatherCloudServer().start();
        for (int i = 1; i < args.length; i++) {
            String[] day = args[i].split(":");
            server.addForecast(args[0], day[0], Integer.parseInt(day[1]), Integer.parseInt(day[2]), Integer.parseInt(day[3]));
        }
        System.out.println(server.url());
    }
}
