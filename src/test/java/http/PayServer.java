/*
 * Both the request body and the reply are handled in one callback that pairs requests with the
 * queued replies in order.
 */
package http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

/** The pay server for tests on 127.0.0.1: answers each request with the next queued reply, and keeps the bodies it got. */
public class PayServer implements AutoCloseable {
    /**
     * Port 0 makes the system pick a free port, which url() reads back.
     */
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    private final ConcurrentLinkedQueue<Object[]> replies = new ConcurrentLinkedQueue<>();
    /**
     * Handlers run on pool threads, so writes are synchronized on the list itself; readers see a
     * consistent list once the requests are done.
     */
    public final List<String> received = new ArrayList<>();

    public PayServer() throws IOException {
        server.createContext("/", this::answer);
        // A cached pool gives each request its own thread, so a delayed reply does not hold up the
        // others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
    }

    /** Queues a reply, sent after delayMs. */
    public PayServer reply(int code, String body, long delayMs) {
        replies.add(new Object[]{code, body, delayMs});
        return this;
    }

    public PayServer reply(int code, String body) {
        return reply(code, body, 0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        synchronized (received) {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        // Each request takes the next reply in FIFO order, so tests queue one reply per request
        // they expect.
        Object[] reply = replies.poll();
        try {
            Thread.sleep((Long) reply[2]);
        } catch (InterruptedException ignored) {
        }
        byte[] body = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer that no body follows, which is how an empty reply is
        // sent.
        exchange.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
