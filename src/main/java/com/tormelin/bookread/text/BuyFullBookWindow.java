/*
 * Shows a purchase dialog for a whole book and performs the purchase request. The constructor
 * wires the view holder's controls, then renders the price and the user's balance. A tap on the
 * confirm button runs buyAll, which checks login and funds before sending the purchase request.
 * The result reaches the caller through BuyFullBookListener. The bought flag decides which
 * listener callback fires when the window closes: onBought after a successful purchase, otherwise
 * dismiss from onDismiss.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.commonutils.ActivityUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frame.window.BaseWindow;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.RechargeNavigator;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 整本批购窗口
 * 
 */
public class BuyFullBookWindow extends
		BaseUserHeadWindow<BuyFullBookWindow.BuyFullBookViewHolder> implements
		View.OnClickListener {

	/**
	 * Receives onBought after a successful purchase, or dismiss when the window closes without
	 * one.
	 */
	private BuyFullBookListener listener;
	DataRequestManager protocolPuller;
	IDrawablePullover imagePuller;
	public String bookId;
	private final String bookIdKey;
	private final int price;
	private BuyFullBookViewHolder holder;
	/**
	 * Set only in onBuySuccess; onDismiss reads it so that a closed-after-purchase window does not
	 * also report a plain dismissal.
	 */
	private boolean bought = false;

	public BuyFullBookWindow(Context context, String bookId, String bookIdKey,
			int price, BuyFullBookListener listener) {
		super(context);
		this.bookId = bookId;
		this.bookIdKey = bookIdKey;
		this.price = price;
		protocolPuller = new DataRequestManager();
		this.listener = listener;
		imagePuller = DrawablePulloverHolder.getPullover();
		// The holder's views must exist before the listeners and texts below are applied to them.
		holder = getViewHolder();
		holder.confirmButton.setOnClickListener(this);
		holder.rootView.setOnClickListener(this);
		holder.chargeText.setOnClickListener(this);
		bindUserHead(holder.headView);
		holder.buyBookText.setText(bookIdKey);
		// The price is shown with the same digits-plus-currency formatting as the balance.
		holder.currentCountText.setText(buildPresentText(context, price));
		// Falls back to 0 when no user info is available. Only getMoney is shown here, while
		// buyAll also counts gift money.
		int balance = 0;
		if (SessionManager.getUserInfo() != null)
			balance = SessionManager.getUserInfo().getMoney();
		holder.balanceText.setText(buildPresentText(context, balance));
	}

	private void buyAll() {
		final Activity activity = ActivityUtil
				.getActivity(mContext);
		// Both the recharge and login fallbacks below start activities, so nothing is done without
		// a resolvable Activity.
		if (activity == null)
			return;
		if (SessionManager.isLogin()) {
			// Funds are cash plus gift money. Example: money 30, gift 25 and price 50 give 55 ≥
			// 50, so the request is sent; with gift 10 the total is 40, so the recharge screen
			// opens instead.
			if (SessionManager.getUserInfo().getMoney()
					+ SessionManager.getUserInfo().getGiftMoney() >= price) {
				NetWriter netWriter = new NetWriter();
				netWriter.append("BookId", bookId);
				String url = netWriter.url(20011);
				// The request carries only the BookId; the response is delivered to the anonymous
				// listener below.
				protocolPuller.loadAsyncWithCache(RefreshType.ACT,
						7001,
						url,
						ProtocolData.BuyFullBookResponse.class,
						null,
						null,
						new DataListener<ProtocolData.BuyFullBookResponse>() {
							@Override
							public void onPulled(int requestId,
									ProtocolData.BuyFullBookResponse response,
									LoadOptions loadOptions) {
								// Success requires both a success result state and a non-null
								// book. A success state without a book still shows the failure
								// message and leaves the window open.
								if (BaseNdData.RESULT_SUCCSSED == response.resultState) {
									if (response.book != null) {
										ToastHelper.showMessage(activity
												.getResources()
												.getString(
														R.string.batch_buy_all_success));
										onBuySuccess(response);
									} else {
										ToastHelper.showMessage(activity
												.getResources()
												.getString(
														R.string.batch_buy_all_fail));
									}
								} else {
									ToastHelper.showMessage(response.errMsg);
								}
							}

							@Override
							public void onException(int requestId,
									int resultCode, LoadOptions loadOptions,
									Throwable exception) {
								DataListenerHelper.dispatchException(
										this, requestId, resultCode, loadOptions, exception);
							}

							@Override
							public void onError(int requestId, final int resultCode,
									LoadOptions loadOptions) {
								// The numeric result code is appended to the failure text so the
								// user sees which error occurred.
								ToastHelper.showToast(activity
										.getString(R.string.full_buy_failed) + resultCode);
							}
						},
						true);
			} else {
				RechargeNavigator.showRecharge(activity);
			}
		} else {
			Intent intent = new Intent(activity, UserLoginActivity.class);
			activity.startActivity(intent);
		}

	}

	private void onBuySuccess(ProtocolData.BuyFullBookResponse response) {
		// Set before dismiss() so that, if dismissing reaches onDismiss, the listener's dismiss
		// callback is skipped and only onBought is reported.
		bought = true;
		dismiss();
		listener.onBought(response);
	}

	@Override
	public CharSequence buildPresentText(Context context, int balance) {
		// Example: 120 becomes "120" followed by the currency suffix string, and only characters
		// 0–3 (the digits) get the uniform_text_5 color.
		String balanceValue = String.valueOf(balance);
		String str = balanceValue + context.getString(R.string.present_yuebi);
		SpannableString spannable = new SpannableString(str);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(
				R.color.uniform_text_5));
		// SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the start take the color, while text
		// appended after the digits does not.
		spannable.setSpan(colorSpan, 0, balanceValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	@Override
	protected View createContentView(Context context) {
		return LayoutInflater.from(context).inflate(
				R.layout.full_book_buy_layout, null);
	}

	@Override
	protected BuyFullBookViewHolder createViewHolder() {
		return new BuyFullBookViewHolder();
	}

	public class BuyFullBookViewHolder implements BaseWindow.ViewHolderBinder {
		UserHeadView headView;
		TextView balanceText;
		TextView chargeText;
		TextView currentCountText;
		TextView buyBookText;
		int selectedIndex = -1;
		View confirmButton;
		View rootView;
		View mainLayout;

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		@Override
		public void bind(View rootView) {
			balanceText = (TextView) rootView.findViewById(R.id.balance);
			chargeText = (TextView) rootView.findViewById(R.id.charge_text);
			headView = (UserHeadView) rootView.findViewById(R.id.head);
			// The parameter shadows this field, so the field holds the child with id root rather
			// than the view passed in. onClick dismisses on taps on that child.
			this.rootView = rootView.findViewById(R.id.root);

			this.mainLayout = rootView.findViewById(R.id.ll_main);
			currentCountText = (TextView) rootView.findViewById(R.id.curr_count);
			buyBookText = (TextView) rootView.findViewById(R.id.buy_book);
			confirmButton = rootView.findViewById(R.id.comfirm_buy);
		}

	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comfirm_buy:
			buyAll();
			break;
		case R.id.charge_text:
			// Casts mContext directly, so this branch requires the window's context to be an
			// Activity, unlike buyAll, which goes through ActivityUtil.
			NdActionDispatcher.with((Activity) mContext)
					.openCharge();
			break;
		case R.id.root:
			dismiss();
			break;

		default:
			break;
		}
		// Runs after every branch, so every click is tracked, including unhandled ids.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	public interface BuyFullBookListener {
		void onBought(ProtocolData.BuyFullBookResponse response);

		void dismiss();
	}

	@Override
	protected void onDismiss() {
		// Tells the listener about a close only when no purchase completed. After a purchase,
		// onBought has already been delivered.
		if (!bought) {
			listener.dismiss();
		}
	}
}
