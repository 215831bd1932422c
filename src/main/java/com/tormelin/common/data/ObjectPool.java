/*
 * Reuses objects made by an ObjectFactory: obtain hands out an idle object or creates one, while
 * release and releaseAll return objects, calling onRelease on those that are ReleaseListeners.
 * Both add only while fewer than maxSize objects are held. With limited set, obtain returns null
 * once createdCount reaches maxSize and no idle object is left.
 */
package com.tormelin.common.data;

import com.tormelin.changdulib.util.LogUtil;
import java.util.ArrayList;
import java.util.List;

public class ObjectPool<T> 
{
	public static final boolean DEBUG = false;
	private ObjectFactory<T> factory;
	List<T> pool = null;
	/**
	 * Counts factory-made objects; it never falls, so with limited set the cap covers every object
	 * ever created, pooled or not.
	 */
	int createdCount;
	/**
	 * 池内可容纳的最大对象数量
	 */
	int maxSize;
	
	/**
	 * 是否对已分配对象的总数进行限制
	 */
	private boolean limited;
	
	public ObjectPool(ObjectFactory<T> factory,int maxSize) {
		this(factory,maxSize,false);
	}
	
	public ObjectPool(ObjectFactory<T> factory,int maxSize,boolean limited) 
	{
		this.factory = factory;
		this.maxSize = maxSize;
		this.limited = limited;
		pool = new ArrayList<T>(maxSize);
	}
		
	public T obtain()
	{
		synchronized (pool)
		{
			if(pool.size() > 0)
			{
				// Idle objects are taken from the front of the list.
				return pool.remove(0);
			}
			else
			{
				if(limited && createdCount>=maxSize) 
				{
					return null;
				}
				
				T object = factory.create();
				createdCount++;
				return object;	
			}
		}
	}
	
	public int getCreatedCount()
	{
		return createdCount;
	}
	
	public void release(T object)
	{
		if(object == null)
		{
			return;
		}
		// A second release of an object already pooled is logged with a stack trace and ignored;
		// indexOf compares with equals.
		if(pool.indexOf(object)>-1)
		{
			LogUtil.d(" re release object may occur error");
			LogUtil.d(new Exception(object.toString()));
			return;
		}
		if(object instanceof ReleaseListener)
		{
			((ReleaseListener)object).onRelease();
		}
		synchronized (pool)
		{
			// Once maxSize objects are held, the released object is not kept.
			if(pool.size() < maxSize)
			{
				pool.add(object);
			}
			if(pool.size()>maxSize)
			{
				pool.remove(pool.size()-1);
			}
		}
	}
	
	/**
	 * Runs onRelease on every object, then adds those not already pooled while fewer than maxSize are held.
	 */
	public void releaseAll(List<T> objectList) 
	{
		if(objectList == null)
		{
			return;
		}
		for(T object : objectList)
		{
			if(object instanceof ReleaseListener)
			{
				((ReleaseListener)object).onRelease();
			}
		}
		synchronized (pool)
		{
			for(T object : objectList)
			{
				// Duplicates are skipped silently here, unlike in release.
				if(pool.size() < maxSize && pool.indexOf(object) < 0)
				{
					pool.add(object);
				}
			}
		}
	}
	
}
