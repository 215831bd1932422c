/*
 * Wraps runnables as prioritized callables and submits them to the shared drawable thread pool
 * under one id per executor, which cancel passes to the pool's cancelByPriority. execute and
 * submit post work the same way, using the current priority, which resetPriority sets back to 1.
 */
package com.tormelin.bookshelf;

import com.tormelin.common.executor.ExecutorConstants;
import com.tormelin.common.executor.IdGenerator;
import com.tormelin.common.executor.PriorityCallable;
import com.tormelin.common.executor.ThreadPoolManager;

public class BookShelfExecutor implements ExecutorConstants {
    /**
     * Drawn once when the executor is built; every task it submits carries this same id.
     */
    private final int taskId = IdGenerator.getInstance().nextSeq();

    private int priority = 1;

    public void execute(Runnable new_task) {

        ThreadPoolManager.getInstance().getDrawablePool().submit(new RunnableTask(taskId,
                priority
                , new_task));

    }

    public void cancel() {

        ThreadPoolManager.getInstance().getDrawablePool().cancelByPriority(taskId);
    }

    public void submit(Runnable new_task) {
        ThreadPoolManager.getInstance().getDrawablePool().submit(new RunnableTask(taskId
                ,
                priority, new_task));

    }

    public void resetPriority()
    {
        priority=1;
    }

    public void release() {

    }

    private class RunnableTask extends PriorityCallable<Object> {

        private Runnable task;

        public RunnableTask(int taskId,int priority,Runnable task) {
            super(taskId,priority);
            this.task = task;
        }

        @Override
        public Object call() throws Exception {
            task.run();
            // Drops the runnable after it has run so the finished task no longer holds it.
            task = null;
            return null;
        }

    }
}
