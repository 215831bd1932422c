package com.tormelin.bookread.text.warehouse;

/**
 * 页变化监听器
 */
public interface PageChangeListener {
	/**
	 * Receives the index of the page that changed.
	 */
	public void onPageChanged(int pageIndex);
}
