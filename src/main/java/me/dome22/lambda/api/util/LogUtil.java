package me.dome22.lambda.api.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs under the simple name of the source's class, or of the source itself when it is a Class.
 * Each {} in the message takes the next argument. A Throwable as the last argument also has its
 * stack trace logged, whether or not it filled a {}.
 */
public final class LogUtil {
    private LogUtil() {

    }

    public static void error(Object source, String message, Object... args) {
        log(Level.SEVERE, source, message, args);
    }

    public static void warn(Object source, String message, Object... args) {
        log(Level.WARNING, source, message, args);
    }

    /**
     * Logged at FINE, so it is hidden unless the logger level is lowered.
     */
    public static void debug(Object source, String message, Object... args) {
        log(Level.FINE, source, message, args);
    }

    private static void log(Level level, Object source, String message, Object... args) {
        Class<?> type = source instanceof Class<?> c ? c : source.getClass();

        StringBuilder b = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at == -1) break;
            b.append(message, from, at).append(arg);
            from = at + 2;
        }
        b.append(message, from, message.length());

        Throwable thrown = args.length > 0 && args[args.length - 1] instanceof Throwable t ? t : null;
        Logger.getLogger(type.getSimpleName()).log(level, b.toString(), thrown);
    }
}
