/*
 * Splits one smiley list into pages of Smileyhelper.SMILEYS_PER_PAGE (21) for a grid, showing only
 * the items of the current page. The constructor takes the helper's list for the given type. That
 * list is null while the helper's cache is not loaded, which leaves the count at 0 until setList
 * supplies one. Every position the grid passes in is relative to the current page and is shifted
 * by currentPage * pageSize to index the whole list.
 */
package com.tormelin.chat.smiley;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tormelin.R;

import java.util.List;

public class SmileyAdapter extends BaseAdapter {
	private Context context;
	private int layoutId;
	private int pageSize;
	private int currentPage;
	private int type;
	/**
	 * Size of smileyList, or 0 when it is null; the paging math uses this value rather than the
	 * list, so it must change together with smileyList, as setList does.
	 */
	private int smileyCount;
	private List<SmileyInfo> smileyList = null;
	private Smileyhelper helper;

	public SmileyAdapter(Context context, int type) {
		super();
		pageSize = Smileyhelper.SMILEYS_PER_PAGE;
		currentPage = 0;
		smileyCount = 0;
		this.context = context;
		helper = Smileyhelper.getInstance();
		this.type = type;
		// initConfig sets the page size and the item layout; loadList then takes the helper's live
		// list, which may still be null.
		initConfig();
		loadList();
	}

	private void loadList() {
		smileyList = helper.getSmileyList(type);
		if (smileyList != null) {
			smileyCount = smileyList.size();
		}
	}

	private void initConfig() {
		pageSize = Smileyhelper.SMILEYS_PER_PAGE;
		layoutId = R.layout.smiley_item;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageCount() {
		// Ceiling division: 45 smileys give 45 / 21 = 2 plus one page for the remainder 3, so 3
		// pages; 0 smileys give 0 pages.
		return smileyCount / pageSize + (smileyCount % pageSize == 0 ? 0 : 1);
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * No clamping here; callers must keep the page between 0 and getPageCount() - 1.
	 */
	public void setCurrentPage(int mCurrentPage) {
		this.currentPage = mCurrentPage;
	}

	/**
	 * smileyCount is recomputed here, so counts follow the list passed in.
	 */
	public void setList(List<SmileyInfo> mList) {
		this.smileyList = mList;
		smileyCount = mList == null ? 0 : mList.size();
	}

	@Override
	public int getCount() {
		// A null list shows nothing; otherwise every page is full except the last: with 45 smileys
		// on page 2, 3 * 21 = 63 exceeds 45, so 45 - 42 = 3 items show.
		if (smileyList == null)
			return 0;
		// 最后一页可能不足一整页
		return (currentPage + 1) * pageSize > smileyCount ? smileyCount - currentPage * pageSize
				: pageSize;
	}

	@Override
	public Object getItem(int index) {
		if (smileyList == null)
			return null;
		// The page-relative position is shifted into the whole list, for example position 4 on
		// page 1 reads index 25.
		return smileyList.get(currentPage * pageSize + index);
	}

	@Override
	public long getItemId(int index) {
		// The id is that same flat index into the list.
		return currentPage * pageSize + index;
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// Recycled views keep their ViewHolder in the tag, so the view lookup runs only when a row
		// is inflated.
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(layoutId, null);
			holder.icon = (ImageView) view.findViewById(R.id.smiley_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// getView is only asked for positions below getCount, which is 0 when the list is null.
		SmileyInfo emote = smileyList.get(currentPage * pageSize + pos);
		// The icon name is tried as a drawable resource first; the file path is used only when no
		// such resource exists.
		helper.setSmileyImage(context,holder.icon, emote.iconName, emote.path);
		return view;
	}

	class ViewHolder {
		ImageView icon;
	}
}
