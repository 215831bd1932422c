package com.ralmetix.app;

/**
 * Base of the pay agents: a channel has no order fix service unless it says so.
 */
public abstract class AbsPayAgent implements PayAgent {

    @Override
    public Class<? extends OrderFixService> getFixService() {
        return null;
    }
}
