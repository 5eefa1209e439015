package app.net;

/**
 * The pay settings a caller keeps on RequestManager.config.
 */
public class PayConfig {
}
