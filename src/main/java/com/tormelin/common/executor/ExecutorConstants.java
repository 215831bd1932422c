/*
 * Shared priority constants; 0 is the priority and sub-priority used when none is given.
 */
package com.tormelin.common.executor;

/**
 * execute constants
 */
public interface ExecutorConstants {
    int DEFAULT_PRIORITY = 0;
    int MAX_SUB_PRIORITY = Integer.MAX_VALUE;

    int PRIORITY_LEVEL_2 = 2;
    int PRIORITY_LEVEL_1 = 1;
    int CORE_POOL_FACTOR_2 = 2;
    int CORE_POOL_FACTOR_1 = 1;
}
