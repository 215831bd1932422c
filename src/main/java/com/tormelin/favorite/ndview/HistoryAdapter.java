/*
 * Binds reading-history records into rows with a cover, a name, a subtitle, a time and a
 * percentage. Records whose start time is 250250 or 250251 take their name, subtitle and cover
 * image straight from the record. All other records get a name from the book file or its path and
 * a cover through the bookshelf database, with the file parsed and the database queried on every
 * bind. getItem and getItemId return null and 0, so the record is reached through the row view's
 * tag.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookshelf.BookPathUtil;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;
import com.tormelin.changdulib.LocaleManager;
import com.tormelin.changdulib.parser.ndb.NdbParser;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.CoverLoader;
import com.tormelin.database.DatabaseManager;
import com.tormelin.mainutil.tutil.AppUtil;
import app.item.DownloadTaskRecord;
import app.storage.StorageUtils;
import com.changu.imageviewlib.roundimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * 历史记录列表Adapter
 */
public class HistoryAdapter extends BaseAdapter
{
	/**
	 * Held by reference; null counts as an empty list.
	 */
	private ArrayList<DownloadTaskRecord> histories = null;
	private Context context = null;

	public HistoryAdapter(Context context)
	{
		this.context = context;
	}
	
	public void setHistories(ArrayList<DownloadTaskRecord> histories)
	{
		this.histories = histories;
	}

	@Override
	public int getCount() 
	{
		return histories != null ? histories.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		BookShelfItem bookShelfItem = null;
		View view = convertView;
		if (view == null) 
		{
			view = View.inflate(context, R.layout.item_history, null);
		}

		RoundedImageView cover = view.findViewById(R.id.cover);

		DownloadTaskRecord task = histories.get(position);
		String bookTitle = task.getDisplayName();
		String path = task.getLocalPath();
		String packageName = task.getPackageName();
		String realPath = task.getLocalPath();
		String name;
		// Start times 250250 and 250251 skip the file parsing and shelf lookup below.
		if(task.getStartTime() != 250250 && task.getStartTime() != 250251)
		{
			// A readable file with a title supplies the name directly.
			NdbParser file = new NdbParser(path);
			if (file.isValid() && file.getTitle() != null) {
				name = file.getTitle();
			} else if(bookTitle != null && (packageName != null && !packageName.equals("") || path.endsWith(".txt") || path.endsWith("gif")))
			{
				String packTitle=packageName;
				name = path.substring(path.lastIndexOf("/") + 1);
				packTitle = AppUtil.extractBookName(packTitle);
				
				if (StringUtil.isEmpty(packTitle)) packTitle = AppUtil.getLastPathSegment(path);
				if (StringUtil.isEmpty(packTitle)) bookTitle = "";
				else name = packTitle;

				bookTitle = AppUtil.stripLeadingSpace(bookTitle);

			}
			else
			{
				// A slash at index 0, or no slash, gives a null name: "/a.txt" and "a.txt" both
				// yield null, while "/b/a.txt" yields "a.txt".
				if (path.lastIndexOf("/") > 0) {
					name = path.substring(path.lastIndexOf("/") + 1);
				} else {
					name = null;
				}
			}

			// A download URL that is neither empty nor "0" selects the first shelf entry with that
			// URL; otherwise the shelf is searched by the existing local path.
			if (!TextUtils.isEmpty(task.getDownloadUrl()) && !task.getDownloadUrl().equals("0"))
			{
				//从书架根据url获取图书,实际书籍存在多本预先记录的信息实际为同一本书籍的情况,需要处理
				ArrayList<BookShelfItem> items = DatabaseManager.getBookshelfDatabase().queryBooksByUrl(task.getDownloadUrl());
				if (items != null && !items.isEmpty())
				{
					bookShelfItem = items.get(0);
					StorageUtils.removePathPrefix(bookShelfItem.path);
				}
			}
			else
			{
				bookShelfItem = DatabaseManager.getBookshelfDatabase().queryBookByPath(StorageUtils.getExistingPath(realPath));
				if (bookShelfItem!=null)
				{
					StorageUtils.removePathPrefix(bookShelfItem.path);
				}
			}
			// loadCover receives null when no shelf entry was found.
			BookshelfManager.loadCover(cover,bookShelfItem);
		}
		else
		{
			name = task.getLocalPath();
			bookTitle = task.getDisplayName();
			// The md5 field supplies the cover image source for these records.
			CoverLoader.load(cover,task.getMd5());
		}

        name=BookPathUtil.formatName(name);
        String content=BookPathUtil.formatName(bookTitle);
        
        TextView textview = (TextView) view.findViewById(R.id.name);
        textview.setText(LocaleManager.convertIfNeeded(name));
        
        textview = (TextView) view.findViewById(R.id.content);
        textview.setText(LocaleManager.convertIfNeeded(content));
        
        textview = (TextView) view.findViewById(R.id.time);
        // The app-version field carries the timestamp passed to formatChineseDate.
        textview.setText(AppUtil.formatChineseDate(task.getAppVersion()));
        
        textview = (TextView) view.findViewById(R.id.percent);
        textview.setText("[" + task.getPercent() + "%]");
        
        // Only 250250 hides the percentage; 250251 and all other records show it, and the else
        // branch makes it visible again on recycled views.
        if (task.getStartTime() == 250250)
        {
        	TextView v = (TextView) view.findViewById(R.id.percent);
        	v.setVisibility(View.GONE);
        }
        else
        {
        	TextView v = (TextView) view.findViewById(R.id.percent);
        	v.setVisibility(View.VISIBLE);
        }
        
		view.setTag(task);
		
		return view;
	}
}
