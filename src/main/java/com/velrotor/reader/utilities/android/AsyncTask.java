package com.velrotor.reader.utilities.android;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The platform's AsyncTask with two more executors for the page renderer: one with a thread for
 * each processor core (page tiles) and one with two threads (the hit zones of a spread's two pages).
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    private static final int CORES = Math.max(1, Runtime.getRuntime().availableProcessors());

    private static final long KEEP_ALIVE_SECONDS = 1;

    /** Runs up to one task per processor core at a time. */
    public static final Executor CORES_THREAD_EXECUTOR = newExecutor("cores", CORES);

    /** Runs up to two tasks at a time. */
    public static final Executor DUAL_THREAD_EXECUTOR = newExecutor("dual", 2);

    private static Executor newExecutor(final String name, int threads) {
        ThreadFactory factory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "AsyncTask-" + name + " #" + count.getAndIncrement());
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            }
        };
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
