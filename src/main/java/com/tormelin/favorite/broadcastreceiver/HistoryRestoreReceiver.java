/*
 * Restores reading history from backup XML when any broadcast arrives. onReceive keeps the context
 * and starts a HistoryRestoreTask with this receiver. restoreHistory parses the XML, builds a
 * HistoryData from the tags of each item element, and adds it through HistoryDb. The tags match
 * those written by buildHistoryXml.
 */
package com.tormelin.favorite.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.db.DbManager;
import com.tormelin.db.HistoryDb;
import com.tormelin.favorite.data.HistoryData;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 从备份文件夹恢复History到阅读器里面
 */
public class HistoryRestoreReceiver extends BroadcastReceiver {

	/** 添加历史记录文件，正在操作 */
	static final String pendingAddHistoryPath = FileBrowser.backupDir
			+ "addhistory.p";
	/** 添加历史记录文件，操作成功 */
	static final String successAddHistoryPath = FileBrowser.backupDir
			+ "addhistory.s";
	/** 添加历史记录文件，操作失败 */
	static final String failureAddHistoryPath = FileBrowser.backupDir
			+ "addhistory.f";
	/** XML备份文件 */
	static final String historyXmlPath = FileBrowser.backupDir + "history.xml";

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		new HistoryRestoreTask(this)
				.execute(0);
	}

	/** 解析历史记录XML，逐条写入历史库 */
	static void restoreHistory(HistoryRestoreReceiver receiver, String xml)
			throws IOException, ParserConfigurationException, SAXException {
		NodeList items = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)))
				.getElementsByTagName("item");
		int count = items.getLength();
		// Parsing happens before this call, so malformed XML throws before DbManager.init runs or
		// any row is added.
		DbManager.init();
		for (int i = 0; i < count; i++) {
			HistoryData history = new HistoryData();
			Element item = (Element) items.item(i);
			// rowid 不参与恢复，但节点必须存在
			readTagText(item, "rowid");
			history.setBookName(readTagText(item, "bookname"));
			history.setChapterName(readTagText(item, "chaptername"));
			history.setContentSnap(readTagText(item, "contentsnap"));
			// An empty numeric tag is read as "", which throws NumberFormatException and stops the
			// restore. Items added before it are not removed here.
			history.setMarkExcursion(Long.parseLong(readTagText(item,
					"markexcursion")));
			history.setSectOffset(Integer.parseInt(readTagText(item,
					"sectoffset")));
			history.setLastReadTime(Long.parseLong(readTagText(item,
					"lastreadtimer")));
			// times is stored as text, while the other numbers are parsed. contentsnap may be
			// empty, because the backup leaves it empty for a null snapshot.
			history.setTimes(readTagText(item, "times"));
			history.setPercent(Integer.parseInt(readTagText(item, "percent")));
			HistoryDb.add(history);
		}
	}

	/** 取子节点文本，节点无内容时返回空串 */
	private static String readTagText(Element item, String tagName) {
		// A missing tag makes item(0) null, and this line throws NullPointerException outside the
		// guard below.
		NodeList childNodes = ((Element) item.getElementsByTagName(tagName)
				.item(0)).getChildNodes();
		String text = "";
		try {
			// An element with no child, such as <contentsnap></contentsnap>, makes item(0) null.
			// The resulting exception is caught, leaving text as "".
			text = childNodes.item(0).getNodeValue();
		} catch (Exception e) {
		}
		return text;
	}

}
