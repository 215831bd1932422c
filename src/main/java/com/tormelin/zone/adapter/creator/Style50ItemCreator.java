/*
 * Shows two grids of selectable options for a form item and loads the sub form that matches the
 * chosen pair. bindHolder fills each grid's ChildAdapter with its option list and selected index
 * and sends clicks to loadSubForm. It requests a sub form only when none is stored yet.
 * loadSubForm fills the :rank, :full and :cid placeholders of the item's action, pulls a
 * Response_8001 through the FormItem's requestManager, and on success stores the first returned
 * form in subForms, saves the indexes and calls group on the FormItem's adapter.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style50;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style50_Child;
import com.tormelin.netprotocol.ProtocolData.Response_8001;
import com.tormelin.zone.adapter.BaseAdapter2;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class Style50ItemCreator extends BaseItemCreator<Style50ItemCreator.Holder, FormItem>{

	/**
	 * Last FormItem bound, cleared in createHolder; loadSubForm and its callbacks read it when
	 * they run, so they act on the most recently bound item.
	 */
	private FormItem zoneAdapter;
	
	public Style50ItemCreator(){
		super(R.layout.item_form_style_50);
	}

	@Override
	protected Holder createHolder(Context context, View mainView) {
		Holder holder = new Holder();
		holder.adapter1 = new ChildAdapter(context);
		// Each grid is expanded, touchable and given its own ChildAdapter, kept in the Holder so
		// bindHolder can refill it.
		holder.gridView1 = (ExpandableHeightGridView) mainView.findViewById(R.id.human_condition1);
		holder.gridView1.setExpanded(true);
		holder.gridView1.setTouchable(true);
		holder.gridView1.setAdapter(holder.adapter1);
		
		holder.adapter2 = new ChildAdapter(context);
		holder.gridView2 = (ExpandableHeightGridView) mainView.findViewById(R.id.human_condition2);
		holder.gridView2.setExpanded(true);
		holder.gridView2.setTouchable(true);
		holder.gridView2.setAdapter(holder.adapter2);

		// Makes the next bindHolder fill this new holder whatever item it gets.
		zoneAdapter = null;

		return holder;
	}

	@Override
	protected void bindHolder(Holder holder, FormItem item, IDrawablePullover drawablePullover, Context context) {
		// Rebinds only when a different FormItem arrives, compared by reference.
		if(zoneAdapter != item){
			zoneAdapter = item;
			final PortalItem_Style50 style = (PortalItem_Style50)item.items.get(0);
			holder.adapter1.setDataArray(style.selectCol1);
			holder.adapter1.setSelectedIndex(style.col1Index);
			holder.adapter2.setDataArray(style.selectCol2);
			holder.adapter2.setSelectedIndex(style.col2Index);
			
			// A click in the first grid keeps the current second-column index and loads for the
			// clicked first-column position; the second grid's listener does the reverse.
			// style.col1Index and col2Index are written only after a successful load.
			holder.gridView1.setOnItemClickListener(new OnItemClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					loadSubForm(position, style.col2Index, style);
					SensorsDataAutoTrackHelper.trackListView(parent, view, position);
				}
			});
			holder.gridView2.setOnItemClickListener(new OnItemClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					loadSubForm(style.col1Index, position, style);
					SensorsDataAutoTrackHelper.trackListView(parent, view, position);
				}
			});
			
			// Sub forms already loaded, nothing to request
			if(style.subForms != null)
				return;
			
			// First bind with no sub forms stored: load the one for the saved indexes.
			loadSubForm(style.col1Index, style.col2Index, style);
		}
	}
	
	/**
	 * Number of sub form slots: one per second-column option, or one per first-column option when
	 * the second column is missing or empty. Example: 4 first-column and 3 second-column options
	 * give 3 slots.
	 */
	private int selectedCount(PortalItem_Style50 style){
		if(style.selectCol2 == null || style.selectCol2.size() == 0) {
			return style.selectCol1.size();
		}else{
			return style.selectCol2.size();
		}
	}
	
	/**
	 * Uses the same rule as selectedCount, so the slot index comes from the column that sized the
	 * array: col2Index when a second column exists, else col1Index.
	 */
	private int selectedIndex(PortalItem_Style50 style){
		if(style.selectCol2 == null || style.selectCol2.size() == 0) {
			return style.col1Index;
		}else{
			return style.col2Index;
		}
	}
	
	/**
	 * Example: with 3 first-column options, index1 3 becomes 0 while index1 2 is kept; with no
	 * second column, col2 is 0.
	 */
	private void loadSubForm(final int index1, final int index2, final PortalItem_Style50 style){
		// Out-of-range indexes fall back to the first option
		final int col1 = index1>=style.selectCol1.size() ? 0 : index1;
		final int col2 = style.selectCol2 == null || index2>=style.selectCol2.size() ? 0 : index2;
		
		// Loading is shown before the request and finished in both onPulled and onError.
		zoneAdapter.host.showLoading(false);
		
		// rank and full are the value fields of the chosen options, or empty when a list cannot
		// supply one; cid is cID as text, so cID 7 puts 7 in place of :cid.
		final String rank = style.selectCol1 == null || style.selectCol1.size() <= col1 ? "" : style.selectCol1.get(col1).value;
		final String full = style.selectCol2 == null || style.selectCol2.size() <= col2 ? "" : style.selectCol2.get(col2).value;
		final String cid = "" + style.cID;
		String act = style.action.replace(":rank", rank).replace(":full", full).replace(":cid", cid);
		
		// The request is sent only when the filled action parses, and its URL goes through
		// UrlUtil.buildUrl.
		NdActionBase.NdActionUrl actionUrl = NdActionBase.NdActionUrl.parse(act);
		if(actionUrl != null){
			String url = actionUrl.getUrl();
			zoneAdapter.requestManager.pullData(RefreshType.ACT, 0, UrlUtil.buildUrl(url), Response_8001.class, null, null, new DataListener<Response_8001>() {
				
				@Override
				public void onPulled(int requestType, Response_8001 result, LoadOptions option) {
					zoneAdapter.host.finishLoading();
					// 10000 marks a successful response
					if(result.resultState == BaseNdData.RESULT_SUCCSSED){
						// subForms is created on the first success with selectedCount slots; later
						// successes reuse it and overwrite only the selected slot.
						if(style.subForms == null) {
							style.subForms = new PortalForm[selectedCount(style)];
						}
						style.col1Index = col1;
						style.col2Index = col2;
						style.subForms[selectedIndex(style)] = result.formList.get(0);
						// Called after the form and indexes are stored, so group sees the updated
						// subForms.
						zoneAdapter.adapter.group();
					}else{
						ToastUtil.showToast(result.errMsg);
					}
				}
				
				@Override
				public void onError(int requestType, int errorCode, LoadOptions option) {
					zoneAdapter.host.finishLoading();
					// The toast text is the service_err string followed by the numeric error code.
					ToastUtil.showToast(ResourceUtil.getString(R.string.service_err) + errorCode);
				}

				@Override
				public void onException(int requestCode, int cmdId, LoadOptions option, Throwable e) {
					// Exceptions are passed to the shared DataListenerHelper handler.
					DataListenerHelper.onException(this, requestCode, cmdId, option, e);
				}
				
			}, false);
		}
	}
	
	/**
	 * Grid adapter that marks the option at selectedIndex; setSelectedIndex notifies the grid so
	 * the mark moves.
	 */
	private class ChildAdapter extends BaseAdapter2<PortalItem_Style50_Child>{
		private int selectedIndex =0;
		
		public ChildAdapter(Context context) {
			super(context);
		}
		
		public void setSelectedIndex(int selectedIndex){
			this.selectedIndex = selectedIndex;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChildHolder holder = null;
			// A recycled cell reuses the ChildHolder stored in its tag; otherwise a new cell is
			// inflated and tagged.
			if (convertView != null) {
				holder = (ChildHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.uniform_form_head_gridview_item, null);
				holder = new ChildHolder(convertView);
				convertView.setTag(holder);
			}
			holder.bind(getItem(position), position, selectedIndex);
			return convertView;
		}

		private class ChildHolder implements ItemHolder {
			TextView label;

			public ChildHolder(View childView) {
				label = (TextView) childView.findViewById(R.id.text);
			}

			public void bind(PortalItem_Style50_Child item, int position, int selectedIndex) {
				// Only the cell whose position equals selectedIndex is selected; a null name shows
				// as empty text.
				label.setSelected(selectedIndex == position);
				label.setText(null == item.name ? "" : item.name);
			}
		}

	}

	/**
	 * Both grids with their adapters, built once in createHolder and reused by every bind.
	 */
	public static class Holder implements ItemHolder{
		public ExpandableHeightGridView gridView1;
		public ExpandableHeightGridView gridView2;
		public ChildAdapter adapter1;
		public ChildAdapter adapter2;
	}
}
