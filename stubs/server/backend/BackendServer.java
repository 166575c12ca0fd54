// Stand-in for the app's backend (not reachable from here): a small JDK HTTP server on this machine
// that answers the requests HomePresenter and SplashPresenter make. The config and the other fixed
// answers come from data.json beside this file, where "${base}" stands for this server's own address;
// a login answer computes the signed-in page from the code it is given.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    public static final Path DATA = Paths.get("stubs", "server", "backend", "data.json");

    private final HttpServer server;
    private final JsonObject data;

    private BackendServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /**
     * Starts the server on 127.0.0.1 (port 0: any free port).
     */
    public static BackendServer start(int port, Path dataFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8).replace("${base}", base);
        BackendServer backend = new BackendServer(http, JsonParser.parseString(text).getAsJsonObject());
        http.createContext("/", backend::answer);
        http.start();
        return backend;
    }

    /**
     * The address to give the app as its api.base.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String method = query.getOrDefault("invoke_method", "");
        JsonElement returnData = null;
        if (path.equals("/app_store_mgr") && method.equals("public_page_latest_version_4_all")) {
            returnData = data.get(query.containsKey("msg_type_login") ? "login_message" : "config");
        } else if (path.equals("/weichat_enter_4_app_wholefarm") && method.equals("get_ali_sign_4_code")) {
            returnData = data.get("alipay_sign");
        } else if (path.equals("/weichat_enter_4_app_wholefarm") && method.equals("app_acquire_user_info")) {
            JsonObject login = new JsonObject();
            login.addProperty("url", data.get("signed_in_page").getAsString()
                    + URLEncoder.encode(query.getOrDefault("code", ""), "UTF-8"));
            returnData = login;
        }
        int status = returnData == null ? 404 : 200;
        JsonObject body = new JsonObject();
        body.addProperty("status", returnData == null ? 1 : 0);
        body.addProperty("msg", returnData == null ? "unknown request" : "");
        body.add("return_data", returnData);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    /**
     * Runs the server by itself: BackendServer [port].
     */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, DATA);
        System.out.println("backend stand-in at " + backend.baseUrl());
    }
}
