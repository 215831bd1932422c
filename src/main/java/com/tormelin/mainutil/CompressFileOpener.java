/*
 * Opens one text or HTML entry of a compressed archive in the reader. The entry can be named by an
 * archive path and entry name, by a saved record, or by a download task. Each open method reads
 * the archive listing, keeps only text and HTML entries, sorts them, and finds the requested
 * entry's index in that sorted list. It then puts the paths, that index, both lists and any saved
 * reading position into a Bundle on the reader Intent and starts it. Image entries and other types
 * start nothing.
 */
package com.tormelin.mainutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import com.tormelin.R;
import com.tormelin.bookread.text.ReaderIntentFactory;
import com.tormelin.browser.compressfile.CompressFileContents;
import com.tormelin.browser.compressfile.CompressFileReader;
import com.tormelin.browser.iconifiedText.IconifiedFileItem;
import com.tormelin.browser.sort.FileNameComparator;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.mainutil.tutil.AppUtil;
import app.item.DownloadTaskInfo;
import app.item.ItemData;
import app.storage.StorageUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * 压缩文件打开文件的处理
 */
public class CompressFileOpener {
	
	/**
	 * 是否有历史书记录
	 */
	public static boolean hasStoredItems(){
		// Stays false unless the history count is positive; a database exception is logged and
		// also yields false.
		boolean hasItems = false;
		try {
			if(DatabaseManager.getDatabase().getHistoryCount()>0)
				hasItems = true;
		} catch (Exception e) {
			LogUtil.d(e);
		}
		return hasItems;
	}
	
