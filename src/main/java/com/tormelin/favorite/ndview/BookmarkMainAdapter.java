/*
 * Binds one row per bookmarked book with a cover, a title, a bookmark count and a time. For each
 * row it works out a display title, then looks up the matching bookshelf entry by key and then by
 * path to pick a cover, falling back to a new item built from the path. These database lookups run
 * on every bind. The computed title is written back into the item, and the item is tagged on the
 * row view.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookshelf.BookPathUtil;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;
import com.tormelin.changdulib.LocaleManager;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.database.BookshelfDatabase;
import com.tormelin.database.DatabaseManager;
import com.tormelin.mainutil.tutil.AppUtil;
import app.item.ItemData;
import app.storage.StorageUtils;

import java.util.ArrayList;

public class BookmarkMainAdapter extends BaseAdapter
{
	private ArrayList<ItemData> bookmarks = null;
	private Context context = null;

	public BookmarkMainAdapter(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Delegates to AppUtil.extractBookName.
	 */
	private String formatTitle(String originalTitle)
	{
		
	  return AppUtil.extractBookName(originalTitle);
	}
	
	public void setBookmarks(ArrayList<ItemData> bookmarks)
	{
		this.bookmarks = bookmarks;
	}

	@Override
	public int getCount() 
	{
		return bookmarks != null ? bookmarks.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		if (convertView == null) 
		{
			view = View.inflate(context, R.layout.item_bookmark_main, null);
		}
		ItemData data = bookmarks.get(position);
		
		String bookTitle = "";
		String localPath = data.getSummary();
		// When the hint is set and either a summary exists or the author path ends in .txt/.gif,
		// the title comes from extractBookName of the summary, then from the last path segment,
		// and only if both are empty from the text after the final "/".
		if (data.getHint() != null&& (localPath != null && !localPath.equals("") || data.getAuthor().endsWith(".txt") || data.getAuthor().endsWith(".gif"))) {
			String path = data.getAuthor();
			bookTitle = path.substring(path.lastIndexOf("/") + 1);
			String summary = localPath;
			

			summary = formatTitle(summary);
			
			if (StringUtil.isEmpty(summary)) {
				summary = AppUtil.getLastPathSegment(path);
			}
			if (!StringUtil.isEmpty(summary)) {
				bookTitle = summary;
			}
			
		}
		else
		{
			bookTitle = data.getAuthor();
			bookTitle = bookTitle.substring(bookTitle.lastIndexOf("/") + 1);
		}
		bookTitle=BookPathUtil.formatName(bookTitle);
		// The cover path defaults to the author path; a shelf entry found by key replaces it with
		// that entry's path after removePathPrefix.
		String path=data.getAuthor();
		if (!TextUtils.isEmpty(data.getKey()))
		{
			ArrayList<BookShelfItem> bookShelfItems = DatabaseManager.getBookshelfDatabase().queryBooksByUrl(data.getKey());
			// 同一本书籍,多个时, 取任意一个封面处理封面逻辑
			if (bookShelfItems != null && !bookShelfItems.isEmpty())
			{
				// 将实际路径转换为相对路径
				path = StorageUtils.removePathPrefix(bookShelfItems.get(0).path);
			}
		}

		BookshelfDatabase database = DatabaseManager.getBookshelfDatabase();
		// The shelf item is the first match by key, otherwise a match by author path, otherwise a
		// new item built from getExistingPath applied to the path chosen above.
		ArrayList<BookShelfItem> items = database.queryBooksByUrl(data.getKey());
		BookShelfItem bookShelfItem;
		if (items != null && !items.isEmpty()) {
			bookShelfItem = items.get(0);
		} else {
			bookShelfItem = database.queryBookByPath(data.getAuthor());
		}
		if(bookShelfItem ==null){
			bookShelfItem = new BookShelfItem(StorageUtils.getExistingPath(path));
		}
		BookShelfItem finalBookShelfItem = bookShelfItem;

		ImageView coverView = view.findViewById(R.id.cover);

		BookshelfManager.loadCover(coverView, finalBookShelfItem);
		// Stores the title on the item so code holding the tagged item sees the same text as the
		// row.
		data.setDescription(bookTitle);

        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(LocaleManager.convertIfNeeded(bookTitle));
        
        TextView percent = (TextView) view.findViewById(R.id.content);
        // Shows the count from getPosition through the content_mark_total format string.
        percent.setText(context.getString(R.string.content_mark_total, data.getPosition()));
        
        TextView time = (TextView) view.findViewById(R.id.time);
        time.setText(AppUtil.prettyDate(data.getIconName()));
		view.setTag(data);
		
		return view;
	}
}
