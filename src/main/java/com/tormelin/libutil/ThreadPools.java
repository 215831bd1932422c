/*
 * Holds static executors shared across the app. Several public fields are aliases of the same two
 * instances.
 */
package com.tormelin.libutil;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Shared executors: a pool for general work and one thread for background jobs in order. */
public class ThreadPools {
    /**
     * The pool has four core and four maximum threads with an unbounded queue, so at most four
     * tasks run at once and the rest wait. Because of the static block, idle threads end after 30
     * seconds.
     */
    public static final ExecutorService executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * A single worker thread, so tasks run one at a time in the order they were submitted.
     */
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * This field and the two below are the same pool as executor.
     */
    public static final Executor EXECUTOR = executor;
    public static final Executor DEFAULT_EXECUTOR = executor;
    public static final Executor THREAD_POOL = executor;
    public static final Executor BACKGROUND_EXECUTOR = backgroundExecutor;

    static {
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
    }
}
