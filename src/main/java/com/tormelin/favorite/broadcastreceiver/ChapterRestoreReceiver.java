/*
 * Restores chapter bookmarks from XML when a broadcast carries a filePath extra. onReceive stores
 * the context and path, then starts a ChapterRestoreTask with this receiver. restoreChapters
 * parses the XML and handles each ebook element in turn. It checks that the book file exists,
 * wraps the book's chapInfo entries between BookMarkDb.beginRestore and endRestore, and adds one
 * bookmark per chapter. Finally it updates the book's record.
 */
package com.tormelin.favorite.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tormelin.db.BookMarkDb;
import com.tormelin.db.DbManager;
import com.tormelin.util.StorageUtils;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChapterRestoreReceiver extends BroadcastReceiver {

	/** 添加章节信息：处理中的标记文件 */
	static final String pendingChapterPath = StorageUtils
			.getStoragePath()
			+ "/nd/pandareader/chapterInfo/cmd/addchapterInfo.p";
	/** 添加章节信息：成功的标记文件 */
	static final String successChapterPath = StorageUtils
			.getStoragePath()
			+ "/nd/pandareader/chapterInfo/cmd/addchapterInfo.s";
	/** 添加章节信息：失败的标记文件 */
	static final String failureChapterPath = StorageUtils
			.getStoragePath()
			+ "/nd/pandareader/chapterInfo/cmd/addchapterInfo.f";

	private Context context;

	String filePath = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Chapter", "Receive");
		this.context = context;
		filePath = intent.getStringExtra("filePath");
		// Without a filePath extra the broadcast is ignored and no task starts.
		if (filePath != null)
			new ChapterRestoreTask(this).execute(0);
	}

	/** 解析章节信息XML，并写入书签库 */
	static void restoreChapters(ChapterRestoreReceiver receiver, String xml)
			throws Exception {
		// Every ebook element in the document is matched, at any depth.
		NodeList books = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)))
				.getElementsByTagName("ebook");
		int bookCount = books.getLength();
		BookMarkDb bookMarkDb = DbManager.getBookMarkDb();
		for (int i = 0; i < bookCount; i++) {
			Element book = (Element) books.item(i);
			String path = book.getAttribute("path");
			// A missing book file aborts the whole restore. Books handled in earlier iterations
			// are not undone here.
			if (!new File(path).exists()) {
				throw new Exception(path + "not exist");
			}
			BookMarkDb.beginRestore(path);
			NodeList chapters = book.getElementsByTagName("chapInfo");
			int chapterCount = chapters.getLength();
			for (int j = 0; j < chapterCount; j++) {
				Element chapter = (Element) chapters.item(j);
				// Each chapInfo needs chaptername, offset and percent children with text. A
				// missing element or empty text makes item(0) null and throws
				// NullPointerException, which ends the restore.
				String chapterName = ((Element) chapter.getElementsByTagName(
						"chaptername").item(0)).getChildNodes().item(0)
						.getNodeValue();
				// Non-numeric offset text throws NumberFormatException.
				long offset = Long.valueOf(((Element) chapter
						.getElementsByTagName("offset").item(0))
						.getChildNodes().item(0).getNodeValue());
				// Example: "45%" has length 3, so substring(0, 2) gives "45", stored as 45. A
				// value without the sign loses its last digit, so "45" becomes 4.
				String percent = ((Element) chapter.getElementsByTagName(
						"percent").item(0)).getChildNodes().item(0)
						.getNodeValue();
				// 百分比带有末尾的 "%"，去掉后再转换
				bookMarkDb.addBookMark(path, chapterName, offset, 0, null,
						Integer.parseInt(percent.substring(0,
								percent.length() - 1)));
			}
			// Reached only when every chapter of this book was added; an exception in the loop
			// skips endRestore and the update.
			BookMarkDb.endRestore(path);
			bookMarkDb.update(path, null, 2);
		}
	}

}
