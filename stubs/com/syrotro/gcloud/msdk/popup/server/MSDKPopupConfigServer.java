package com.syrotro.gcloud.msdk.popup.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the popup config server (not rebuilt): on 127.0.0.1, answers a request's gameId with the
 * popup config it was given for that game, or 404.
 */
public class MSDKPopupConfigServer {
    private final HttpServer server;

    public MSDKPopupConfigServer(int port, final Map<String, String> configByGameId) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String config = configByGameId.get(gameId(exchange.getRequestURI().getRawQuery()));
                byte[] body = (config == null ? "" : config).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(config == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    private static String gameId(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("gameId=")) {
                return pair.substring("gameId=".length());
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }
}
