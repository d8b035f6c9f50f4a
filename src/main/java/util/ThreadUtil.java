/*
 * Hands each runnable to one cached thread pool; the three methods behave alike, reusing idle
 * threads and creating new ones without limit.
 */
package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread on one shared pool. */
public final class ThreadUtil {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    private ThreadUtil() {
    }

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    public static void executeInBackground(Runnable runnable) {
        pool.execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        pool.execute(runnable);
    }
}
