/*
 * Per-request options. flag selects optional behaviour such as saving cache immediately, and
 * loadAsync writes isOverdue back to report stale cache.
 */
package com.tormelin.common.data;

/**
 * 请求数据加载控制选项.
 *
 */
public class LoadOptions {
	public static final int FLAG_SAVE_CACHE_IMMEDIATELY = 66;
	
	public LoadOptions(int flag) {
		this.flag = flag;
	}
	
	/**
	 * 用来控制数据加载实现上的一些可选特性
	 */
	public int flag;
	
	/**
	 * 数据是否已经过期
	 */
	public boolean isOverdue = false;
}
