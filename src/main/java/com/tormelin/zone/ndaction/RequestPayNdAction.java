/*
 * Builds and handles "rechargecoin" action URLs that start a payment. The static build methods and
 * PayRequestBuilder turn payment fields into an action URL with fixed parameter keys. Dispatch
 * reads those keys back, falling back to 0 for missing or non-numeric numbers. For a logged-in
 * user it copies identity into the shared pay order info. It then opens the pay screen for result
 * with request code 99 when a pay channel is found and a money amount or item id is given, and
 * otherwise shows the general recharge screen. Without a valid session the login screen opens and
 * dispatch returns -1.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.pay.RechargeNavigator;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.ralmetix.app.PayActivity;
import com.ralmetix.app.PayManager;
import com.ralmetix.app.PayOrderManager;
import com.ralmetix.util.PayConfig;

public class RequestPayNdAction extends NdActionBase {
	/**
	 * Keys written by PayRequestBuilder.build() and read back in onDispatchWithView, which also
	 * tries camel-case itemId and shopItemId spellings first.
	 */
	public static final String KEY_CODE = "code";
	public static final String KEY_MONEY = "money";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ITEM_ID = "itemid";
	public static final String KEY_SHOP_ITEM_ID = "shopitemid";
	public static final String KEY_PAY_ID = "id";
	public static final String KEY_PICK_CHANNEL = "pickchannel";

	/**
	 * Written only when an old item id is present; see build().
	 */
	public static final String KEY_OLD_ITEM_ID = "olditemid";
	public static final String KEY_OLD_TOKEN = "oldtoken";
	public static final String KEY_UPGRADE_MODE = "upgradeMode";

	public static final String KEY_COUPON_ID = "couponid";

	public static final String KEY_PAY_SOURCE = "paysource";

	/**
	 * Used both as this action's handler name and as the action name of URLs built by
	 * PayRequestBuilder.
	 */
	public static final String ACTION_RECHARGE_COIN2 = "rechargecoin";

	/**
	 * 支付请求码，用于onActivityResult判断请求来源
	 */
	public static final int REQUEST_CODE_PAY = 99;

	

	@Override
	public String getHandlerName() {
		return ACTION_RECHARGE_COIN2;
	}

	/**
	 * 构造一个充值URL
	 * 
	 * @param code
	 * @param money
	 * @param shopItemId
	 * @param id
	 * @param title
	 * @param paySource
	 * @return
	 */
	public static String buildRechargeUrl(int code, int money, String shopItemId, int id, String title, String paySource) {

		// Passes an empty coupon id; the remaining defaults come from buildRechargeUrlWithItem.
		return buildRechargeUrlWithItem(code, money, shopItemId, id, title, "", paySource);
	}

	/**
	 * 构造带代金券的充值URL
	 * 
	 * @param code
	 * @param money
	 * @param shopItemId
	 * @param id
	 * @param title
	 * @param couponId
	 * @param paySource
	 * @return
	 */
	public static String buildRechargeUrlWithItem(int code, int money, String shopItemId, int id, String title, String couponId, String paySource) {
		// Empty old item id and token plus upgrade mode 0, so build() leaves the three upgrade
		// keys out of the URL.
		return buildRechargeUrlFull(code, money, shopItemId, id, title, couponId, "", "", 0, paySource);
	}

	/**
	 * 完整的一个函数
	 * 
	 * @param code
	 * @param money
	 * @param shopItemId
	 * @param id
	 * @param title
	 * @param couponId //代金券ID
	 * @param oldItemId
	 * @param oldToken
	 * @param upgradeMode
	 * @param paySource
	 * @return
	 */
	public static String buildRechargeUrlFull(int code, int money, String shopItemId, int id, String title, String couponId, String oldItemId,
			String oldToken, int upgradeMode, String paySource) {

		PayRequestBuilder builder = new PayRequestBuilder();

		// Pick channel is not set here, so it stays 0 in the built URL.
		builder.setCode(code).setShopItemId(shopItemId).setItemId(title).setMoney(money).setCouponId(couponId).setOldItemId(oldItemId)
				.setUpgradeMode(upgradeMode).setOldToken(oldToken);
		builder.setId(id).setPaySource(paySource);

		return builder.build();
	}

	/**
	 * 构造支付请求
	 */
	public static class PayRequestBuilder {

		public String couponId = "";

		/**
		 * Unlike the other string fields it has no default, so it is null until setPaySource is
		 * called.
		 */
		public String paySource;

		/**
		 * 代金券ID
		 * 
		 * @param couponId
		 * @return
		 */
		public PayRequestBuilder setCouponId(String couponId) {
			this.couponId = couponId;
			return this;
		}

		/**
		 * 充值的面额
		 */
		private int money;

		/**
		 * 充值渠道代码
		 */
		private int code;

		private String shopItemId = "";
		/**
		 * 充值点ID
		 */
		private int id;
		/**
		 * 充值标题
		 */
		private String title = "";

		/**
		 * 购买ID
		 */
		private String itemId = "";

		/**
		 * 原充值点ID
		 */
		private String oldItemId = "";
		/**
		 * 老的令牌
		 */
		private String oldToken = "";
		/**
		 * Written to the URL only together with a non-empty oldItemId.
		 */
		private int upgradeMode = 0;

		/**
		 * 是否挑选渠道,默认不挑选，0: 不进行选择 1：挑选
		 */
		private int pickChannel = 0;

		public PayRequestBuilder setItemId(String itemId) {
			this.itemId = itemId;
			return this;
		}

		public PayRequestBuilder setUpgradeMode(int upgradeMode) {
			this.upgradeMode = upgradeMode;
			return this;
		}

		public PayRequestBuilder setOldToken(String oldToken) {
			this.oldToken = oldToken;
			return this;
		}

		public PayRequestBuilder setOldItemId(String oldItemId) {
			this.oldItemId = oldItemId;
			return this;
		}

		public PayRequestBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public PayRequestBuilder setCode(int code) {
			this.code = code;
			return this;
		}

		public PayRequestBuilder setId(int id) {
			this.id = id;
			return this;
		}

		public PayRequestBuilder setMoney(int money) {
			this.money = money;
			return this;
		}

		public PayRequestBuilder setShopItemId(String shopItemId) {
			this.shopItemId = shopItemId;
			return this;
		}

		/**
		 * 是否选择渠道，默认不挑选
		 * 
		 * @param pickChannel
		 * @return
		 */
		public PayRequestBuilder setPickChannel(int pickChannel) {
			this.pickChannel = pickChannel;
			return this;
		}

		public PayRequestBuilder setPaySource(String paySource) {
			this.paySource = paySource;
			return this;
		}

		/**
		 * Writes code, money, shop item id, id, item id, coupon id, title, pick channel and pay
		 * source on every call; e.g. money 600 and code 3 appear as parameters money 600 and code
		 * 3.
		 */
		public String build() {
			NdActionBuilder builder = new NdActionBuilder(ACTION_RECHARGE_COIN2);
			builder.putParam(KEY_CODE, code);
			builder.putParam(KEY_MONEY, money);
			builder.putParam(KEY_SHOP_ITEM_ID, shopItemId);
			builder.putParam(KEY_PAY_ID, id);
			builder.putParam(KEY_ITEM_ID, itemId);
			builder.putParam(KEY_COUPON_ID, couponId);

			builder.putParam(KEY_TITLE, title);
			builder.putParam(KEY_PICK_CHANNEL, pickChannel);

			 builder.putParam(KEY_PAY_SOURCE,paySource);
			// Upgrade keys are added only for a non-empty old item id; an empty one omits all
			// three, even if oldToken or upgradeMode were set.
			if (!StringUtil.isEmpty(oldItemId)) {
				builder.putParam(KEY_OLD_ITEM_ID, oldItemId);
				builder.putParam(KEY_OLD_TOKEN, oldToken);
				builder.putParam(KEY_UPGRADE_MODE, upgradeMode);
			}

			return builder.toUrl();
		}

	}

	/**
	 * Reads the action parameters, resolves the pay channel, then routes by session;
	 * super.onDispatchWithView is not called here.
	 */
	@Override
	protected int onDispatchWithView(WebView view, NdActionUrl pageParams, NdActionHandler handler) {
		Activity activity = getActivity();

		// Missing or non-numeric numbers fall back to 0 through the empty catches; e.g. id "abc"
		// leaves id 0.
		int id = 0;
		try {
			id = Integer.valueOf(pageParams.getParam(KEY_PAY_ID));
		} catch (Throwable e) {
		}

		// The camel-case key is tried first, and the lower-case key written by build() is the
		// fallback.
		String itemId = pageParams.getParam("itemId");
		if (StringUtil.isEmpty(itemId)) {
			itemId = pageParams.getParam(KEY_ITEM_ID);
		}

		String oldItemId = pageParams.getParam(KEY_OLD_ITEM_ID);
		String oldToken = pageParams.getParam(KEY_OLD_TOKEN);
		int upgradeMode = 0;
		try {
			upgradeMode = Integer.valueOf(pageParams.getParam(KEY_UPGRADE_MODE));
		} catch (Throwable e) {
		}
		// Money stays a string; below, only whether it is empty is checked.
		String money = pageParams.getParam("money");
		String title = pageParams.getParam("title");
		int payMethodCode = 0;

		try {
			// Only a bad code is logged; the other parse failures pass silently.
			payMethodCode = Integer.valueOf(pageParams.getParam("code"));
		} catch (Throwable e) {
			LogUtil.logException(e);
		}
		String shopItemId = pageParams.getParam("shopItemId");
		if (StringUtil.isEmpty(shopItemId)) {
			shopItemId = pageParams.getParam("shopitemid");
		}
		long couponId = 0;
		try {
			// Parsed as a long here, while the builder carries couponId as a string.
			couponId = Long.valueOf(pageParams.getParam(KEY_COUPON_ID));
		} catch (Throwable e) {
		}
		String bookId = "";
		String paySource="";
		// paySource ends up "" when the parameter is absent or empty, never null.
		boolean isnull= TextUtils.isEmpty(pageParams.getParam(KEY_PAY_SOURCE));
		if(isnull){
			paySource ="";
		}else{
			paySource =pageParams.getParam(KEY_PAY_SOURCE);
		}
		// Only pickchannel "1", in any case, sets afterPickUp, and the channel lookup then
		// receives false as its second argument.
		boolean afterPickUp = "1".equalsIgnoreCase(pageParams.getParam(RequestPayNdAction.KEY_PICK_CHANNEL));
		if (TextUtils.isEmpty(title)) {
			title = activity.getString(R.string.charge_coin);
		}

		// Resolved before the session check; a null method sends a logged-in user to the general
		// recharge screen.
		PayConfig.PayMethodInfo method = PayManager.getChannel(payMethodCode, !afterPickUp);
		UserSession user = SessionManager.getSession();
		if (user != null && user.getUserId() > 0) {
			String userName = user.getUserName();

			PayOrderManager.getInstance().payInfo.userName = userName;
			PayOrderManager.getInstance().payInfo.token = user.getToken();
			PayOrderManager.getInstance().payInfo.sessionId = user.getSessionId();

			PayOrderManager.getInstance().payInfo.uid = user.getUid();
			PayOrderManager.getInstance().payInfo.userId = user.getUserId();

			// The pay screen opens only with a channel and either money or an item id; e.g. no
			// matching channel for the code, or both money and itemid empty, falls through to the
			// recharge screen.
			if (method != null && (!StringUtil.isEmpty(money) || !StringUtil.isEmpty(itemId))) {
				Bundle params = new Bundle();
				// Upgrade and pay source values travel in the extra bundle, the rest as direct
				// arguments.
				params.putString(KEY_OLD_ITEM_ID, oldItemId);
				params.putString(KEY_OLD_TOKEN, oldToken);
				params.putInt(KEY_UPGRADE_MODE, upgradeMode);
				params.putString(KEY_PAY_SOURCE,paySource);
				PayActivity.startPayForResult(activity, REQUEST_CODE_PAY, method.minVersion, money, shopItemId, couponId, id, itemId, title, params);

			} else {
				// The activity is registered as success listener only if it implements the
				// interface; otherwise none is set here.
				if (activity instanceof PayManager.PaySuccessListener)
					PayManager.setSuccessListener((PayManager.PaySuccessListener) activity);

				try {
					// The bookid parameter is forwarded to the recharge screen.
					bookId = pageParams.getParam("bookid");
				} catch (Throwable e) {
				}
				RechargeNavigator.showRechargeFrom(getActivity(), false, bookId);
			}
		} else {

			Intent intent = new Intent(activity, UserLoginActivity.class);
			activity.startActivityForResult(intent, 10);

			// -1 marks that the action did not proceed; both logged-in branches return 0.
			return -1;
		}
		return 0;
	}

	/**
	 * Delegates with a null view, which onDispatchWithView does not use.
	 */
	@Override
	protected int onDispatchWithoutView(NdActionUrl pageParams, NdActionHandler handler, boolean accessible) {

		return onDispatchWithView(null, pageParams, handler);
	}

}
