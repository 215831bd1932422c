/*
 * Global registry mapping a class to its ObjectPool. A pool must be registered for a class, from a
 * factory or given ready-made, before getPool is called for it; otherwise getPool throws a
 * RuntimeException naming the class.
 */
package com.tormelin.common.data;

import java.util.HashMap;
import java.util.Map;

public class PoolManager 
{
	/**
	 * Plain HashMap, so registering again for the same class replaces the earlier pool.
	 */
	private static Map<Class<?>, ObjectPool<?>> POOLS = new HashMap<Class<?>, ObjectPool<?>>();
	public static <T> ObjectPool<T> createPool(ObjectFactory<T> factory,int maxSize)
	{
		// Builds an unlimited pool without registering it.
		return new ObjectPool<T>(factory,maxSize);
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends ObjectPool<K>,K> ObjectPool<K> getPool(Class<K> clazz) 
	{
		ObjectPool<K> pool = (ObjectPool<K>)POOLS.get(clazz);
		if(pool == null)
		{
			throw new RuntimeException("unRegister factory for class:"+clazz);
		}
		return pool;
	}

	public static <K> void registerFactory(Class<K> clazz,ObjectFactory<K> factory)
	{
		// Default size 100, with no cap on created objects.
		registerFactoryWithSize(clazz, factory, 100);
	}
	
	public static <K> void registerFactoryWithSize(Class<K> clazz,ObjectFactory<K> factory,int maxSize)
	{
		registerFactoryWithOptions(clazz, factory, maxSize, false);
	}
	
	public static <K> void registerFactoryWithOptions(Class<K> clazz,ObjectFactory<K> factory,int maxSize,boolean limited)
	{
		POOLS.put(clazz, new ObjectPool<K>(factory,maxSize,limited));
	}
	
	/**
	 * 注册池，使用特定配置的池
	 */
	public static <K> void registerPool(Class<K> clazz,ObjectPool<K> pool)
	{
		POOLS.put(clazz, pool);
	}
}
