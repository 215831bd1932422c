/*
 * Lazily created singleton holding three PriorityThreadPools, api, data and drawable, built once
 * in the constructor and never replaced. Callers pick a pool through the getters and submit
 * PriorityRunnable or PriorityCallable work. The remove methods cancel queued tasks in one pool by
 * priority, and destroyAll clears queued tasks in all three.
 */
package com.tormelin.common.executor;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *         general thread pool for app
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;

    private PriorityThreadPool apiPool, dataPool, drawablePool;

    private ThreadPoolManager() {
        initPools();
    }

    /**
     * synchronized ensures only one instance is created even when several threads make the first
     * call at once.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }

        return instance;
    }

    private void initPools() {
        // Core sizes 3, 5 and 5 for the api, data and drawable pools are the thread counts that
        // actually run, because the priority queue takes work before extra threads are added; 15,
        // 15 and 128 are the maximums passed in. The 10 is the queue's initial capacity, not a
        // limit.
        apiPool = new PriorityThreadPool(3, 15, 10L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(10),

                new ThreadFactory() {
                    // Each factory has its own counter starting at 1, so thread numbers restart in
                    // each pool, e.g. Cache Priority #1, #2; AtomicInteger keeps the numbers
                    // unique when threads are created from different callers.
                    private final AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "Cache Priority #" + counter.getAndIncrement());
                    }
                });


        dataPool = new PriorityThreadPool(5, 15, 10L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(10),
                new ThreadFactory() {
                    private final AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "Data Priority #" + counter.getAndIncrement());
                    }
                });

        drawablePool = new PriorityThreadPool(5, 128, 10L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(10),
                new ThreadFactory() {
                    private final AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "Drawable Priority #" + counter.getAndIncrement());
                    }
                });
    }

    public PriorityThreadPool getApiPool() {
        return apiPool;
    }

    public PriorityThreadPool getDataPool() {
        return dataPool;
    }

    public PriorityThreadPool getDrawablePool() {
        return drawablePool;
    }

    /**
     * Only queued tasks are cancelled; the pools are not shut down, their threads stay up, and
     * they accept new work afterward.
     */
    public void destroyAll() {
        if (dataPool != null)
            dataPool.cancelAll();
        if (drawablePool != null)
            drawablePool.cancelAll();
        if (apiPool != null)
            apiPool.cancelAll();
    }

    /**
     * Each remove method forwards to the matching cancel method of a single pool and leaves the
     * other pools untouched.
     */
    public void removeApiByPriority(int priority) {
        if (apiPool != null)
            apiPool.cancelByPriority(priority);
    }

    public void removeApiByPriorityAndSub(int priority, int subPriority) {
        if (apiPool != null)
            apiPool.cancelByPriorityAndSub(priority, subPriority);
    }

    public void removeDataByPriority(int priority) {
        if (dataPool != null)
            dataPool.cancelByPriority(priority);
    }

    public void removeDataByPriorityAndSub(int priority, int subPriority) {
        if (dataPool != null)
            dataPool.cancelByPriorityAndSub(priority, subPriority);
    }

    public void removeDrawableByPriority(int priority) {
        if (drawablePool != null)
            drawablePool.cancelByPriority(priority);
    }

    public void removeDrawableByPriorityAndSub(int priority, int subPriority) {
        if (drawablePool != null)
            drawablePool.cancelByPriorityAndSub(priority, subPriority);
    }
}
