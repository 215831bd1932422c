/*
 * An object pool that empties itself once no bound activity remains. bindActivity records each
 * activity's hash code, and the unbind that removes the last one clears the inherited pool and
 * resets createdCount.
 */
package com.tormelin.common.data;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 被绑定到某个Activity的对象池.
 * 
 */
public class ActivityBoundCache<T> extends ObjectPool<T> {

	ArrayList<Integer> activityHashes = new ArrayList<Integer>();

	public ActivityBoundCache(ObjectFactory<T> factory, int numBeans) {
		super(factory, numBeans);
	}

	public ActivityBoundCache(ObjectFactory<T> factory, int numBeans,
			boolean useLIFO) {
		super(factory, numBeans, useLIFO);
	}

	public void bindActivity(Activity activity) {
		activityHashes.add(activity.hashCode());
	}

	public void unbindActivity(Activity activity) {
		// Removes one entry by value, not by index, so an activity bound twice must be unbound
		// twice before the pool is cleared.
		activityHashes.remove(Integer.valueOf(activity.hashCode()));

		if (activityHashes.size() == 0) {
			pool.clear();
			createdCount = 0;
		}
	}
}
