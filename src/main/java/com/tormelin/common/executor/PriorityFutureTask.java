/*
 * FutureTask wrapper that exposes the priority of its PriorityCallable or PriorityRunnable, so a
 * priority queue can order it, and passes destory on to that task.
 */
package com.tormelin.common.executor;

import java.util.concurrent.FutureTask;

public class PriorityFutureTask<V> extends FutureTask<V> implements PriorityTask, ExecutorConstants, Comparable<PriorityFutureTask<V>> {
    private PriorityTaskBase task;

    public PriorityFutureTask(PriorityCallable<V> callable) {
        super(callable);
        this.task = callable;
    }

    public PriorityFutureTask(PriorityRunnable runnable, V result) {
        super(runnable, result);
        this.task = runnable;
    }

    @Override
    public int getPriority() {
        return (task != null) ? task.getPriority() : DEFAULT_PRIORITY;
    }

    @Override
    public int getSubPriority() {
        return (task != null) ? task.getSubPriority() : DEFAULT_PRIORITY;
    }

    @Override
    public void destory() {
        if (task != null)
            task.destory();
    }

    /**
     * Clears the task once it finishes or is cancelled; after that both priorities read 0, destory
     * does nothing, and compareTo returns 0 against any other task.
     */
    @Override
    protected void done() {
        super.done();

        task = null;
    }

    @Override
    public int compareTo(PriorityFutureTask<V> another) {
        return this == another ? 0 : (another == null ? -1 : ((task != null && another.task != null) ? task.compareTo(another.task) : 0));
    }
}
