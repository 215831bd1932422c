/*
 * Holds a task's priority and sub-priority and orders tasks so that higher values come first,
 * comparing priority before sub-priority; destory is an empty hook that subclasses override to
 * release their state.
 */
package com.tormelin.common.executor;

/**
 *         task base with priority
 */
public class PriorityTaskBase implements ExecutorConstants, PriorityTask, Comparable<PriorityTaskBase> {
    private int priority, subPriority;

    public PriorityTaskBase() {
        this(DEFAULT_PRIORITY);
    }

    public PriorityTaskBase(int priority) {
        this(priority, DEFAULT_PRIORITY);
    }

    public PriorityTaskBase(int priority, int subPriority) {
        this.priority = priority;
        this.subPriority = subPriority;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public int getSubPriority() {
        return subPriority;
    }

    /**
     * Example: priority 2 against 1 returns -1, so in a PriorityBlockingQueue, which takes the
     * least element first, the priority-2 task runs first; equal priorities fall back to
     * subPriority, and null sorts after this task.
     */
    @Override
    public int compareTo(PriorityTaskBase another) {
        //don't forget this for queue offer/remove method compare the same task
        return this == another ? 0 : (another == null
                ? -1 : (priority > another.priority ? -1 : (priority < another.priority ? 1
                : (subPriority > another.subPriority ? -1 : (subPriority < another.subPriority ? 1 : 0)))));
    }

    @Override
    public void destory() {

    }
}
