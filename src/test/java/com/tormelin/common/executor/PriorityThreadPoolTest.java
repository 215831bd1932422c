/*
 * Checks PriorityThreadPool's queue order and cancelByPriority with a single worker thread. The
 * first task holds that thread on a latch, so every later task waits in the PriorityBlockingQueue,
 * where the order and the cancel can be observed before anything else runs.
 */
package com.tormelin.common.executor;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The request pools run queued work by priority, then sub-priority, and cancel queued work by priority. */
public class PriorityThreadPoolTest {

    private static PriorityRunnable task(int priority, int sub, List<String> log, CountDownLatch hold) {
        return new PriorityRunnable(priority, sub) {
            @Override
            public void run() {
                try {
                    if (hold != null) {
                        // The timed wait means a latch that is never counted down ends the task
                        // after five seconds instead of hanging the pool.
                        hold.await(5, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException ignored) {
                }
                log.add(priority + "." + sub);
            }
        };
    }

    @Test
    public void queuedTasksRunByPriorityAndCancelByPriority() throws Exception {
        PriorityThreadPool pool = new PriorityThreadPool(1, 1, 1L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(10));
        List<String> log = new CopyOnWriteArrayList<>();
        CountDownLatch hold = new CountDownLatch(1);
        pool.submit(task(0, 0, log, hold));
        pool.submit(task(1, 0, log, null));
        pool.submit(task(5, 1, log, null));
        pool.submit(task(5, 2, log, null));
        pool.submit(task(3, 0, log, null));
        // Runs while the other tasks are still queued; only the priority-3 task goes, since 1.0
        // and both 5.x tasks still run.
        pool.cancelByPriority(3);
        hold.countDown();
        pool.shutdown();
        pool.awaitTermination(5, TimeUnit.SECONDS);
        // Higher priority runs first, and between the two priority-5 tasks the higher sub-priority
        // 2 runs before 1.
        assertEquals("[0.0, 5.2, 5.1, 1.0]", log.toString());
    }
}
