// Stand-in for the game's servers (pay server, event log server, analytics server), which can't
// be had here: a small HTTP server on 127.0.0.1 at a free port that keeps each request's path and
// body, so that a caller can show what arrived.
package com.tool.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class GameServer {

    /** One request that arrived: its path and body. */
    public static class Request {
        public final String path;
        public final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return "POST " + path + " " + body;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private final Set<String> orders = new HashSet<>();

    private GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static GameServer start() throws IOException {
        GameServer gameServer = new GameServer();
        gameServer.server.start();
        return gameServer;
    }

    /** The base URL, ending with a slash, e.g. http://127.0.0.1:40123/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The requests so far, in the order they arrived. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        try {
            reply = answer(path, body);
        } catch (JSONException e) {
            reply = "{\"code\":400,\"errMsg\":\"bad body\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String path, String body) throws JSONException {
        requests.add(new Request(path, body));
        if (path.endsWith("/order/create/v1")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            orders.add(id);
            return "{\"code\":0,\"data\":{\"order\":{\"id\":\"" + id + "\"}}}";
        }
        if (path.endsWith("/dispose/google/orderQuery/v1")) {
            String orderId = new JSONObject(body).optString("orderId");
            if (!orders.contains(orderId)) {
                return "{\"code\":20021,\"errMsg\":\"unknown order " + orderId + "\"}";
            }
            return "{\"code\":0,\"data\":{\"order\":{\"id\":\"" + orderId + "\",\"status\":20}}}";
        }
        if (path.endsWith("/dispose/google/secondVerify/v1")) {
            return "{\"code\":0,\"data\":\"\"}";
        }
        return "{\"code\":0}";
    }
}
