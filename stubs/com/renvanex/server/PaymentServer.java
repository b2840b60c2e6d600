package com.renvanex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game's payment server: a JDK-only HTTP server on loopback, at the port of the
 * address it is given (the settings' server_host). It prints each request; a purchase notification
 * or an order query that carries a purchase and its signature gets code 0, anything else another
 * code and a message.
 */
public class PaymentServer {
    private static final String NOTIFY = "/v1/notify/googleplayPayNotify";
    private static final String QUERY_ORDER = NOTIFY + "/queryOrder";
    private static HttpServer server;

    /** Starts listening, once per process. */
    public static synchronized void start(String address) throws IOException {
        if (server != null) {
            return;
        }
        int port = URI.create(address).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PaymentServer::answer);
        server.start();
        System.out.println("PaymentServer: listening on " + server.getAddress());
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("PaymentServer: " + exchange.getRequestMethod() + " " + path + " " + body);
        JsonObject answer = new JsonObject();
        if (!path.equals(NOTIFY) && !path.equals(QUERY_ORDER)) {
            answer.addProperty("code", 404);
            answer.addProperty("message", "no such service");
        } else if (!carriesPurchase(body)) {
            answer.addProperty("code", 400);
            answer.addProperty("message", "a purchase and its signature are needed");
        } else {
            answer.addProperty("code", 0);
            answer.addProperty("message", "ok");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean carriesPurchase(String body) {
        try {
            JsonElement request = JsonParser.parseString(body);
            if (!request.isJsonObject()) {
                return false;
            }
            JsonObject object = request.getAsJsonObject();
            JsonElement signature = object.get("signature");
            return object.has("purchase") && object.get("purchase").isJsonObject()
                    && signature != null && signature.isJsonPrimitive() && !signature.getAsString().isEmpty();
        } catch (JsonSyntaxException e) {
            return false;
        }
    }
}
