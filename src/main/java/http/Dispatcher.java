package http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs enqueued calls off the caller's thread.
 */
public class Dispatcher {
    public final ExecutorService executor = Executors.newCachedThreadPool();
}
