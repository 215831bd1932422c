/*
 * Shows a reward (tip) dialog for a book: six preset reward items plus a free amount field.
 * Construction inflates the six item views into two rows, tagged by index, binds the holder so
 * each RewardItemHolder finds its tagged view, attaches click listeners, and then loads the reward
 * options and balance. A tap on the reward button runs submitReward, which picks either the typed
 * amount or the selected item, enforces a minimum of 20, sends the reward request, and updates the
 * shown balance locally on success. selectedIndex and holder.balance are the state shared between
 * the click handlers, the loader and the submit path.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.Analytics;
import com.tormelin.R;
import com.tormelin.UserHeadView;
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
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 打赏窗口
 * 
 */
@Deprecated
public class RewardWindow extends
		BaseWindow<RewardWindow.RewardViewHolder> implements View.OnClickListener {

	private Context context;
	public String bookId;
	private DataRequestManager protocolPuller;
	IDrawablePullover imagePuller;
	/**
	 * The first row holds ROW1_COUNT items and the second row holds the rest, so ITEM_COUNT is 6
	 * in two rows of 3.
	 */
	private int ROW1_COUNT = 3;
	private int ITEM_COUNT = ROW1_COUNT * 2;
	/**
	 * Base added to each item's index to form its view tag; see itemTag.
	 */
	private int TAG_BASE = 0xF1122330;
	private RewardViewHolder holder;
	/**
	 * Index of the preset item currently marked; it starts at 1, so bindRewards pre-selects the
	 * second item when the options arrive.
	 */
	private int selectedIndex = 1;
	/**
	 * Amount chosen by the last submitReward call; the success callback subtracts it from the
	 * local balance.
	 */
	int rewardNum = 0;
	ReaduserdoNdAction.ReadUserDoListener readUserDoListener;
	public final static String BOOK_ID_KEY = "bookId";

	public RewardWindow(Context context, String bookId,
			ReaduserdoNdAction.ReadUserDoListener readUserDoListener) {
		super(context);
		this.bookId = bookId;
		this.context = context;
		protocolPuller = new DataRequestManager();
		imagePuller = DrawablePulloverHolder.getPullover();
		this.readUserDoListener = readUserDoListener;
		holder = getViewHolder();
		// The item views must be in the tree before the holder looks them up by tag.
		buildRewardRows(holder.rootView);
		// bound again now that the reward items are in the tree
		holder.bind(getContentView());
		bindClickListeners();
		// Loading starts after the holder is bound, because the callback writes into the holder's
		// views and item holders.
		loadRewardInfo(holder, protocolPuller);
	}

	private void loadRewardInfo(final RewardViewHolder holder,
			DataRequestManager protocolPuller) {
		// The loading view is hidden again only on a successful response. A null response, a
		// failed state or an error leaves it visible.
		holder.loadingView.setVisibility(View.VISIBLE);
		NetWriter netWriter = new NetWriter();
		netWriter.append(BOOK_ID_KEY, bookId);
		String url = netWriter.url(40010);
		DataListener<ProtocolData.Response_40010> callback = new DataListener<ProtocolData.Response_40010>() {

			@Override
			public void onPulled(int requestId, ProtocolData.Response_40010 response,
					LoadOptions loadOptions) {
				if (response == null) {
					return;
				}
				if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
					// 加载打赏列表
					holder.headView.setHeadUrl(response.uImg);
					// Stored so that a later successful reward can update the shown balance
					// without another request.
					holder.balance = response.coin;
					showBalance(context, holder.balanceText, response.coin);
					// bindRewards replaces each item's index tag with its RewardItem, so any
					// lookup by itemTag has to happen before this.
					bindRewards(response, holder.rewardItems);
					holder.loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onException(int requestId, int resultCode,
					LoadOptions loadOptions, Throwable exception) {
				DataListenerHelper.dispatchException(
						this, requestId, resultCode, loadOptions, exception);
			}

			@Override
			public void onError(int requestId, int resultCode,
					LoadOptions loadOptions) {
				ToastHelper.showToastAt(
						R.string.network_error
						, Gravity.CENTER
						, 0);
			}
		};
		protocolPuller.loadAsyncWithCache(RefreshType.ACT,
				40010, url, ProtocolData.Response_40010.class, null, null,
				callback,
				true);

	}

	private void submitReward() {
		// do reward
		Analytics.onEvent(
				context,
				"20015",
				"文本阅读_评论入口_打赏功能(打赏完成按钮)");
		int amount = -1;
		try {
			// An empty or non-numeric field throws and leaves amount at -1, which means no amount
			// was typed.
			amount = Integer.valueOf(holder.amountInput.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A typed amount takes precedence over the selected item. Example: typing "50" with an
		// item selected sends 50, and typing "15" shows the minimum hint and returns.
		if (selectedIndex < 0 && amount == -1) {
			ToastHelper.showToastRes(R.string.choose_one_item_to_reward);
			return;
		} else if (amount != -1) {
			if (amount >= 0 && amount < 20) {
				ToastHelper.showToast(context.getResources().getString(R.string.reward_min_hint));
				return;
			} else {
				rewardNum = amount;
			}
		} else if (holder.rewardItems[selectedIndex].itemView.getTag() != null
				&& holder.rewardItems[selectedIndex].itemView.getTag() instanceof ProtocolData.RewardItem) {
			rewardNum = ((ProtocolData.RewardItem) holder.rewardItems[selectedIndex].itemView
					.getTag()).reward;
		} else {
			ToastHelper.showToastRes(R.string.choose_one_item_to_reward);
			return;
		}

		// Final floor that applies to either source. A typed negative value other than -1 passes
		// the earlier branch and is rejected here.
		if (rewardNum < 20) {
			ToastHelper.showToast(context.getResources().getString(R.string.reward_min_hint));

			return;
		}
		if (protocolPuller == null) {
			protocolPuller = new DataRequestManager();
		}
		NetWriter netWriter = new NetWriter();
		netWriter.append("BookId", bookId);
		// The request sends the book and the chosen amount; the server's response decides success.
		netWriter.append("RewardNum", rewardNum);
		String url = netWriter.url(40006);
		protocolPuller.loadAsyncWithCache(RefreshType.ACT,
				40006, url, ProtocolData.Response_40006.class, null, null,
				new DataListener<ProtocolData.Response_40006>() {

					@Override
					public void onPulled(
							int requestId, ProtocolData.Response_40006 response, LoadOptions loadOptions) {
						if (response == null) {
							return;
						}
						if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
							ToastHelper.showToast(response.msg);
							ProtocolData pd = ProtocolData.getInstance();
							// A Response_7001 with zeroed counters is built locally and handed to
							// the listener to signal that the user action succeeded; it is not
							// received from the network.
							ProtocolData.Response_7001 userdoResponse = pd.new Response_7001(
									null);
							userdoResponse.actionNewCount = 0;
							userdoResponse.actionNewStatus = 0;
							userdoResponse.nextUpdateTimeSpan = 0;
							if (readUserDoListener != null) {
								readUserDoListener
										.onReadUserDoSuccess(userdoResponse);
							}
							// The balance is adjusted locally from the stored value instead of
							// being re-fetched. Example: a balance of 300 after a reward of 50
							// shows 250.
							holder.balance = holder.balance - rewardNum;
							showBalance(context, holder.balanceText,
									holder.balance);
						} else {
							ToastHelper.showMessage(response.errMsg);
						}

					}

					@Override
					public void onException(int requestId, int resultCode,
							LoadOptions loadOptions, Throwable exception) {
						DataListenerHelper.dispatchException(
								this, requestId, resultCode, loadOptions, exception);
					}

					@Override
					public void onError(int requestId, int resultCode,
							LoadOptions loadOptions) {
						
					}
				}, true);
	}

	@Override
	protected View createContentView(Context context) {
		return LayoutInflater.from(context).inflate(
				R.layout.detail_reward_layout, null);
	}

	@Override
	protected RewardViewHolder createViewHolder() {
		return new RewardViewHolder();
	}

	class RewardItemHolder {
		TextView rewardText;
		TextView tipText;
		View itemView;

		public void initViews(View view) {
			itemView = view;
			rewardText = (TextView) view.findViewById(R.id.id_text);
			tipText = (TextView) view.findViewById(R.id.id_tip);
		}

		public void bind(ProtocolData.RewardItem model) {
			if (model == null) {
				return;
			}

			if (model.reward > 0) {
				// The text is the amount, a space and a line break, then the currency suffix. The
				// final two characters get uniform_text_2, and everything before them gets
				// uniform_text_3.
				String amountText = model.reward + " \n"
						+ context.getString(R.string.present_yuebi);
				SpannableString text = new SpannableString(amountText);
				ForegroundColorSpan recordColorSpan = new ForegroundColorSpan(
						context.getResources().getColor(
								R.color.uniform_text_2));
				ForegroundColorSpan descColorSpan = new ForegroundColorSpan(
						context.getResources().getColor(
								R.color.uniform_text_3));
				text.setSpan(recordColorSpan, amountText.length() - 2,
						amountText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				text.setSpan(descColorSpan, 0, amountText.length() - 2,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				rewardText.setText(text);
			}

			// The ticket line is shown only for a positive ticket count and is hidden otherwise,
			// so a reused view doesn't keep a stale tip.
			if (model.ticket > 0) {
				String tipStr = context.getString(R.string.send_num_ticket)
						+ model.ticket;
				tipText.setText(tipStr);
				tipText.setVisibility(View.VISIBLE);
			} else {
				tipText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same formatting as the digits-colored balance elsewhere: only the numeric prefix gets
	 * uniform_text_5, then the result is set directly on the given TextView.
	 */
	public void showBalance(Context context, TextView txtBalance, int balance) {
		String balanceValue = String.valueOf(balance);
		String str = balanceValue + context.getString(R.string.present_yuebi);
		SpannableString spannable = new SpannableString(str);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(
				R.color.uniform_text_5));
		spannable.setSpan(colorSpan, 0, balanceValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		txtBalance.setText(spannable);
	}

	/**
	 * 创建6个Item
	 * 
	 */
	public void buildRewardRows(View root) {
		LinearLayout row1 = (LinearLayout) root.findViewById(R.id.id_row1);
		// Width 0 with weight 1 makes the items in a row share its width equally; the dividers are
		// 1 px wide.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				1, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < ROW1_COUNT; i++) {
			View itemView = View.inflate(context,
					R.layout.detail_reward_item_layout, null);
			itemView.setTag(itemTag(i));
			row1.addView(itemView, layoutParams);
			// Dividers go only between items, never after the last item of a row, so each row of 3
			// gets 2 dividers.
			if (!(i == ROW1_COUNT - 1)) {
				View divider = new View(context);
				divider.setBackgroundColor(context.getResources().getColor(
						R.color.uniform_line));
				row1.addView(divider, dividerParams);
			}
		}
		LinearLayout row2 = (LinearLayout) root.findViewById(R.id.id_row2);

		// The second row continues the index sequence (3–5), so the tags from itemTag stay unique
		// across both rows.
		for (int i = ROW1_COUNT; i < ITEM_COUNT; i++) {
			View itemView = View.inflate(context,
					R.layout.detail_reward_item_layout, null);
			itemView.setTag(itemTag(i));
			row2.addView(itemView, layoutParams);
			if (!(i == ITEM_COUNT - 1)) {
				View divider = new View(context);
				divider.setBackgroundColor(context.getResources().getColor(
						R.color.uniform_line));
				row2.addView(divider, dividerParams);
			}
		}
	}

	public Object itemTag(int i) {
		// Returns a boxed Integer, so findViewWithTag matches it by equals against the tag set in
		// buildRewardRows.
		return i + TAG_BASE;
	}

	public class RewardItemClickListener implements View.OnClickListener {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			// Compares by view identity, marks only the tapped item as selected and clears all the
			// others, so exactly one preset is selected after a tap.
			for (int i = 0; i < holder.rewardItems.length; i++) {
				if (holder.rewardItems[i].itemView == v) {
					selectedIndex = i;
					holder.rewardItems[i].itemView.setSelected(true);
				} else {
					holder.rewardItems[i].itemView.setSelected(false);
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	}

	public void bindRewards(ProtocolData.Response_40010 response,
			RewardItemHolder... itemHolders) {
		// An empty list leaves every item showing its inflated default content.
		if (response.rewards.size() < 1)
			return;
		// Binds at most ITEM_COUNT options. Example: 4 options fill slots 0–3, and slots 4–5 keep
		// their index tags, so selecting them later is rejected in submitReward.
		for (int i = 0; i < ITEM_COUNT && i < response.rewards.size(); i++) {
			if (selectedIndex == i) {
				itemHolders[i].itemView.setSelected(true);
			}
			itemHolders[i].bind(response.rewards.get(i));
			itemHolders[i].itemView.setTag(response.rewards.get(i));
		}
	}

	public void bindClickListeners() {
		holder.chargeText.setOnClickListener(this);
		holder.rootView.setOnClickListener(this);
		// Giving mainLayout a listener makes it consume taps inside the panel, which reach the
		// default case, so only taps on root outside it dismiss the window.
		holder.mainLayout.setOnClickListener(this);
		holder.rewardButton.setOnClickListener(this);
		for (int i = 0; i < holder.rewardItems.length; i++) {
			// Each item gets its own listener instance; the listener keeps no state, and the
			// selection lives in selectedIndex and the views.
			holder.rewardItems[i].itemView
					.setOnClickListener(new RewardItemClickListener());
		}

	}

	public class RewardViewHolder implements BaseWindow.ViewHolderBinder {
		UserHeadView headView;
		TextView balanceText;
		TextView chargeText;
		RewardItemHolder[] rewardItems;
		EditText amountInput;
		View rewardButton;
		int balance;
		View mainLayout;
		View rootView;
		View loadingView;

		@Override
		public void bind(View view) {
			rootView = view.findViewById(R.id.root);
			mainLayout = view.findViewById(R.id.ll_main);
			loadingView = view.findViewById(R.id.loading);
			headView = (UserHeadView) view.findViewById(R.id.id_head);
			rewardButton = view.findViewById(R.id.id_reward);
			chargeText = (TextView) view.findViewById(R.id.charge_text);
			amountInput = (EditText) view.findViewById(R.id.id_et_reward);
			balanceText = (TextView) view.findViewById(R.id.read_reward_balance);
			// A fresh array is allocated on every bind, so a second bind replaces item holders
			// built before the reward views existed.
			rewardItems = new RewardItemHolder[ITEM_COUNT];
			for (int i = 0; i < ITEM_COUNT; i++) {
				rewardItems[i] = new RewardItemHolder();
				// Each item is found by its index tag, so this lookup works only while the tags
				// are still Integers, before bindRewards sets the models as tags.
				rewardItems[i].initViews(view.findViewWithTag(itemTag(i)));
			}

			amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Losing focus hides the soft keyboard, so the keyboard does not stay open
					// after the user moves away from the amount field.
					if (!hasFocus) {
						hideInput();
					}
				}
			});
		}

	}

	public void hideInput() {
		holder.amountInput.clearFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(holder.amountInput.getWindowToken(), 0);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.charge_text:
			// Casts the stored context directly, so this branch requires the window to be built
			// with an Activity context.
			NdActionDispatcher.with((Activity) context).openCharge();
			break;
		case R.id.id_reward:
			submitReward();
			break;
		case R.id.root:
			// Checks that the window is showing first, so a repeated tap on root does not call
			// dismiss on a window already closed.
			if (isShowing()) {
				dismiss();
			}
			break;

		default:
			break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

}
