/*
 * Supplies new instances to ObjectPool.obtain when no idle object is pooled.
 */
package com.tormelin.common.data;

public interface ObjectFactory<T> 
{
	public T create();
}
