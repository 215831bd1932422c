package com.tormelin.payment;

/**
 * Body of a polling thread; run loops until its own stop condition.
 */
public interface LoopTask extends Runnable {
}
