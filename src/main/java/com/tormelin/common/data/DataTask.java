/*
 * PriorityCallable that carries the DataListener for its result; destory, reached when a thread
 * pool cancels the queued task, runs the parent hook and then clears the listener, so getListener
 * returns null afterwards.
 */
package com.tormelin.common.data;

import com.tormelin.common.executor.PriorityCallable;

/**
 * async task definition
 * @see PriorityCallable
 */
public abstract class DataTask<O> extends PriorityCallable<O> {
    private DataListener<O> listener;

    public DataTask(int priority, int subPriority, DataListener<O> listener) {
        super(priority, subPriority);
        this.listener = listener;
    }

    public DataListener<O> getListener() {
        return listener;
    }

    @Override
    public void destory() {
        super.destory();
        listener = null;
    }


}
