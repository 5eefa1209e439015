package app.net;

/**
 * The pay listener a caller keeps on RequestManager.listener.
 */
public interface PayListener {
}
