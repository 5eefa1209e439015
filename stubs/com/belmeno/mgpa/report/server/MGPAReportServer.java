// Stand-in for the MGPA report server, on 127.0.0.1: it keeps the POSTed JSON reports and answers {"ret":0}; anything else gets a non-zero ret.
package com.belmeno.mgpa.report.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A report is {event_name, encrypted_key (one RSA-1024 block), encrypted_data (AES blocks)}, all Base64.
 */
public class MGPAReportServer {
    private final HttpServer server;
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    public MGPAReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The report URL to give Reporter.init.
     */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public List<JSONObject> reports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int ret = 0;
        String msg = "ok";
        try (InputStream in = exchange.getRequestBody()) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.startsWith("application/json")) {
                ret = 1;
                msg = "POST application/json only";
            } else {
                JSONObject report = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                byte[] key = Base64.getDecoder().decode(report.getString("encrypted_key"));
                byte[] data = Base64.getDecoder().decode(report.getString("encrypted_data"));
                if (report.getString("event_name").isEmpty() || key.length != 128 || data.length == 0 || data.length % 16 != 0) {
                    ret = 2;
                    msg = "bad report";
                } else {
                    reports.add(report);
                }
            }
        } catch (Exception e) {
            ret = 3;
            msg = e.toString();
        }
        byte[] reply = ("{\"ret\":" + ret + ",\"msg\":" + JSONObject.quote(msg) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
