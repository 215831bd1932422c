/*
 * Plain data holder for one shelf book, with defaults of source lib, empty extra and tag, zero
 * status, count and read time, and import mode NONE.
 */
package com.tormelin.bookshelf;

/**
 * 书架中与每本书所对应的书籍信息
 */
public class BookShelfItem {

	public static final String SOURCE_LIB = "lib";

	/** 包名 */
	public String packageName;
	/** 书名 */
	public String title;
	public String subtitle;

	/**
	 * 封面图
	 */
	public String coverUrl;

	public long lastReadTime = 0;
	// 额外数据
	public String extra = "";
	public int status = 0;
	// 书籍来源
	public String source = SOURCE_LIB;
	// 拉取的数量
	public int count = 0;
	// 排序
	public int sortOrder;
	public BookshelfManager.BookshelfImportType mode = BookshelfManager.BookshelfImportType.NONE;
	/** 标识标签 */
	public String tag = "";

}
