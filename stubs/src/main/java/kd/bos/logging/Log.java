// Stand-in for the host: a logger.
package kd.bos.logging;

public interface Log {

    void warn(String message, Throwable e);

    void error(String message, Throwable e);
}
