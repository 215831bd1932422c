/*
 * Runnable with a priority and sub-priority; PriorityThreadPool.submit accepts only this Runnable
 * type.
 */
package com.tormelin.common.executor;

public abstract class PriorityRunnable extends PriorityTaskBase implements Runnable {
    public PriorityRunnable() {
        super();
    }

    public PriorityRunnable(int priority) {
        super(priority);
    }

    public PriorityRunnable(int priority, int subPriority) {
        super(priority, subPriority);
    }
}
