package com.tormelin.zone.ndaction;

import com.tormelin.zone.style.view.SuperStyleView;

/**
 * Told of actions started from a form view.
 */
public interface NdActionListener extends SuperStyleView.OnActionListener {
}
