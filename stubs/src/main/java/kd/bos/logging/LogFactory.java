// Stand-in for the host: loggers that write to standard error.
package kd.bos.logging;

/**
 * Only the exception's toString is printed, with no stack trace, unlike a host logger, which
 * writes the trace.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void warn(String message, Throwable e) {
                System.err.println("WARN " + type.getSimpleName() + ": " + message + " " + e);
            }

            @Override
            public void error(String message, Throwable e) {
                System.err.println("ERROR " + type.getSimpleName() + ": " + message + " " + e);
            }
        };
    }
}
