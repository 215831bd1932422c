package com.tormelin.changdulib.util;

import java.util.Random;

/** Shared random numbers. */
public class RandomUtil {
    private static final Random random = new Random();

    /** A random int from 0 (inclusive) to bound (exclusive). */
    public static int nextInt(int bound) { return random.nextInt(bound); }
}
