// Stand-in for the host: its thread pools; a task handed over runs to its end at once, on the caller's thread.
package kd.bos.threads;

public class ThreadPools {

    public static void executeOnce(String name, Runnable task) {
        task.run();
    }
}
