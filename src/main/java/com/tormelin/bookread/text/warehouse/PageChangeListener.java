package com.tormelin.bookread.text.warehouse;

/**
 * 页变化监听器
 */
public interface PageChangeListener {
	/**
	 * Receives the index of the page that changed.
	 */
	public void onPageChanged(int pageIndex);

	/**
	 * Asks for the chapter with this index to be loaded.
	 */
	public void requestChapter(int chapterIndex);
}
