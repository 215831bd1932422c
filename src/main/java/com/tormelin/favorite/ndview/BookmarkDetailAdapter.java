/*
 * Binds bookmark entries into numbered rows showing a title, an excerpt, a time and a percentage,
 * with theme colours applied inside some ContentActivity screens. The list comes from the
 * constructor or setBookmarks and is read on each getView call. Rows are numbered counting down
 * from the list size, so the last entry is 01.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookshelf.BookPathUtil;
import com.tormelin.changdulib.LocaleManager;
import com.tormelin.common.ResourceHelper;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.setting.AppSettings;
import app.item.ItemData;

import java.util.ArrayList;

public class BookmarkDetailAdapter extends BaseAdapter
{
	/**
	 * Held by reference; null counts as an empty list.
	 */
	private ArrayList<ItemData> bookmarks = null;
	private Context context = null;

	public BookmarkDetailAdapter(ArrayList<ItemData> bookmarks, Context context) 
	{
		this.bookmarks = bookmarks;
		this.context = context;
	}
	
	public BookmarkDetailAdapter(Context context)
	{
		this.context = context;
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
		if (view == null) 
		{
			view = View.inflate(context, R.layout.item_bookmark_detail, null);
		}
		ItemData data = bookmarks.get(position);
		
		String localPath = data.getSummary();
		String bookTitle = "";
		
		// With a hint and either a non-empty summary or a .txt/.gif author path, the title is the
		// last segment of the author path with its first space trimmed; otherwise the same segment
		// is used untrimmed.
		if(data.getHint() != null && (localPath != null && !localPath.equals("") || data.getAuthor().endsWith(".txt") || data.getAuthor().endsWith(".gif")))
		{
			bookTitle = data.getAuthor();
			bookTitle =AppUtil.trimFirstSpace(bookTitle.substring(bookTitle.lastIndexOf("/") + 1));
		}
		else
		{
			bookTitle = data.getAuthor();
			bookTitle = bookTitle.substring(bookTitle.lastIndexOf("/") + 1);
		}
		
		// Numbers count down from the list size and are zero-padded below 10: with 12 bookmarks,
		// position 0 shows "12. " and position 5 shows "07. ".
		if (bookmarks.size() - position<10) {
			bookTitle = "0" + (bookmarks.size() - position) + ". " + bookTitle;
		} else {
			bookTitle = (bookmarks.size() - position) + ". " + bookTitle;
		}
		bookTitle=BookPathUtil.formatName(bookTitle);
		TextView textView = (TextView) view.findViewById(R.id.name);
		textView.setText(LocaleManager.convertIfNeeded(bookTitle));
		
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(LocaleManager.convertIfNeeded(data.getLabel()));
        
        TextView time = (TextView) view.findViewById(R.id.time);
        // The icon-name field carries the time value given to prettyDate.
        time.setText(AppUtil.prettyDate(data.getIconName()));
        
        TextView percent = (TextView) view.findViewById(R.id.percent);
        // The score is shown as a percentage, e.g. 30 gives "[30%]".
        percent.setText("[" + data.getScore() + "%]");
		view.setTag(data);
        
        if (context instanceof ContentActivity)
        {
        	boolean night = AppSettings.getInstance().isNightMode();
			// Theme colours apply only when the activity is not fixed-style and night mode is off;
			// the text views found above are reused here.
			if (!(((ContentActivity) context).fixedStyle||night))
			{
				Resources resource = context.getResources();

				int id = ResourceHelper.getThemeResource("drawable", "list_selector", R.drawable.list_selector, night);
				view.setBackgroundResource(id);
				textView.setTextColor(resource.getColor(R.color.dn_night_content_title_color_unsel));
				content.setTextColor(resource.getColor(R.color.dn_night_content_list_item_color_second));
				time.setTextColor(resource.getColor(R.color.dn_night_content_list_item_color_second));
				percent.setTextColor(resource.getColor(R.color.dn_night_content_list_item_color_second));
				id = ResourceHelper.getThemeResource("drawable", "bookmark_detail", R.drawable.bookmark_detail, night);
				ImageView iv = (ImageView) view.findViewById(R.id.bookmark_detail);
				iv.setImageResource(id);
			}
        }
		
		return view;
	}
}
