/*
 * Wraps a StringBuilder seeded with a start string, and each append returns the same instance so
 * calls chain; toString gives the text built so far.
 */
package text;

/**
 * A StringBuilder that starts from a string and chains.
 */
public final class StrBuilder {
    private final StringBuilder builder;

    /**
     * Private, so of is the only way to create one.
     */
    private StrBuilder(String start) {
        builder = new StringBuilder(start);
    }

    public static StrBuilder of(String start) {
        return new StrBuilder(start);
    }

    public StrBuilder append(String s) {
        builder.append(s);
        return this;
    }

    public StrBuilder append(int i) {
        builder.append(i);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
