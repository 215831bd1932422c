/*
 * Android Application subclass that stores itself in a static field when created and holds a
 * static Context that stays null until setContext supplies one.
 */
package com.ralmetix.util;

import android.app.Application;
import android.content.Context;

public class ContextUtil extends Application{
	/**
	 * Set only through setContext; onCreate leaves it untouched.
	 */
	private static Context context;
	private static ContextUtil instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance=this;
	}
	 
	public static Context getContext() {
	    return context;
	  }
	 
	  public static void setContext(Context context) {
		ContextUtil.context = context;
	  }
}
