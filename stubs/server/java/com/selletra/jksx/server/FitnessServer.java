/*
 * Replacement for the app's server (AppConfig's URLs), which can't be had here. A small HTTP server that keeps its
 * data in memory while it runs and answers each *.jhtml path the app calls from that data and the request's
 * parameters, in the JSON shape the calling code reads ({"result":1, ...}). Content that only an operator creates on
 * the real service is seed data in resources/seed/ beside it. Each area's paths are in its own *Api class.
 * Run alone: see README.md.
 */
package com.selletra.jksx.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class FitnessServer {

    /** Answers one path: the returned object is sent as JSON (a byte[] is sent as it is, a String as an HTML page). */
    public interface Api {
        Object answer(Request request) throws Exception;
    }

    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        public String path;

        public String param(String name) {
            return params.get(name);
        }

        public boolean has(String name) {
            String value = params.get(name);
            return value != null && !value.trim().isEmpty();
        }

        public int intParam(String name, int defaultValue) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }
    }

    /** The merchant's WeChat Pay account, whose key signs the payment orders. */
    public static final String PAY_APP_ID = "wxjksx0000000000";
    public static final String PAY_PARTNER_ID = "1900000109";
    public static final String PAY_KEY = "jksxpaykey0000000000000000000000";

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store = new Store();
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Api> prefixes = new LinkedHashMap<>();
    private HttpServer http;

    public FitnessServer() {
        AccountApi.register(this);
        ProfileApi.register(this);
        MatchApi.register(this);
        StepApi.register(this);
        HomeApi.register(this);
        RankApi.register(this);
        RunApi.register(this);
        AppApi.register(this);
        FileApi.register(this);
        SocialApi.register(this);
        VenueApi.register(this);
        ShopApi.register(this);
        CompetitionApi.register(this);
    }

    public void on(String path, Api api) {
        apis.put(path, api);
    }

    /** Paths under a folder, such as the stored files' preview/ and download/. */
    public void under(String prefix, Api api) {
        prefixes.put(prefix, api);
    }

    public static FitnessServer start(int port) throws IOException {
        FitnessServer server = new FitnessServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newFixedThreadPool(4));
        server.http.start();
        return server;
    }

    /** The value of AppConfig's base URL that points the app at this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", 1);
        reply.put("message", "成功");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            reply.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return reply;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", 0);
        reply.put("message", message);
        return reply;
    }

    /**
     * The WeChat Pay order for a prepay id, as the pay screens hand it to WeChat: the merchant's ids and the fields'
     * signature, the MD5 in capitals of the fields in name order and the merchant key.
     */
    static Map<String, Object> payOrder(String prepayId) throws Exception {
        String nonceStr = UUID.randomUUID().toString().replace("-", "");
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("appId", PAY_APP_ID);
        pay.put("partnerId", PAY_PARTNER_ID);
        pay.put("prepayId", prepayId);
        pay.put("packageValue", "Sign=WXPay");
        pay.put("nonceStr", nonceStr);
        pay.put("timeStamp", timeStamp);
        byte[] digest = MessageDigest.getInstance("MD5").digest(("appid=" + PAY_APP_ID + "&noncestr=" + nonceStr
                + "&package=Sign=WXPay&partnerid=" + PAY_PARTNER_ID + "&prepayid=" + prepayId + "&timestamp="
                + timeStamp + "&key=" + PAY_KEY).getBytes(StandardCharsets.UTF_8));
        pay.put("sign", String.format("%032X", new BigInteger(1, digest)));
        return pay;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        String type = "application/json;charset=UTF-8";
        try {
            Request request = parse(exchange);
            Api api = apis.get(request.path);
            for (Map.Entry<String, Api> prefix : prefixes.entrySet()) {
                if (api == null && request.path.startsWith(prefix.getKey())) {
                    api = prefix.getValue();
                }
            }
            Object answer;
            if (api == null) {
                status = 404;
                answer = fail("no such path: " + request.path);
            } else {
                synchronized (store) {
                    answer = api.answer(request);
                }
            }
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "application/octet-stream";
            } else if (answer instanceof String) {
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = "text/html;charset=UTF-8";
            } else if (answer == null) {
                status = 404;
                body = new byte[0];
            } else {
                body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = GSON.toJson(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String path = exchange.getRequestURI().getPath();
        request.path = path.replaceFirst("^/(app_mobile/)?", "");
        decodeForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            Multipart.parse(body, contentType.substring(contentType.indexOf("boundary=") + 9), request);
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void decodeForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        FitnessServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server replacement at " + server.baseUrl() + " (run the app with -Djksx.base_url=" + server.baseUrl() + ")");
    }
}
