/*
 * Pairs one background worker thread with a main-thread Handler. Tasks run one at a time, in
 * order, on a single non-daemon thread named "FeedbackWorker" fed by an unbounded queue.
 * runOnMainThread runs inline when already on the main thread and otherwise posts. postDelayed
 * always posts. shutdown uses shutdownNow, which drops queued tasks and interrupts the running
 * one. After that, execute throws RejectedExecutionException.
 */
package com.ixtafen.feedback.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务执行器
 */
final class TaskExecutor {
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ThreadPoolExecutor executor = new SingleThreadExecutor();

    public void execute(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }

    public void postDelayed(int delayMillis, @NonNull Runnable task) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public void runOnMainThread(@NonNull Runnable runnable) {
        // Runs inline on the main thread, so the caller sees the effect before returning.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void shutdown() {
        // The check avoids a repeated shutdownNow when both cancel and dismiss run.
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    @NonNull
    public Future<?> submit(@NonNull Runnable task) {
        return executor.submit(task);
    }

    static final class WorkerThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            // Threads come out non-daemon at normal priority, whatever the creating thread's
            // settings.
            Thread result = new Thread(r, "FeedbackWorker");
            if (result.isDaemon()) {
                result.setDaemon(false);
            }
            if (result.getPriority() != Thread.NORM_PRIORITY) {
                result.setPriority(Thread.NORM_PRIORITY);
            }
            return result;
        }
    }

    static final class SingleThreadExecutor extends ThreadPoolExecutor {
        public SingleThreadExecutor() {
            // Core and maximum size are both 1, so only one task runs at a time and the thread
            // stays alive until shutdown.
            super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new WorkerThreadFactory());
        }

        @Override
        protected void finalize() {
            // If the executor is garbage-collected without shutdown, this stops its thread.
            super.finalize();
            shutdown();
        }
    }
}
