/*
 * Stand-in for the app's own server (and the Kakao local-search service), run on this machine
 * with the JDK's com.sun.net.httpserver. Every answer is computed from the data files in
 * stubs/resources/standin and from what the request sent: {"retCode":"0000","msg":"...","data":{...}}.
 * The endpoints are registered by PlaceApis (map, detail, holiday, local search) and BoardApis
 * (report, board, ambulances, notices, campaigns, web pages, device report, push).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** The port that AppConfig's settings name by default. */
    public static final int PORT = Integer.parseInt(System.getProperty("standin.port", "18080"));

    /** A computed answer: retCode, msg and data (any Gson-serialisable value). */
    public static class Reply {
        public final String retCode;
        public final String msg;
        public final Object data;

        public Reply(String retCode, String msg, Object data) {
            this.retCode = retCode;
            this.msg = msg;
            this.data = data;
        }

        public static Reply ok(Object data) {
            return new Reply("0000", "정상 처리되었습니다.", data);
        }
    }

    /** An API path (relative to /api/): the request's parameters in, a Reply or a raw Map out. */
    public interface Api {
        Object answer(Request request) throws Exception;
    }

    /** A request's parameters (query string and form body merged) and its raw body. */
    public static class Request {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, List<String>> all = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        public String contentType = "";
        public String method = "GET";
        public String path = "";

        public String get(String key) {
            return params.get(key);
        }

        public String get(String key, String fallback) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? fallback : v;
        }
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private static StandInServer running;

    private final HttpServer server;
    /** Every request taken, newest last: the tests read what the app sent. */
    public final List<Request> log = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        PlaceApis.register(this);
        BoardApis.register(this);
        server.start();
    }

    /** Starts the server once on PORT; later calls give the running one. */
    public static synchronized StandInServer startOnce() throws IOException {
        if (running == null) {
            running = new StandInServer(PORT);
        }
        return running;
    }

    public static String base() {
        return "http://127.0.0.1:" + PORT;
    }

    public void stop() {
        server.stop(0);
        synchronized (StandInServer.class) {
            running = null;
        }
    }

    /** The last request taken on a path ending with the given name, or null. */
    public synchronized Request last(String pathEnd) {
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).path.endsWith(pathEnd)) return log.get(i);
        }
        return null;
    }

    /** Registers an API answered as JSON at /api/<name>. */
    public void api(String name, Api api) {
        raw("/api/" + name, api);
    }

    /** Registers an answer as JSON at any path (the local-search paths, the push address). */
    public void raw(String path, Api api) {
        server.createContext(path, exchange -> {
            Request request = read(exchange);
            Object out;
            try {
                out = api.answer(request);
            } catch (Exception e) {
                out = new Reply("9999", "서버 오류 : " + e.getMessage(), null);
            }
            send(exchange, 200, "application/json; charset=UTF-8",
                    GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Registers a handler of its own (web pages, images). */
    public void page(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            read(exchange);
            handler.handle(exchange);
        });
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        request.contentType = type == null ? "" : type;
        parse(request, exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
            request.body = bytes.toByteArray();
        }
        if (request.contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(request, new String(request.body, StandardCharsets.UTF_8));
        }
        synchronized (this) {
            log.add(request);
        }
        exchange.setAttribute("request", request);
        return request;
    }

    private static void parse(Request request, String query) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            request.params.put(key, value);
            request.all.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    /** Reads a data file from stubs/resources/standin (on the classpath as /standin/<name>). */
    public static JsonElement data(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("no data file " + name, e);
        }
    }

    /** Distance in km between two points (haversine). */
    public static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Runs the server alone until the process ends. */
    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("stand-in server on " + base());
        Thread.currentThread().join();
    }
}
