/*
 * Loads the coupon list from request 50037 and shows it in a full-screen dialog once two
 * conditions hold: the data has arrived and the dialog has been enabled. All state is static.
 * fetch clears it, fills coupons and maxId, and marks dataLoaded. setEnabled, which
 * CouponDialogHelper calls, opens the gate. Both routes end in showDialog, which does nothing
 * until both flags are set. Because fetch turns enabled off, setEnabled(true) must follow fetch
 * for the dialog to appear. The dialog is shown after DialogTrigger.DELAY_MS, and dismissing it
 * resets everything.
 */
package com.tormelin.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.CouponInfo;
import com.tormelin.R;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.view.LeanTextView;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.taghandler.HtmlTagHandler;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class CouponDialog {
	
	/**
	 * Gate checked by showDialog. reset clears it, so it must be set again after each fetch.
	 */
	public static boolean enabled = false;
	
	/**
	 * Newest coupon id from the last successful response. showDialog writes it to preferences just
	 * before showing, and the next fetch sends it as MaxId.
	 */
	private static long maxId = -1;
	private static final String PREFS_NAME = "coupon_dialog";
	private static final String KEY_MAX_ID = "max_id";
	/**
	 * Stays null until a successful response arrives. The showDialog path treats null the same as
	 * an empty list.
	 */
	private static List<CouponInfo> coupons;
	
	private static Dialog dialog = null;
	
	/**
	 * Set on both success and error in fetch, so showDialog can still run (and report an empty
	 * list) when the request fails.
	 */
	private static boolean dataLoaded;
	
	/**
	 * Lists of at most this many items get a wrap-content height instead of the layout's own
	 * height.
	 */
	private static final int SHORT_LIST_SIZE=2;   //短列表中，item的条数
	
	public static void fetch(final Activity activity) {
		DataRequestManager manager = new DataRequestManager();

		// Clears the previous dialog, coupons and flags before the new request, so stale coupons
		// are never shown.
		reset();
		
		SharedPreferences preferences = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		NetWriter writer = new NetWriter();
		// This local shadows the static maxId. It holds the id stored by the last shown dialog, or
		// 0 on first use.
		long maxId = preferences.getLong(KEY_MAX_ID, 0);
		writer.append("MaxId", maxId);
		String url = writer.url(50037);
		manager.loadAsyncWithCache(RefreshType.ACT, 50037, url, ProtocolData.Response_50037.class, null, null, new DataListener<ProtocolData.Response_50037>() {
			@Override
	 		public void onPulled(int type, ProtocolData.Response_50037 response, LoadOptions option) {
				dataLoaded = true;
				// On any other result state, coupons stays null from reset, and showDialog reports
				// the dialog as closed without showing anything.
				if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
					CouponDialog.maxId = response.maxId;
					CouponDialog.coupons = new ArrayList<CouponInfo>();
					for (ProtocolData.Response_50037_TicketItem item : response.items) {
						CouponInfo info = new CouponInfo();
						info.id = item.iD;
						info.money = item.money;
						info.name = item.name;
						info.desc = item.desc;
						info.expireTime = item.expireTime;
						info.needCharge = item.needCharge;
						info.endTime = item.endTime;
						info.couponExtIcon = item.couponExtIcon;
						info.couponRemark = item.couponRemark;
						coupons.add(info);
					}
				}
				showDialog(activity);
			}

			@Override
			public void onError(int type, int error, LoadOptions option) {
				dataLoaded = true;
				showDialog(activity);
			}

			@Override
			public void onException(int type, int error, LoadOptions option, Throwable e) {
				DataListenerHelper.dispatchException(this, type, error, option, e);
			}
		}, true);
	}
	
	/**
	 * Synchronized on the class, because both fetch's callback and CouponDialogHelper can call it.
	 * The dialog is built immediately, but it is only shown by the delayed runnable at the end.
	 */
	public synchronized static void showDialog(final Activity activity) {
		if (!enabled || !dataLoaded) {
			return;
		}
		// Reports the close right away, so the caller's flow continues even though nothing was
		// shown.
		if (coupons == null || coupons.isEmpty()) {
			CouponDialogHelper.onDialogClosed(CouponDialog.class, activity);
			return;
		}
		// Prevents a second dialog when both fetch and setEnabled reach this point.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		
		Context ctx;
		if (SmartBarUtils.isTranparentSupport()) {
			ctx = new ContextThemeWrapper(activity, R.style.coupon_dialog_immersion);
		} else {
			ctx = new ContextThemeWrapper(activity, R.style.coupon_dialog_no_immersion);
		}
		View view = View.inflate(ctx, R.layout.app_coupon_dialog, null);
		dialog = new Dialog(activity, R.style.Theme_Dialog_Fullscreen_Transparent);
		// The content view is match-parent inside a window of full width and wrap-content height,
		// centred vertically.
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.setCanceledOnTouchOutside(false);
		
		// Every way of closing the dialog ends here: the close button, the HTML link or back. Each
		// of them clears all static state.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				CouponDialogHelper.onDialogClosed(CouponDialog.class, activity);
				reset();
			}
		});
		
		ListView listView;
		TextView countTextView = (TextView) view.findViewById(R.id.text1);
		// The count is prefixed to the string resource; for example, 3 coupons gives "3" followed
		// by that text.
		String couponListTitle = coupons.size()+activity.getResources().getString(R.string.coupon_dialog_list_count);
		countTextView.setText(couponListTitle);
		View closeBtn = view.findViewById(R.id.advert_close);
		listView = (ListView) view.findViewById(R.id.coupon_lv);
		
		// Bottom padding (16 px) is added only for a single coupon. Any other count resets it to
		// zero, because the layout may carry its own padding.
		if (coupons.size() == 1) {
			listView.setPadding(0, 0, 0, 16);
		}else{
			listView.setPadding(0,0,0,0);
		}
		if(coupons.size()<=SHORT_LIST_SIZE){
			listView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		CouponAdapter adapter = new CouponAdapter(activity, coupons);
		listView.setAdapter(adapter);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		
		TextView couponInfoTv = (TextView) view.findViewById(R.id.text3);
		couponInfoTv.setText(Html.fromHtml(activity.getResources().getString(R.string.coupon_recharge_text), null, new HtmlTagHandler(new HtmlTagHandler.ClickListener() {
			@Override
			public void onTagClick(final View widget, final int data) {
				
				// Ignores the tap when AppUtil.isClickAllowed returns false for this key (widget
				// hash plus tag data) with 1000.
				if(!AppUtil.isClickAllowed(widget.hashCode() + data,1000)){
					return;
				}
				
				if(data == 1){
					NdActionDispatcher.forActivity(activity).execute();
					
				}
				if (dialog != null){
					dialog.dismiss();
				}
			}
		})));
		couponInfoTv.setMovementMethod(LinkMovementMethod.getInstance());
		couponInfoTv.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
		
		// The delayed show is skipped if the activity lost focus or is finishing, or if the dialog
		// reference was cleared in the meantime. In that case maxId is not saved, and the next
		// fetch sends the older id.
		ApplicationInit.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!activity.hasWindowFocus() || dialog == null || activity.isFinishing())
					return;
				
				SharedPreferences preferences = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
				// The id is saved before show(), so once the user has seen this batch, the next
				// fetch starts after it.
				preferences.edit().putLong(KEY_MAX_ID, maxId).apply();
				dialog.show();
			}
		}, DialogTrigger.DELAY_MS);
		
	}
	
	public static void setEnabled(boolean enable) {
		enabled = enable;
	}
	
	/**
	 * Clears dataLoaded and puts maxId back to 0.
	 */
	private static void reset() {
		// Besides the fields in the comment above, this also drops the dialog and coupon list and
		// turns enabled off.
		CouponDialog.dialog = null;
		coupons = null;
		enabled = false;
		dataLoaded = false;
		maxId = 0;
	}
	
	/**
	 * Binds each CouponInfo to a coupon_lv_item row. The list it is given is the static coupons
	 * list itself.
	 */
	static class CouponAdapter extends BaseAdapter{
		
		private Context context;
		private List<CouponInfo> items;
		public CouponAdapter(Context context,List<CouponInfo> items){
			super();
			this.context = context;
			this.items = items; 
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row views are looked up once per inflated row and cached in the tag; recycled
			// rows reuse the holder.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(this.context);
				convertView = inflater.inflate(R.layout.coupon_lv_item, null);
				holder.type = (LeanTextView)convertView.findViewById(R.id.coupon_item_type);
				holder.yuan = (TextView)convertView.findViewById(R.id.voucher_item_yuan);
				holder.price = (TextView)convertView.findViewById(R.id.voucher_item_price);
				holder.detail = (TextView)convertView.findViewById(R.id.voucher_item_detail);
				holder.validity = (TextView)convertView.findViewById(R.id.voucher_item_validity);
				holder.dashLine = (ImageView)convertView.findViewById(R.id.voucher_item_dashline_normal);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			CouponInfo item = items.get(position);
			// The size is chosen from the length of the money text, so long amounts still fit the
			// row.
			holder.price.setTextSize(getPriceTextSize(item));
			holder.price.setText(item.money);
			holder.detail.setText(item.desc);//detail
			
			if(TextUtils.isEmpty(item.expireTime))  //非限时券，过期时间为空。此时要隐藏过期时间
			{
				holder.validity.setVisibility(View.GONE);
			}else{
				holder.validity.setVisibility(View.VISIBLE);
				holder.validity.setText(item.expireTime);   //过期时间
			}
			
			holder.type.setText(item.name);//奖励券类型
		
			// The colours are set on every bind, so recycled rows always end up with the same red
			// and gray.
			holder.yuan.setTextColor(this.context.getResources().getColor(R.color.voucher_text_red));
			holder.price.setTextColor(this.context.getResources().getColor(R.color.voucher_text_red));
			holder.validity.setTextColor(this.context.getResources().getColor(R.color.voucher_text_gray));
			return convertView;
		}
		/**
		 * Uses String.valueOf(money) and sizes by its length: more than 4 characters gives 15,
		 * exactly 4 gives 20, otherwise 25. For example, "12.50" gives 15, "1000" gives 20 and
		 * "50" gives 25. A null info gives 25.
		 */
		private int getPriceTextSize(final CouponInfo info){
			int textSize = 25; //默认
			if(info==null){
				return textSize;
			}
			String money = String.valueOf(info.money);
			if(money.length()>4){   //超过4位用15，4位用20
				textSize = 15;
			}else if(money.length()>3){
				textSize = 20;
			}
			return textSize;
		}
		private class ViewHolder{
			LeanTextView type;
			TextView yuan;
			TextView price;
			TextView detail;
			TextView validity;
			ImageView dashLine;
		}
	}
}
