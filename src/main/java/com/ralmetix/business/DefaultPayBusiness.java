/*
 * Runs order fixing and closing across all registered pay agents, for the screen it was built
 * with.
 */
package com.ralmetix.business;

import android.app.Activity;

import com.ralmetix.app.PayAgentRegistry;

/**
 * Runs the hooks on every registered pay agent.
 */
public class DefaultPayBusiness implements PayBusiness {
    private final Activity activity;

    public DefaultPayBusiness(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void fix() {
        // Skipped once the screen is finishing; close always runs.
        if (!activity.isFinishing()) {
            PayAgentRegistry.fixAll();
        }
    }

    @Override
    public void close() {
        PayAgentRegistry.closeAll();
    }
}
