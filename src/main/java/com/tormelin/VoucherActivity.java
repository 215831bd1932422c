/*
 * Screen that lists the user's coupons from protocol 50037 and lets the caller choose one or none,
 * returned as the activity result. startWithParams picks the mode. A recharge amount of 0 or more
 * opens a selection screen for a result, and a negative one opens a view-only screen. onCreate
 * reads the extras and builds the views, then loadCoupons turns the response into CouponInfo
 * objects. In selection mode bindCoupons puts usable coupons (needCharge no more than the recharge
 * amount) first and preselects one. The confirm button returns the chosen coupon, or -1 with an
 * empty CouponInfo when the no-coupon toggle is on.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import changdu.android.support.v4.view.DashedLineView;
import changdu.android.support.v4.view.DashedLineView1;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.BaseListAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class VoucherActivity extends BaseActivity {
	private LinearLayout mainLayout;
	private RelativeLayout bottomLayout;
	private ListView bodyList;
	private Button confirmButton;
	private ImageView unuseIcon;
	private View emptyView;
	private ViewStub footerStub;
	private List<CouponInfo> couponList;
	/**
	 * Coupon id from the caller; in bindCoupons it overrides the best pick when it matches a
	 * usable coupon.
	 */
	private long selectedCoupon;

	public static final String EXTRA_RECHARGE = "recharge";
	public static final String EXTRA_IS_VISIT = "isvisit";
	public static final String EXTRA_NO_USER_COUPON = "nousercoupon";
	private static final String EXTRA_SELECTED_COUPON = "SELECTED_COUPON";
	/**
	 * Holds the chosen coupon id, or -1L when the no-coupon toggle was on.
	 */
	public static final String EXTRA_RESULT_CODE = "RESULT_CODE";
	public static final String EXTRA_RESULT_DATA = "RESULT_DATA";

	/**
	 * A negative recharge marks a view-only launch in startWithParams.
	 */
	private static final int RECHARGE_NONE = -1;
	private static final int RECHARGE_DEFAULT = 0;
	/**
	 * VISIT_NONE is view-only mode: rows are disabled and the bottom bar is hidden.
	 */
	private static final int VISIT_NONE = -1;
	private static final int VISIT_DEFAULT = 0;

	private int visitState = VISIT_DEFAULT;

	int pendingSelect = 0;

	CouponAdapter couponAdapter;

	private int rechargeValue = RECHARGE_DEFAULT;
	/**
	 * A value of 1 opens the screen with the no-coupon toggle already selected.
	 */
	private int noUserCoupon = VISIT_DEFAULT;

	/**
	 * -1 means nothing is chosen; any selection sets it to 0, so it works as a flag, not a list
	 * index.
	 */
	private int selectedPosition = -1;

	/**
	 * 红包选择：在满足充值金额条件的红包中选出面值最大的，面值无法解析时按使用条件金额比较
	 */
	public static CouponInfo findBestCoupon(List<CouponInfo> datas, int money) {
		// The first eligible coupon starts as the best, and a later one replaces it only if
		// strictly better, so a tie keeps the earlier coupon. Returns null when the list is empty
		// or no coupon has needCharge <= money.
		CouponInfo select2CouponInfo = null;

		for (int i = 0; i < datas.size(); i++) {
			CouponInfo couponInfo = datas.get(i);

			if (couponInfo.needCharge <= money) {
				if (select2CouponInfo != null) {
					try {
						// money is a string. For example, "5" (needs 50) against "10" (needs 100)
						// with money 100 picks the second coupon; if either value fails to parse,
						// the larger needCharge wins instead.
						if (Integer.valueOf(select2CouponInfo.money) < Integer
								.valueOf(couponInfo.money)) {
							select2CouponInfo = couponInfo;
						}
					} catch (Throwable e) {
						// 转化数字异常，走最小条件面值判定
						if (select2CouponInfo.needCharge < couponInfo.needCharge) {
							select2CouponInfo = couponInfo;
						}
					}
				} else {
					select2CouponInfo = couponInfo;
				}
			}
		}

		return select2CouponInfo;
	}

	/**
	 * Must run after setContentView and after rechargeValue is read, because the adapter keeps the
	 * recharge amount it is given here.
	 */
	private void initViews() {
		couponList = new ArrayList<CouponInfo>();
		bodyList = (ListView) findViewById(R.id.voucher_body_lv);
		unuseIcon = (ImageView) findViewById(R.id.voucher_bottom_unuse);
		unuseIcon.setImageDrawable(DrawableFactory.getSelectorDrawable(
				ResourceUtil.getDrawable(R.drawable.voucher_item_use),
				ResourceUtil.getDrawable(R.drawable.voucher_item_unuse)));
		bottomLayout = (RelativeLayout) findViewById(R.id.voucher_bottom);
		mainLayout = (LinearLayout) findViewById(R.id.voucher_main);
		emptyView = findViewById(R.id.voucher_isempty);
		footerStub = (ViewStub) findViewById(R.id.voucher_footer);

		couponAdapter = new CouponAdapter(this, rechargeValue);
		bodyList.setAdapter(couponAdapter);

		confirmButton = (Button) findViewById(R.id.voucher_bottom_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@SensorsDataInstrumented
            @Override
			public void onClick(View v) {
				// True when the no-coupon toggle is not selected, so a chosen coupon is returned.
				boolean nousercoupon = !unuseIcon.isSelected();
				Intent intent = new Intent();
				if (nousercoupon) {
					// 使用红包
					if(selectedPosition != -1){
	                    List<CouponInfo> selectDatas= couponAdapter.getSelectItems();
	                    if (selectDatas.size() > 0) {
	                        intent.putExtra(EXTRA_RESULT_CODE, selectDatas.get(0).id);
	                        intent.putExtra(EXTRA_RESULT_DATA, selectDatas.get(0));
	                    }
					}
				} else {
					// nousercoupon
					intent.putExtra(EXTRA_RESULT_CODE, -1L);
					// Paired with code -1L so the caller always finds a non-null result object in
					// the no-coupon case.
					intent.putExtra(EXTRA_RESULT_DATA, new CouponInfo());

				}
				setResult(Activity.RESULT_OK, intent);
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	/**
	 * Uses RECHARGE_NONE, so the screen opens view-only through startActivity and returns no
	 * result.
	 */
	public static final void start(Activity activity, int requestCode) {
		startWithParams(activity, requestCode, RECHARGE_NONE, VISIT_DEFAULT,
				0L);
	}

	/**
	 * With recharge >= 0, for example 30, all extras are set and the screen starts for a result. A
	 * negative value sends only EXTRA_IS_VISIT=VISIT_NONE, and onCreate then falls back to a
	 * recharge of 1000.
	 */
	public static final void startWithParams(Activity activity,
			int requestCode, int recharge, int userCoupon, long selectedCoupon) {
		Intent intent = new Intent(activity, VoucherActivity.class);
		if (recharge >= RECHARGE_DEFAULT) {
			intent.putExtra(EXTRA_IS_VISIT, VISIT_DEFAULT);
			intent.putExtra(EXTRA_RECHARGE, recharge);
			intent.putExtra(EXTRA_NO_USER_COUPON, userCoupon);
			intent.putExtra(EXTRA_SELECTED_COUPON, selectedCoupon);
			activity.startActivityForResult(intent, requestCode);
		} else {
			intent.putExtra(EXTRA_IS_VISIT, VISIT_NONE);
			activity.startActivity(intent);
		}
	}

	/**
	 * Loads with the cache, using a request manager built on the main Looper; onPulled changes
	 * views directly.
	 */
	public void loadCoupons(final Context context) {
		DataRequestManager dataRequestManager = new DataRequestManager(
				Looper.getMainLooper());
		String url = new NetWriter().url(50037);
		dataRequestManager
				.loadAsyncWithCache(
						RefreshType.ACT,
						50037, // 本次数据拉取的协议号
						url, // 本次数据拉取的协议所用url
						ProtocolData.Response_50037.class, // 设置数据拉取完成后需要生成的对象类
						null,
						null,
						new DataListener<ProtocolData.Response_50037>() { // 设置拉取数据回调接口

							@Override
							public void onPulled(
									int protocol,
									ProtocolData.Response_50037 response,
									LoadOptions reloadType) {
								// Each ticket item is copied field by field into a fresh list,
								// which replaces couponList.
								List<CouponInfo> datasNew = new ArrayList<CouponInfo>();
								for (ProtocolData.Response_50037_TicketItem ticketitem : response.items) {
									CouponInfo ticketinfo = new CouponInfo();
									ticketinfo.id = ticketitem.iD;
									ticketinfo.money = ticketitem.money;
									ticketinfo.name = ticketitem.name;
									ticketinfo.desc = ticketitem.desc;
									ticketinfo.expireTime = ticketitem.expireTime;
									ticketinfo.needCharge = ticketitem.needCharge;
									ticketinfo.endTime = ticketitem.endTime;
									ticketinfo.couponExtIcon = ticketitem.couponExtIcon;
									ticketinfo.couponRemark = ticketitem.couponRemark;
									datasNew.add(ticketinfo);
								}
								couponList = datasNew;
								// Empty result: show the empty view, hide the list, and make the
								// toggle unclickable. A ViewStub can be inflated only once.
								if (couponList.isEmpty()) {
									emptyView.setVisibility(View.VISIBLE);
									if (visitState != VISIT_NONE)
										bottomLayout.setVisibility(View.GONE);
									footerStub.inflate();
									mainLayout.setVisibility(View.GONE);
									unuseIcon.setClickable(false);
									selectedPosition = -1;
								} else {
									// The bar is shown before bindCoupons runs, because
									// bindCoupons hides it again when no coupon is usable;
									// swapping the order would leave it visible.
									if (visitState != VISIT_NONE)
										bottomLayout.setVisibility(View.VISIBLE);
									// 电子券数据绑定
									bindCoupons(couponAdapter, couponList,
											rechargeValue, visitState);

									emptyView.setVisibility(View.GONE);
									mainLayout.setVisibility(View.VISIBLE);
									// Selecting the toggle clears the chosen coupon. Clearing it
									// selects again the best coupon in the adapter's data for
									// rechargeValue.
									unuseIcon
											.setOnClickListener(new View.OnClickListener() {
												@SensorsDataInstrumented
                                                @Override
												public void onClick(View v) {
													unuseIcon
															.setSelected(!unuseIcon
																	.isSelected());
													if (unuseIcon.isSelected()) {
														couponAdapter
																.setSelectItem(null);
														couponAdapter
																.notifyDataSetChanged();
													} else {
														couponAdapter
																.setSelectItem(findBestCoupon(
																		couponAdapter
																				.getData(),
																		rechargeValue));
													}
													SensorsDataAutoTrackHelper.trackViewOnClick(v);
												}
											});
								}
							}

							@Override
							public void onError(int protocol, int errorCode,
									LoadOptions reloadType) {

								new StringBuilder().append(
										"pullNdData 50037 error:").append(
										errorCode);
							}

							@Override
							public void onException(
									int protocol, int errorCode,
									LoadOptions reloadType,
									Throwable throwable) {

								// Exceptions go to the shared DataListenerHelper handler.
								DataListenerHelper.dispatchException(this,
										protocol, errorCode, reloadType,
										throwable);
							}

						}, false);
	}

	/**
	 * 设置电子券数据绑定，这里过滤了是否可用，并排序，默认选中最大红包
	 */
	public void bindCoupons(CouponAdapter adapter, List<CouponInfo> datas,
			int rechargeValue, int visitState) {
		// Only selection mode reorders and preselects; view-only mode shows the list as received.
		if (visitState == VISIT_DEFAULT) { 
			// 非访问模式，大额可用的时候默认选中最大红包
			List<CouponInfo> datasUsable = new ArrayList<CouponInfo>();
			List<CouponInfo> datasUnUsable = new ArrayList<CouponInfo>();
			for (int i = 0; i < datas.size(); i++) {
				// Splits the list and keeps the order within each part. For example, with recharge
				// 50 and needCharge values 100, 30, 50, usable is [30, 50], unusable is [100], and
				// the result is 30, 50, 100.
				if (datas.get(i).needCharge <= rechargeValue) {
					datasUsable.add(datas.get(i));
				} else {
					datasUnUsable.add(datas.get(i));

				}
			}
			CouponInfo coupon = findBestCoupon(datasUsable, rechargeValue);
			// A caller-given id wins only when it is usable; an id that matches an unusable coupon
			// is ignored.
			for (CouponInfo usable : datasUsable) {
				if (usable.id == selectedCoupon) {
					coupon = usable;
					break;
				}
			}
			// Empties the caller's list in place and refills it usable-first, so couponList and
			// the adapter hold the reordered order.
			datas.removeAll(datas);
			datas.addAll(datasUsable);
			datas.addAll(datasUnUsable);

			adapter.setDataArray(datas);
			adapter.setSelectItem(coupon);
			if (coupon != null) {
				// Marks that a coupon is chosen, so confirm will look for it.
				selectedPosition = 0;
			}
			// With no usable coupon the bar is hidden, so nothing can be confirmed.
			if (datasUsable.size() == 0) {
				bottomLayout.setVisibility(View.GONE);
			}
		} else {
			adapter.setDataArray(datas);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher);

		Intent intent = getIntent();
		// The default of 1000 applies when the extra is absent, as in a view-only launch.
		rechargeValue = intent.getIntExtra(EXTRA_RECHARGE, 1000);
		// A launch without this extra is treated as view-only.
		visitState = intent.getIntExtra(EXTRA_IS_VISIT, VISIT_NONE);
		noUserCoupon = intent.getIntExtra(EXTRA_NO_USER_COUPON, 0);
		selectedCoupon = intent.getLongExtra(EXTRA_SELECTED_COUPON, 0);

		// initViews must follow the extra reads so the adapter gets the real rechargeValue.
		initViews();

		bodyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SensorsDataInstrumented
            @Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a row turns the no-coupon toggle off. Rows that CouponAdapter.isEnabled
				// reports as disabled do not deliver clicks.
				unuseIcon.setSelected(false);
				CouponInfo couponInfo = (CouponInfo) parent
						.getItemAtPosition(position);
				if (couponInfo != null) {
					couponAdapter.setSelectItem(couponInfo);
					selectedPosition = 0;
				}
				SensorsDataAutoTrackHelper.trackListView(parent,view,position);
			}
		});

		// Asynchronous; the list is filled later, in onPulled.
		loadCoupons(getApplicationContext());

		if (visitState == VISIT_NONE)
			bottomLayout.setVisibility(View.GONE);

		// confirm reads only this toggle, so a coupon preselected by bindCoupons is not returned
		// while the toggle stays on.
		if (noUserCoupon == 1) {
			unuseIcon.setSelected(true);
		}
	}

	/**
	 * An inner class so that it reads the activity's visitState; requiredCharge is the recharge
	 * amount captured when it is built.
	 */
	public class CouponAdapter extends
			BaseListAdapter<CouponInfo, CouponAdapter.CouponViewHolder> {
		private Context context;
		private int requiredCharge;

		public CouponAdapter(Context context, int money) {
			super(context);
			this.context = context;
			this.requiredCharge = money;
		}

		@Override
		protected CouponViewHolder createViewHolder(ViewGroup parent,
				int viewType) {
			View view = inflateView(R.layout.voucher_lv_item);
			CouponViewHolder viewHolder = new CouponViewHolder(this, view);
			return viewHolder;
		}

		@Override
		public boolean isEnabled(int position) {
            CouponInfo couponInfo = getItem(position);
            // Disabled when the coupon needs more than requiredCharge, or always in view-only
            // mode. For example, requiredCharge 50 with needCharge 100 gives false.
            return requiredCharge < couponInfo.needCharge || visitState == VISIT_NONE ? false: super.isEnabled(position);
		}

		private class CouponViewHolder extends
				BaseListAdapter.BaseViewHolder<CouponInfo> {
			private BaseListAdapter adapater;

			TextView yuanView;
			TextView priceView;
			TextView typeView;
			TextView detailView;
			TextView validityView;
			ImageView checkedIcon;
			ImageView bgBottom;
			DashedLineView normalDashLine;
			DashedLineView1 unusableDashLine;

			public CouponViewHolder(BaseListAdapter adapter, View view) {
				super(view);
				adapater = adapter;
				yuanView = (TextView) view.findViewById(R.id.voucher_item_yuan);
				priceView = (TextView) view
						.findViewById(R.id.voucher_item_price);
				typeView = (TextView) view.findViewById(R.id.voucher_item_type);
				detailView = (TextView) view
						.findViewById(R.id.voucher_item_detail);
				validityView = (TextView) view
						.findViewById(R.id.voucher_item_validity);
				checkedIcon = (ImageView) view
						.findViewById(R.id.voucher_item_ischecked);
				bgBottom = (ImageView) view.findViewById(R.id.voucher_bg_bottom);
				normalDashLine = (DashedLineView) view
						.findViewById(R.id.voucher_item_dashline_normal);
				unusableDashLine = (DashedLineView1) view
						.findViewById(R.id.voucher_item_dashline_unuseful);
			}

			/**
			 * Size goes by the length of the money text: 3 characters or fewer give 35, 4 give 28,
			 * and 5 or more give 20. For example, "1000" gives 28, and a null coupon gives 35.
			 */
			private int getPriceTextSize(CouponInfo couponInfo) {
				int textSize = 35;

				if (couponInfo != null) {
					String price = String.valueOf(couponInfo.money);
					if (price.length() > 4) {
						textSize = 20;
					} else if (price.length() > 3) {
						textSize = 28;
					}

				}

				return textSize;
			}

			@Override
			protected void bindData(CouponInfo data) {
				priceView.setText(data.money);
				typeView.setText(data.name);
				detailView.setText(data.desc);
				validityView.setText(data.expireTime);

				// The grey unusable style applies only in selection mode. In view-only mode every
				// row uses the normal style even though it is disabled.
				if (requiredCharge < data.needCharge
						&& visitState == VISIT_DEFAULT) {
					checkedIcon.setVisibility(View.INVISIBLE);
					bgBottom.setBackgroundResource(R.drawable.voucher_item_bottom_unuseful);
					yuanView.setTextColor(context.getResources().getColor(
							R.color.voucher_text_unuseful));
					priceView.setTextColor(context.getResources().getColor(
							R.color.voucher_text_unuseful));
					typeView.setTextColor(context.getResources().getColor(
							R.color.voucher_text_unuseful));
					detailView.setTextColor(context.getResources().getColor(
							R.color.voucher_text_unuseful));
					validityView.setTextColor(context.getResources().getColor(
							R.color.voucher_text_unuseful));

					normalDashLine.setVisibility(View.GONE);
					unusableDashLine.setVisibility(View.VISIBLE);

				} else {
					// The check mark follows the adapter's current selection.
					if (adapater.isSelected(data)) {
						checkedIcon.setVisibility(View.VISIBLE); 
					} else {
						checkedIcon.setVisibility(View.INVISIBLE);
					}
					bgBottom.setBackgroundResource(R.drawable.voucher_item_bottom_normal);
					yuanView.setTextColor(context.getResources().getColor(
							R.color.voucher_text_red));
					priceView.setTextColor(context.getResources().getColor(
							R.color.voucher_text_red));
					typeView.setTextColor(context.getResources().getColor(
							R.color.voucher_text_red));
					detailView.setTextColor(context.getResources().getColor(
							R.color.voucher_text_gray));
					validityView.setTextColor(context.getResources().getColor(
							R.color.voucher_text_gray));

					normalDashLine.setVisibility(View.VISIBLE);
					unusableDashLine.setVisibility(View.GONE);
				}
			}

		}
	}
}
