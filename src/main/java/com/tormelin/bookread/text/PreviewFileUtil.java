/*
 * Builds and manages per-user preview file paths under <storage root>/preview/<user id>/<book>/
 * and fetches chapter previews into them. Directory previews end in _20002.nd, text previews in
 * _20018.nd, and plain hint text in .txt. Every path helper goes through getBookPreviewDir, so the
 * user folder follows whichever session is active when the path is built. fetchChapterPreview
 * downloads into a _20018.nd path, and saveChapterText writes a .txt file into the same book
 * folder.
 */
package com.tormelin.bookread.text;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.storage.StorageUtils;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.AppSettings;
import com.tormelin.utilfile.file.FileUtil;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import java.io.File;

public class PreviewFileUtil {

	public static final int PREVIEW_ACTION_CODE = 20018;
	public static final int LIST_ACTION_CODE = 20002;

	public static final String PREVIEW_DIR_NAME = "preview";
	private static final String TXT_EXTENSION = ".txt";
	private static final String SUFFIX_20002 = "_20002.nd"; // 目录预览
	private static final String SUFFIX_20018 = "_20018.nd"; // 正文预览

	public static void deletePreviewDir(String bookId){
		String pre = getBookPreviewDir(bookId);
		FileUtil.deleteDir(new File(pre));
	}

	public static void deletePreviewFiles(String bookId, String chapterId){
		String previewPath = getListPreviewPath(bookId, chapterId);
		// Deletes the _20002.nd file and then the .txt file with the same base name. File.delete
		// returns false rather than throwing when a file is absent.
		new File(previewPath).delete();;

		previewPath = previewPath.replace(SUFFIX_20002, TXT_EXTENSION);
		new File(previewPath).delete();
	}

	public static void deleteContentPreviewFile(String bookId, String chapterId) {
		String previewPath = PreviewFileUtil.getContentPreviewPath(bookId, chapterId);
		if (previewPath != null) {
			try {
				new File(previewPath).delete();
			} catch (Throwable e) {
				LogUtil.logError(e);
			}
		}
	}

	@NonNull
	private static String getBookPreviewDir(String bookId) {
		// The book id goes through getValidFileName before it becomes a folder name. With user
		// "42", book "b1" and chapter "c", getListPreviewPath gives
		// <root>/preview/42/b1/c_20002.nd.
		String validBookId = FileUtil.getValidFileName(bookId);
		return getPreviewRootDir() + getUserDirSegment()
				+ validBookId + File.separator;
	}

  public static String getListPreviewPath(String bookId, String chapterId) {
	  return getBookPreviewDir(bookId) + chapterId + SUFFIX_20002;
  }

	public static String toListPreviewName(String txtOnlineChapter) {
		// Names that do not end in .txt give an empty string, while "ch1.txt" becomes
		// "ch1_20002.nd".
		if(!txtOnlineChapter.endsWith(TXT_EXTENSION)){
			return "";
		}
		return txtOnlineChapter.replace(TXT_EXTENSION, SUFFIX_20002);
	}

	private static String getPreviewRootDir() {
		return StorageUtils.getStorageRoot() + File.separator + PREVIEW_DIR_NAME + File.separator;
	}

  public static String getContentPreviewPath(String bookId, String onlineChapterId) {
	  return getBookPreviewDir(bookId) + onlineChapterId + SUFFIX_20018;
  }

  /**
   * online的章节名换为预览文件名
   * @param txtOnlineChapter 以 .txt 结尾的章节文件名
   * @return 以 _20018.nd 结尾的文件名，非 .txt 时返回空串
   */
	public static String toContentPreviewName(String txtOnlineChapter) {
		if(!txtOnlineChapter.endsWith(TXT_EXTENSION)){
			return "";
		}
		return txtOnlineChapter.replace(TXT_EXTENSION, SUFFIX_20018);
	}

	public static String getUserDirSegment() {
		UserSession session = SessionManager.getSession();
		// When there is no session, files go under the "0" folder.
		return (session == null ? "0" : session.getUserId()) + File.separator;
	}

	public static boolean isInPreviewDir(String filePath) {
		if (filePath == null) {
			return false;
		}
		String previewRootDir = PreviewFileUtil.getPreviewRootDir();
		// Matches the preview root anywhere in the path, whereas isInUserPreviewDir below needs
		// the path to start with the current user's folder.
		return filePath.contains(previewRootDir);
	}

	public static boolean isInUserPreviewDir(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		return path.startsWith(getPreviewRootDir() + getUserDirSegment());
	}

	public static ProtocolData.Action_20018_Response fetchChapterPreview (String bookId, String chapterId, int previewLimit, String bookName, String justChapterName) {
		DataRequestManager dataRequestManager = new DataRequestManager(Looper.getMainLooper());

		// The cache path is built from bookName and justChapterName, while the request parameters
		// use bookId and chapterId.
		String previewFilePath = PreviewFileUtil.getContentPreviewPath(bookName, justChapterName);

		NetWriter netWriter = new NetWriter();
		netWriter.append("BookId", bookId);
		netWriter.append("ChapterId", chapterId);
		netWriter.append("ChapterIndex", previewLimit);
		String url = netWriter.url(PreviewFileUtil.PREVIEW_ACTION_CODE);

		// 下载正文预览
		ProtocolData.Action_20018_Response response = dataRequestManager.loadFromNetwork(RefreshType.ACT,
				PreviewFileUtil.PREVIEW_ACTION_CODE, url,
				ProtocolData.Action_20018_Response.class,
				new LoadOptions(66), previewFilePath, null, true);

		// Statues are stored in AppSettings only when the result is successful. A null or failed
		// response is still returned to the caller.
		if (response != null && response.resultState == BaseNdData.RESULT_SUCCSSED) {
			AppSettings.getInstance().setStatues(response.statues);
		}

		return response;
	}

	/**
	 * 将提示信息文本存入txt格式文件
	 * @return 保存的文件路径
	 */
	public static String saveChapterText(String bookId, String chapterId, String hintMsg) {
		String rtnFilename = PreviewFileUtil.getBookPreviewDir(bookId) + chapterId + TXT_EXTENSION;

		if (StringUtil.isEmpty(hintMsg)) {
			// When the hint is empty, the file holds the chapter id as its text.
			hintMsg = chapterId; // 提示为空的情况， 取 chapterId
		}

		FileUtil.saveText(hintMsg, rtnFilename);

		return rtnFilename;
	}
}
