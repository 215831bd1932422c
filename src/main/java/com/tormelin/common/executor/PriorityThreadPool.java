/*
 * ThreadPoolExecutor whose queue is a PriorityBlockingQueue. The submit overrides accept only
 * PriorityRunnable or PriorityCallable, wrap them in PriorityFutureTask and call execute, so
 * queued work is taken in PriorityFutureTask.compareTo order, highest priority first. The cancel
 * methods walk the queue, call destory on matching waiting tasks and remove them; tasks already
 * running are not in the queue and keep going.
 */
package com.tormelin.common.executor;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * thread pool with priority task queue
 *
 * @see java.util.concurrent.ThreadPoolExecutor
 * @see PriorityCallable
 */
public class PriorityThreadPool extends ThreadPoolExecutor {
    /**
     * The constructors take a PriorityBlockingQueue rather than any BlockingQueue, so the queue
     * always orders tasks. That queue never reports full, so once corePoolSize threads exist, new
     * work waits in the queue instead of adding threads; the pool stays at corePoolSize and the
     * handler sees only rejections after shutdown.
     */
    public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                              PriorityBlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                              PriorityBlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                workQueue);
    }

    public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                              TimeUnit unit, PriorityBlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                              TimeUnit unit, PriorityBlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                              RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    public void cancelAll() {
        // The instanceof check limits cancellation to a priority queue, whose iterator walks a
        // snapshot array, so calling remove during the loop does not disturb it.
        final BlockingQueue<Runnable> workQueue = getQueue();
        if (workQueue != null && workQueue instanceof PriorityBlockingQueue<?>) {
            Iterator<Runnable> iter = workQueue.iterator();
            if (iter != null) {
                while (iter.hasNext()) {
                    Runnable r = iter.next();
                    if (r != null && r instanceof PriorityFutureTask) {
                        PriorityFutureTask<?> t = (PriorityFutureTask<?>) r;
                        // destory runs first, so a wrapped DataTask drops its listener; remove(t)
                        // then deletes the entry and returns false if a worker already took it.
                        t.destory();//remove element may be not affect the task in executing
                        remove(t);
                    }
                }
            }
        }
    }

    /**
     * remove unexecuted tasks in queue which whose priority is equal to the specified
     */
    public void cancelByPriority(int priority) {
        // Only exact matches are cancelled: priority 1 removes queued tasks of priority 1 with any
        // sub-priority and leaves priority 2 alone; the for-each loop also walks a snapshot.
        final BlockingQueue<Runnable> workQueue = getQueue();
        if (workQueue != null && workQueue instanceof PriorityBlockingQueue<?>) {
            for (Runnable r : workQueue) {
                if (r != null && r instanceof PriorityFutureTask) {
                    PriorityFutureTask<?> t = (PriorityFutureTask<?>) r;
                    if (t != null && t.getPriority() == priority) {
                        t.destory();
                        remove(t);
                    }
                }
            }
        }
    }

    /**
     * remove unexecuted tasks in queue which whose priority and subPriority are equal to the specified
     */
    public void cancelByPriorityAndSub(int priority, int subPriority) {
        // Both values must match: (1, 5) removes a queued task with priority 1 and sub-priority 5
        // but not one with (1, 4).
        final BlockingQueue<Runnable> workQueue = getQueue();
        if (workQueue != null && workQueue instanceof PriorityBlockingQueue<?>) {
            Iterator<Runnable> iter = workQueue.iterator();
            if (iter != null) {
                while (iter.hasNext()) {
                    Runnable r = iter.next();
                    if (r != null && r instanceof PriorityFutureTask) {
                        PriorityFutureTask<?> t = (PriorityFutureTask<?>) r;
                        if (t != null && t.getPriority() == priority && t.getSubPriority() == subPriority) {
                            t.destory();
                            remove(t);
                        }
                    }
                }
            }
        }
    }

    @Override
    public Future<?> submit(Runnable task) {
        if (task == null) throw new NullPointerException();

        // Plain Runnables are refused with IllegalArgumentException because only PriorityRunnable
        // carries the priority the queue compares.
        if (!(task instanceof PriorityRunnable)) {
            throw new IllegalArgumentException();
        }

        // The result is null, so Future.get returns null once the runnable finishes.
        PriorityFutureTask<?> t = new PriorityFutureTask<Object>((PriorityRunnable) task, null);
        execute(t);
        return t;
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        if (task == null) throw new NullPointerException();
        if (!(task instanceof PriorityRunnable))
            throw new IllegalArgumentException();
        // Same checks as submit(Runnable); get returns the given result after the runnable
        // finishes.
        PriorityFutureTask<T> t = new PriorityFutureTask<T>((PriorityRunnable) task, result);
        execute(t);
        return t;
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        if (task == null) throw new NullPointerException();
        // A DataTask qualifies here, since it extends PriorityCallable.
        if (!(task instanceof PriorityCallable))
            throw new IllegalArgumentException();
        PriorityFutureTask<T> t = new PriorityFutureTask<T>((PriorityCallable<T>) task);
        execute(t);
        return t;
    }
}
