package com.ralmetix.commonInterface;

/**
 * Host side of the pay module: runs an action code and returns its result code.
 */
public interface PayActionHandler {
    int handleAction(int actionCode, PayCommand payCommand);
}
