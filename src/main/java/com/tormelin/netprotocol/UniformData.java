package com.tormelin.netprotocol;

/**
 * The outcome of a local read: whether it succeeded, its content, and a message for the user
 * when it did not.
 */
public class UniformData<T> {
    public boolean isSuccess;
    public T content;
    public String message;
}
