/*
 * Contract for link commands: expose their arguments and run them against an activity.
 */
package com.ralmetix.protocol.action;

import android.app.Activity;

public interface Action {
	public String[] getArgs();
	public void execute(Activity activity,Boolean backward);
}
