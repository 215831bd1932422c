/*
 * Blocking helpers. downloadBitmap saves an image url to a temporary file, decodes it and scales
 * it to a requested size. fetchBookList downloads an XML document and turns its item elements into
 * BookSearchItem objects. Both return a ProfileUpdateTask whose status starts as "fail" and
 * becomes "0" on success.
 */
package com.tormelin.bookread.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tormelin.bookshelf.BookPathUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ImageSize;
import com.tormelin.common.ResultMessage2;
import com.tormelin.download.DownloadHolder;
import com.tormelin.download.DownloadManager;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.storage.StorageUtils;

public class BookSearchUtils {

	private BookSearchUtils() {
	}

	/**
	 * 书库下载图片
	 */
	public static ProfileUpdateTask downloadBitmap(String url,
			ImageSize imageSize) {
		ProfileUpdateTask result = new ProfileUpdateTask();
		// Early returns keep this status. An exception caught below keeps whatever status was set
		// before it was thrown.
		result.setStatus("fail");
		try {
			boolean ready = DownloadManager.isReady();
			if (ready && !TextUtils.isEmpty(url) && imageSize != null) {
				String fullPath = null;
				String fileName = BookPathUtil.getFileName(url);
				// 保存书库的临时下载图片路径
				String filePathName = "/temp/" + fileName + ".jpg";
				fullPath = StorageUtils.getFilePath(filePathName, 20L * 1024
						* 1024);
				if (TextUtils.isEmpty(fullPath)) {
					return result;
				}
				DownloadManager manager = DownloadManager.getInstance();
				ResultMessage2 resultMsg = manager.downloadTo(url, fullPath,
						-1);
				Bitmap bitmap = null;
				if (resultMsg != null) {
					int code = resultMsg.getCode();
					if (code == 0) {
						// Status becomes "0" as soon as the download reports code 0, even if
						// decoding then yields no bitmap, so a success can carry a null bitmap.
						result.setStatus("0");
						bitmap = BitmapFactory.decodeFile(fullPath);
						if (bitmap != null) {
							// Scaling happens when either dimension differs, and it forces the
							// exact requested size without keeping the aspect ratio. For example,
							// a 300x400 file with a 150x150 size becomes 150x150.
							if (bitmap.getWidth() != imageSize.width
									|| bitmap.getHeight() != imageSize.height) {
								bitmap = Bitmap.createScaledBitmap(bitmap,
										imageSize.width, imageSize.height, true);
							}
							result.setBitmap(bitmap);
						}
					}
				}
			}
		} catch (Exception ex) {
			LogUtil.logException(ex);
		}
		return result;
	}

	/**
	 * 获取书库集合
	 */
	public static ProfileUpdateTask fetchBookList(String path) {
		ProfileUpdateTask result = new ProfileUpdateTask();
		result.setStatus("fail");

		// Returns the "fail" result without any network call when the manager is not ready or the
		// path is empty.
		if (!DownloadManager.isReady() || TextUtils.isEmpty(path)) {
			return result;
		}

		DownloadHolder downloader = DownloadManager
				.forMethod(DownloadHolder.DownloadMethod.get);
		Document document = downloader.fetchDocument(path, -1);
		if (document == null) {
			return result;
		}
		//读取code
		Element element = (Element) document.getElementsByTagName("code").item(
				0);// 根据Tag获得元素集
		if (element == null) {
			return result;
		}
		NodeList nodeList = element.getChildNodes();
		String status = null;
		if (nodeList != null && nodeList.getLength() > 0) {
			// The status is the trimmed text of the first child of the first code element, so
			// <code> 0 </code> gives "0".
			status = nodeList.item(0).getNodeValue().trim();
		}
		if (status == null) {
			return result;
		}

		// Any non-null status is stored, so callers can see a server's error code. Items are
		// parsed only when the status is "0".
		result.setStatus(status);
		boolean success;
		success = "0".equals(status);
		if (success) {
			// 产生一个集合
			ArrayList<BookSearchItem> elements = new ArrayList<BookSearchItem>();
			BookSearchItem element1 = null;
			NodeList items = document.getElementsByTagName("item");
			// With no item elements setList is never called, so the result keeps whatever list
			// ProfileUpdateTask starts with.
			if (items != null && items.getLength() > 0) {
				int count = items.getLength();

				Node node;

				// These are reset for each item: if an item's tag fails to parse, that field stays
				// null.
				String bookId = null;
				String bookName = null;
				String resTypeCaption = null;
				String imgUrl = null;
				String readOnlineHref = null;
				String author = null;
				String introduction = null;

				Element tmp;
				NodeList items3;
				StringBuffer sb;
				for (int i = 0; i < count; i++) {
					node = items.item(i);
					if (node.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					tmp = (Element) node;
					bookId = null;
					bookName = null;
					resTypeCaption = null;
					imgUrl = null;
					readOnlineHref = null;
					author = null;
					introduction = null;
					// Each field is read in its own try block, so a missing or empty tag only
					// leaves that field null and logs the exception. These first four fields take
					// just the first child node's text.
					try {
						bookId = ((Element) tmp.getElementsByTagName("bookid")
								.item(0)).getChildNodes().item(0)
								.getNodeValue().trim();
					} catch (Exception ex) {
						LogUtil.logException(ex);
					}
					try {
						bookName = ((Element) tmp
								.getElementsByTagName("bookname").item(0))
								.getChildNodes().item(0).getNodeValue().trim();
					} catch (Exception ex) {
						LogUtil.logException(ex);
					}
					
					try {
						resTypeCaption = ((Element) tmp
								.getElementsByTagName("restypecaption").item(0))
								.getChildNodes().item(0).getNodeValue().trim();
					} catch (Exception ex) {
						LogUtil.logException(ex);
					}

					try {
						imgUrl = ((Element) tmp.getElementsByTagName("imgurl")
								.item(0)).getChildNodes().item(0)
								.getNodeValue().trim();
					} catch (Exception ex) {
						LogUtil.logException(ex);
					}

					// These three fields join every child node's trimmed text, so "Intro "
					// followed by a CDATA node "text" becomes "Introtext". An element with no
					// children gives an empty string, while a child element, whose node value is
					// null, makes the whole field null.
					try {
						items3 = ((Element) tmp.getElementsByTagName(
								"ReadOnlineHref").item(0)).getChildNodes();
						sb = new StringBuffer();
						for (int j = 0; j < items3.getLength(); j++) {
							sb.append(items3.item(j).getNodeValue().trim());
						}
						readOnlineHref = sb.toString();
					} catch (Exception ex) {
						LogUtil.logException(ex);
					}

					try {
						items3 = ((Element) tmp.getElementsByTagName(
								"author").item(0)).getChildNodes();
						sb = new StringBuffer();
						for (int j = 0; j < items3.getLength(); j++) {
							sb.append(items3.item(j).getNodeValue().trim());
						}
						author = sb.toString();
					} catch (Exception ex) {
						LogUtil.logException(ex);
					}

					try {
						items3 = ((Element) tmp.getElementsByTagName(
								"introduction").item(0)).getChildNodes();
						sb = new StringBuffer();
						for (int j = 0; j < items3.getLength(); j++) {
							sb.append(items3.item(j).getNodeValue().trim());
						}
						introduction = sb.toString();
					} catch (Exception ex) {
						LogUtil.logException(ex);
					}

					// The item is added even when every one of its fields failed to parse.
					element1 = new BookSearchItem(author,bookName, bookId,
							resTypeCaption, imgUrl, readOnlineHref,introduction,0);
					elements.add(element1);
				}
				result.setList(elements);
			}
		}

		return result;
	}
	
}
