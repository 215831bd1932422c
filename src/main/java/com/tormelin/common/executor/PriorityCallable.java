/*
 * Callable with a priority and sub-priority; PriorityThreadPool.submit(Callable) accepts only this
 * type. Without arguments, both priorities are 0.
 */
package com.tormelin.common.executor;

import java.util.concurrent.Callable;

public abstract class PriorityCallable<V> extends PriorityTaskBase implements ExecutorConstants, Callable<V> {
    public PriorityCallable() {
        super();
    }

    public PriorityCallable(int priority) {
        super(priority);
    }

    public PriorityCallable(int priority, int subPriority) {
        super(priority, subPriority);
    }
}
