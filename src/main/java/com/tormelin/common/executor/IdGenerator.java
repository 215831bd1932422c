/*
 * Lazily created singleton handing out increasing ids and sequence numbers, both starting at 1.
 * Each method is synchronized, so concurrent callers never receive the same value. reset puts both
 * counters back to 1, so values repeat after it.
 */
package com.tormelin.common.executor;

public class IdGenerator implements ExecutorConstants {
    private static IdGenerator instance;

    private int idCounter, seqCounter;

    private IdGenerator() {
        initCounters();
    }

    public static synchronized IdGenerator getInstance() {
        if (instance == null) {
            instance = new IdGenerator();
        }

        return instance;
    }

    private void initCounters() {
        idCounter = 1;
        seqCounter = 1;
    }

    public synchronized void reset() {
        idCounter = 1;
        seqCounter = 1;
    }

    public synchronized int nextId() {
        return idCounter++;
    }

    public synchronized int nextSeq() {
        return seqCounter++;
    }
}
