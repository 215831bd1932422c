/*
 * Contract the thread pool uses to order, match and discard queued tasks.
 */
package com.tormelin.common.executor;

/**
 * task with priority
 */
public interface PriorityTask {
    int getPriority();

    int getSubPriority();

    void destory();
}
