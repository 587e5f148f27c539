/**
 * Static logging facade that sends each message to every appender in the array, prefixed with its
 * level tag (INFO, WARN or ERROR). Error and warning calls given a throwable also append its class
 * name and message as separate lines, then print its stack trace to standard error.
 */
public final class Log {
    private static boolean enabled = false;
    private static Appender[] appenders = {new Appender()}; // logger objects to log events

    private Log() {
    }

    public static void logInfo(String message) {
        // A null array makes the call do nothing instead of throwing.
        if (appenders != null) {
            for (int i = 0; i < appenders.length; ++i) {
                appenders[i].append("INFO: " + message);
            }
        }
    }

    public static void logError(String message, Throwable ex) {
        if (appenders != null) {
            for (int i = 0; i < appenders.length; ++i) {
                Appender a = appenders[i];

                a.append("ERROR: " + message);
                // A null throwable means only the message line is written.
                if (ex != null) {
                    a.append("ERROR: " + ex.getClass().getName());
                    a.append("ERROR: " + ex.getMessage());
                    // The trace goes to standard error, not to the appenders.
                    ex.printStackTrace();
                }
            }
        }
    }

    public static void logWarning(String message, Throwable ex) {
        if (appenders != null) {
            for (int i = 0; i < appenders.length; ++i) {
                Appender a = appenders[i];

                a.append("WARN: " + message);
                if (ex != null) {
                    a.append("WARN: " + ex.getClass().getName());
                    a.append("WARN: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    }

    public static void logWarning(String message) {
        if (appenders != null) {
            for (int i = 0; i < appenders.length; ++i) {
                appenders[i].append("WARN: " + message);
            }
        }
    }

    public static void logDebug(String message) {
    }
}
