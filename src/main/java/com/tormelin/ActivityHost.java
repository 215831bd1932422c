/*
 * Interface for a host that exposes its Activity and shows or hides a waiting indicator.
 */
package com.tormelin;

import android.app.Activity;

public interface ActivityHost {
	Activity getActivity();

	void showWaiting(int type);

	void hideWaiting();
}
