/*
 * Renders a fallback row whose text is the unsupported-type string followed by the item's string
 * form, set only when a different item object is bound.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.zone.adapter.ItemData;

public class EmptyItemCreator extends BaseItemCreator<EmptyItemCreator.EmptyHolder, ItemData> {

	private static final String TAG = "EmptyCreator";
	private ItemData lastItem;

	public EmptyItemCreator() {
		super(R.layout.common_item_empty);
	}

	@Override
	protected EmptyHolder createHolder(Context context, View view) {
		EmptyHolder h = new EmptyHolder();
		h.textView = (TextView) view.findViewById(R.id.tv);
		return h;
	}

	@Override
	protected void bindHolder(EmptyHolder holder, final ItemData info,
							  IDrawablePullover d,Context context) {
		// Compared by reference, so binding the same ItemData object again skips setText; lastItem
		// is one field shared by every holder this creator binds.
		if (lastItem != info) {
			lastItem = info;
			holder.textView.setText(context.getString(R.string.unsupport_type)+info);
		}
	}
	public static class EmptyHolder implements ItemHolder {
		public TextView textView;
	}
}
