/*
 * Exposes the chapter callback that buildPage attaches to every page read from a reader of this
 * type.
 */
package com.tormelin.bookread.text.readfile;

public interface ContentHolder {
	public abstract BookChapterInfo getListener();
}