	/**
	 * 根据压缩文件和chaptername 打开其中的某个文件
	 * @param activity
	 * @param compressFileAbsolutePath
	 * @param chapterName
	 */
	public static void openCompressedChapter(Activity activity,String compressFileAbsolutePath,String chapterName,OpenCallback callback){
		// Keeps the caller's path as a fallback: if resolvePath gives no full path, the archive is
		// opened at the path as given.
		String absolutePath = compressFileAbsolutePath;
		String tmpAbsolutePath = StorageUtils.resolvePath(absolutePath, 0L).getFullPath();
		if (tmpAbsolutePath != null) {
			absolutePath = tmpAbsolutePath;
		}
		
		// A null result here, or a null file or name list below, ends the call silently with
		// nothing started.
		CompressFileContents mCFC = CompressFileReader.open(absolutePath);
		if(mCFC==null){
			return;
		}
		ArrayList<IconifiedFileItem> itemList = new ArrayList<IconifiedFileItem>();
		
		ArrayList<String> filePathList = new ArrayList<String>();
		ArrayList<String> fileList = mCFC.getFileList();
		ArrayList<String> nameList = mCFC.getFileNameList();
		if(fileList==null){
			
			return;
		}
		if(nameList==null)
		{
			
			return;
		}
		
		// A sort failure is only printed, so fileList may go to the reader in whatever order the
		// sort left it.
		try {
			
			Collections.sort(fileList,new FileNameComparator(activity));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Stays -1 when no kept entry matches chapterName, and the reader then receives -1 as
		// filePosition.
		int filePosition = -1;

		// Keeps only entries whose names end in an HTML or text extension. setPosition stores each
		// entry's index in the unsorted name list so that it survives the sort below.
		for(int i=0;i<nameList.size();i++){
			String fullPath = nameList.get(i);
			// 如果是不支持的文件的格式，则忽略;
			if (AppUtil.endsWithAnyResource(fullPath,  R.array.fileEndingHTML)
					|| AppUtil.endsWithAnyResource(fullPath, R.array.fileEndingText)) {
			} else {
				continue;
			}
			
			
			IconifiedFileItem file = new IconifiedFileItem(fullPath);
			file.setPosition(i);
			itemList.add(file);
		}
		
		Collections.sort(itemList, new FileNameComparator(activity));
		// filePathList mirrors the sorted itemList, so filePosition indexes into it. When
		// chapterName has no backslash, backslashes in the entry name become slashes before
		// comparing: entry a\b.txt then matches chapterName a/b.txt. When chapterName has one,
		// names are compared raw. If several entries match, the last index wins. chapterName must
		// be non-null once any entry passed the filter.
		for(int i=0;i<itemList.size();i++){
			filePathList.add(itemList.get(i).getName());
			
			String chapter = itemList.get(i).getName();
			if(!chapterName.contains("\\")){
				chapter = chapter.replaceAll("\\\\","/");
			}
			if(chapter.equals(chapterName)){
				filePosition = i;
			}
		}
		ReaderIntentFactory.ReaderLaunchBuilder launchBuilder = new ReaderIntentFactory.ReaderLaunchBuilder(activity);
		if(AppUtil.endsWithAnyResource(chapterName, R.array.fileEndingText)){
			//打开文件
			
			Bundle bundle = new Bundle();
			bundle.putString("from", "RARBrowser");
			bundle.putString("absolutePath",absolutePath);
			bundle.putString("chapterName", chapterName);
			bundle.putString("compressFileAbsolutePath", compressFileAbsolutePath);
			if(chapterName!=null){
				// Looks up history by the original, unresolved archive path plus the chapter.
				// Columns 2, 3 and 15 of the first row fill location, sectOffset and actualOffset,
				// and the builder gets setNeedJump(true). With no row, none of these keys are set.
				Cursor c = DatabaseManager.getDatabase().getHistoryCursorByChapter(compressFileAbsolutePath,chapterName);
				if(c.getCount()>0){
					c.moveToFirst();
					long nLocation = c.getLong(2);
					int offset= c.getInt(3);
					int actualOffset= c.getInt(15);
					bundle.putLong("location", nLocation);
					bundle.putInt("sectOffset", offset);
					bundle.putInt("actualOffset",actualOffset);
					launchBuilder.setNeedJump(true);
				}
				c.close();
			}
			bundle.putInt("filePosition", filePosition);//代表输入的文件是第几个文章 
			// On this one device model, the two file lists are left out of the bundle.
			if(!"SM-N7507".equalsIgnoreCase(Build.MODEL)){
				bundle.putStringArrayList("filePathList",filePathList);
				bundle.putStringArrayList("fileList", fileList);
			}
			
			// Built only after the history lookup, so any setNeedJump above is already in place
			// when build() runs.
			Intent intent = launchBuilder.build();
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}else if(AppUtil.endsWithAnyResource(chapterName, R.array.fileEndingHTML)){
			//SM-N7507机型不处理
			if("SM-N7507".equalsIgnoreCase(Build.MODEL)){
				return;
			}
			ReadingDatabase database = DatabaseManager.getDatabase();
			// Here the Intent is built before the lookup and no jump flag is set, so saved
			// positions travel only as bundle extras.
			Intent intent = launchBuilder.build();
			Bundle bundle = new Bundle();
			bundle.putString("from", "RARBrowser");
			bundle.putString("absolutePath",absolutePath);
			bundle.putString("chapterName", chapterName);
			bundle.putString("compressFileAbsolutePath", compressFileAbsolutePath);
			if(chapterName!=null){
				Cursor c;
				try {
					// The lookup and the history write sit in one try: any exception is logged and
					// the Intent is still started, without position extras.
					c = database.getHistoryCursorByChapter(compressFileAbsolutePath,chapterName);
					if(c!=null && c.getCount()>0){
						c.moveToFirst();
						long nLocation = c.getLong(2);
						int offset= c.getInt(3);
						int actualOffset= c.getInt(15);
						bundle.putLong("location", nLocation);
						bundle.putInt("sectOffset", offset);
						bundle.putInt("actualOffset", actualOffset);
					}
					// The cursor is closed before the history write below. Because the write
					// follows the read, the lookup sees the stored row as it was before this open.
					if(c!=null&& !c.isClosed()){
						c.close();
					}
					//将即将要打开的html文件名记录到数据库中 
					database.replaceHistoryWithUpdate(compressFileAbsolutePath, "", 0L, 0, 0L, 0, 0, chapterName);
				} catch (Exception e) {
					LogUtil.d(e);
				}
			}
			
			// Both lists are added on every device here, since this device model already returned
			// above.
			bundle.putInt("filePosition", filePosition);
			bundle.putStringArrayList("filePathList",filePathList);
			bundle.putStringArrayList("fileList", fileList);
			intent.putExtras(bundle);
			activity.startActivity(intent);

		}else if(AppUtil.endsWithAnyResource(chapterName, R.array.fileEndingImage)){
			// 图片文件不处理
		}else{
			return;
		}
		
	}
	
	
	/**
	 * 根据record文件项打开
	 * @param context
	 * @param data
	 */
	public static void openChapterFromRecord(Context context,ItemData data,OpenCallback callback){
		// Takes the archive path from the record's author field and the entry name from its hint
		// field. Unlike openCompressedChapter, the path is not passed through resolvePath.
		String absolutePath = data.getAuthor();
		String chapterName = data.getHint();
		CompressFileContents mCFC = CompressFileReader.open(absolutePath);
		if(mCFC==null){
			return;
		}
		ArrayList<IconifiedFileItem> itemList = new ArrayList<IconifiedFileItem>();
		
		ArrayList<String> filePathList = new ArrayList<String>();
		ArrayList<String> fileList = mCFC.getFileList();
		ArrayList<String> fileTreeNameList = mCFC.getFileNameList();
		if(fileList==null){
			
			return;
		}
		if(fileTreeNameList==null)
		{
			
			return;
		}
		
		// Not wrapped in a try here, so a comparator exception reaches the caller.
		Collections.sort(fileList,new FileNameComparator(context));
		
		int filePosition = -1;

		for(int i=0;i<fileTreeNameList.size();i++){
			String fullPath = fileTreeNameList.get(i);
			// 如果是不支持的文件的格式，则忽略;
			if (AppUtil.endsWithAnyResource(fullPath,  R.array.fileEndingHTML)
					|| AppUtil.endsWithAnyResource(fullPath, R.array.fileEndingText)) {
			} else {
				continue;
			}
			
			
			IconifiedFileItem file = new IconifiedFileItem(fullPath);
			file.setPosition(i);
			itemList.add(file);
		}
		
		Collections.sort(itemList, new FileNameComparator(context));
		for(int i=0;i<itemList.size();i++){
			filePathList.add(itemList.get(i).getName());
			
			String chapter = itemList.get(i).getName();
			if(!chapterName.contains("\\")){
				chapter = chapter.replaceAll("\\\\","/");
			}
			if(chapter.equals(chapterName)){
				filePosition = i;
			}
		}
		if(AppUtil.endsWithAnyResource(chapterName, R.array.fileEndingText)){
			//打开文件
			Intent intent = new ReaderIntentFactory.ReaderLaunchBuilder(context).build();
			Bundle bundle = new Bundle();
			bundle.putString("from", "RARBrowser");
			bundle.putString("absolutePath",absolutePath);
			bundle.putString("chapterName", chapterName);
			// The archive path is also sent as compressFileAbsolutePath.
			bundle.putString("compressFileAbsolutePath", absolutePath);
			
			// Saved positions come from the record instead of the database: timestamp as location,
			// rank as sectOffset and count as actualOffset. No jump flag is set.
			bundle.putLong("location", data.getTimestamp());
			bundle.putInt("sectOffset", data.getRank());
			bundle.putInt("actualOffset",data.getCount());
			
			bundle.putInt("filePosition", filePosition);//代表输入的文件是第几个文章 
			if(!"SM-N7507".equalsIgnoreCase(Build.MODEL)){
				bundle.putStringArrayList("filePathList",filePathList);
				bundle.putStringArrayList("fileList", fileList);
			}
			
			intent.putExtras(bundle);
			context.startActivity(intent);
		}else if(AppUtil.endsWithAnyResource(chapterName, R.array.fileEndingHTML)){
			//SM-N7507机型不处理
			if("SM-N7507".equalsIgnoreCase(Build.MODEL)){
				return;
			}
			ReadingDatabase database = DatabaseManager.getDatabase();
			Intent intent = new ReaderIntentFactory.ReaderLaunchBuilder(context).build();
			Bundle bundle = new Bundle();
			bundle.putString("from", "RARBrowser");
			bundle.putString("absolutePath",absolutePath);
			bundle.putString("chapterName", chapterName);
			bundle.putString("compressFileAbsolutePath", absolutePath);
			// Records the entry in history with zeroed positions, while the positions sent below
			// still come from the record.
			if(chapterName!=null){
				try {
					//将即将要打开的html文件名记录到数据库中 
					database.replaceHistoryWithUpdate(absolutePath, "", 0L, 0, 0L, 0, 0, chapterName);
				} catch (Exception e) {
					LogUtil.d(e);					
				}
			}
			
			bundle.putLong("location", data.getTimestamp());
			bundle.putInt("sectOffset", data.getRank());
			bundle.putInt("actualOffset",data.getCount());
			
			bundle.putInt("filePosition", filePosition);
			bundle.putStringArrayList("filePathList",filePathList);
			bundle.putStringArrayList("fileList", fileList);
			
			intent.putExtras(bundle);
			context.startActivity(intent);

		}else if(AppUtil.endsWithAnyResource(chapterName, R.array.fileEndingImage)){
			// 图片文件不处理
		}else{
			return;
		}
		
	}
	
	/**
	 * 根据任务项打开压缩文件中的章节
	 * @param context
	 * @param task
	 */
	public static void openChapterFromPosition(Context context,DownloadTaskInfo task,OpenCallback callback){
		// The archive path is the task's local path and the entry name is its display name.
		String absolutePath = task.getLocalPath();
		String chapterName = task.getDisplayName();
		CompressFileContents mCFC = CompressFileReader.open(absolutePath);
		if(mCFC==null){
			return;
		}
		ArrayList<IconifiedFileItem> itemList = new ArrayList<IconifiedFileItem>();
		
		ArrayList<String> filePathList = new ArrayList<String>();
		ArrayList<String> fileList = mCFC.getFileList();
		ArrayList<String> fileTreeNameList = mCFC.getFileNameList();
		if(fileList==null){
			
			return;
		}
		if(fileTreeNameList==null)
		{
			
			return;
		}
		
		Collections.sort(fileList,new FileNameComparator(context));
		
		int filePosition = -1;

		for(int i=0;i<fileTreeNameList.size();i++){
			String fullPath = fileTreeNameList.get(i);
			// 如果是不支持的文件的格式，则忽略;
			if (AppUtil.endsWithAnyResource(fullPath,  R.array.fileEndingHTML)
					|| AppUtil.endsWithAnyResource(fullPath, R.array.fileEndingText)) {
			} else {
				continue;
			}
			
			
			IconifiedFileItem file = new IconifiedFileItem(fullPath);
			file.setPosition(i);
			itemList.add(file);
		}
		
		Collections.sort(itemList, new FileNameComparator(context));
		for(int i=0;i<itemList.size();i++){
			filePathList.add(itemList.get(i).getName());
			
			String chapter = itemList.get(i).getName();
			if(!chapterName.contains("\\")){
				chapter = chapter.replaceAll("\\\\","/");
			}
			if(chapter.equals(chapterName)){
				filePosition = i;
			}
		}
		// In this method the device-model exclusion applies to text entries, while HTML entries
		// open on every model.
		if(AppUtil.endsWithAnyResource(chapterName, R.array.fileEndingText)){
			//SM-N7507机型不处理
			if("SM-N7507".equalsIgnoreCase(Build.MODEL)){
				return;
			}
			//打开文件
			Intent intent = new ReaderIntentFactory.ReaderLaunchBuilder(context).build();
			Bundle bundle = new Bundle();
			bundle.putString("from", "RARBrowser");
			bundle.putString("absolutePath",absolutePath);
			bundle.putString("chapterName", chapterName);
			bundle.putString("compressFileAbsolutePath", absolutePath);
			
			// Positions come from task fields: downloaded bytes as location and percent as
			// sectOffset.
			bundle.putLong("location", task.getDownloadedBytes());
			bundle.putInt("sectOffset", task.getPercent());
			
			bundle.putInt("filePosition", filePosition);//代表输入的文件是第几个文章 
			// Always true here, because the model was already turned away above.
			if(!"SM-N7507".equalsIgnoreCase(Build.MODEL)){
				bundle.putStringArrayList("filePathList",filePathList);
				bundle.putStringArrayList("fileList", fileList);
			}
			// The long start time is narrowed to int, which keeps only its low 32 bits.
			bundle.putInt("actualOffset",(int)task.getStartTime());
			
			intent.putExtras(bundle);
			context.startActivity(intent);
		}else if(AppUtil.endsWithAnyResource(chapterName, R.array.fileEndingHTML)){
			// HTML entries send no location or sectOffset, only actualOffset from the task, after
			// the entry is recorded in history.
			ReadingDatabase database = DatabaseManager.getDatabase();
			Intent intent = new ReaderIntentFactory.ReaderLaunchBuilder(context).build();
			Bundle bundle = new Bundle();
			bundle.putString("from", "RARBrowser");
			bundle.putString("absolutePath",absolutePath);
			bundle.putString("chapterName", chapterName);
			bundle.putString("compressFileAbsolutePath", absolutePath);
			if(chapterName!=null){
				try {
					//将即将要打开的html文件名记录到数据库中 
					database.replaceHistoryWithUpdate(absolutePath, "", 0L, 0, 0L, 0, 0, chapterName);
				} catch (Exception e) {
					LogUtil.d(e);					
				}
			}
			bundle.putInt("filePosition", filePosition);
			bundle.putStringArrayList("filePathList",filePathList);
			bundle.putStringArrayList("fileList", fileList);
			
			bundle.putInt("actualOffset",(int)task.getStartTime());
			
			intent.putExtras(bundle);
			context.startActivity(intent);

		}else if(AppUtil.endsWithAnyResource(chapterName, R.array.fileEndingImage)){
			// 图片文件不处理
		}else{
			return;
		}
		
	}
	
	
	/**
	 * Base class of empty event hooks; a subclass overrides only the ones it needs.
	 */
	public static abstract class OpenCallback{
		public void onOpen(){
		}
		
		public void onFinish(){
			
		}

		// The open and finish events under the names the callers override.
		public void onSuccess(){
		}

		public void onFailure(){
		}

		public void onConfirm(){
		}

		public void onCancel(){
		}
	}
}
