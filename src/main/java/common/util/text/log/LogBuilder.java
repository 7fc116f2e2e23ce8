package common.util.text.log;

/**
 * Builds a log line piece by piece.
 */
public class LogBuilder {
    public final StringBuilder text;

    public LogBuilder(String message) {
        text = new StringBuilder(message);
    }

    public static LogBuilder newMessage(String message) {
        return new LogBuilder(message);
    }

    public LogBuilder append(Object value) {
        text.append(value);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
