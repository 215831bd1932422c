/*
 * Base activity for one payment channel. Static helpers look up the activity class registered for
 * a channel type and launch it with order parameters as Intent extras; onCreate reads these back
 * from the Intent, or from saved state after recreation. submitOrder merges these fields with
 * PayOrderManager's current order info into a PayRequest and posts it through payController. A
 * successful reply either finishes with RESULT_OK or passes a PayResponse to handleRedirectResult,
 * which opens WebViewActivity or calls the subclass's onRedirectResult. The web view's result
 * returns through onActivityResult under REQUEST_CODE.
 */
package com.ralmetix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.tormelin.analytics.Analytics;
import com.tormelin.changdulib.RemoteConfig;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.ralmetix.PayController;
import com.ralmetix.android.lib.R;
import com.ralmetix.protocol.base.ProtocolConstants;
import com.ralmetix.protocol.pay.PayRequest;
import com.ralmetix.protocol.response.OrderResponse;
import com.ralmetix.protocol.response.PayResponse;
import com.ralmetix.util.AppConfigHolder;
import com.ralmetix.util.DeviceInfo;
import com.ralmetix.util.PayConfig;
import com.ralmetix.util.PayUtils;

/**
 * 支付界面基类：提交订单并处理返回结果
 */
public abstract class PayActivity extends BaseActivity {
	public static final String TAG = "PayActivity";
	public static final String KEY_SHOP_ITEM = "KEY_SHOP_ITEM";
	public static final String KEY_PAY_SOURCE = "paysource";
	public static final String KEY_ITEM_ID = "KEY_ITEM_ID";
	public static final String KEY_COUPON = "KEY_COUPON";
	public static final String KEY_MONEY = "KEY_MONEY";
	public static final String KEY_ID = "KEY_ID";
	public static final String KEY_CODE = "KEY_CODE";
	public static final String KEY_OLD_ITEM_ID = "olditemid";
	public static final String KEY_OLD_TOKEN = "oldtoken";
	public static final String KEY_UPGRADE_MODE = "upgradeMode";
	/**
	 * onActivityResult reacts only to this code, which handleRedirectResult uses to start
	 * WebViewActivity.
	 */
	public static final int REQUEST_CODE = 1000;

	/**
	 * Being private, the merchandise name reaches the activity only through createPayIntent or
	 * saved state.
	 */
	private static final String KEY_MERCHANDISE_NAME = "KEY_MERCHANDISENAMEE";
	private static final String KEY_EXTRO = "KEY_EXTRO";
	/**
	 * getPaySource keeps a pay source only when it starts with this prefix, compared
	 * case-insensitively.
	 */
	private static final String PAY_SOURCE_PREFIX = "Ps_";

	protected long coupon;
	protected String shopItemId;
	protected String money;
	protected String itemId;

	protected int id;
	public String merchandiseName;
	protected String oldItemId;
	protected String oldToken;
	protected int upgradeMode;
	protected String productId;
	private String paySource;

	/**
	 * Set when a redirect result goes to onRedirectResult; from then on the next touch finishes
	 * the screen.
	 */
	private boolean quitAfterTouch = false;

	public static boolean startPay(Activity activity, int requestCode, int typeId,
			String priceAmount, final String shopItemId, long couponAmount,
			int id, String itemId, String customData) {

		// Same as startPayForResult with no extra bundle.
		return startPayForResult(activity, requestCode, typeId,
				priceAmount, shopItemId, couponAmount,
				id, itemId, customData, null);
	}

	/**
	 * 开启支付界面
	 * @param activity
	 * @param requestCode
	 *            操作的请求码
	 * @param priceAmount
	 *            充值金额
	 * @param shopItemId
	 * @param couponAmount
	 *            礼券金额
	 * @param id
	 * @param itemId
	 * @param customData
	 *            商品名
	 */
	public static boolean startPayForResult(Activity activity, int requestCode, int typeId,
											String priceAmount, final String shopItemId, long couponAmount,
											int id, String itemId, String customData, Bundle extras) {

		// For an unsupported type, a toast appears only for types 14 and 18; any other type fails
		// silently.
		boolean canInstall = PayAgentRegistry.isDeviceSupported(activity, typeId);
		if(!canInstall) {
			if(typeId == 14) {// 微信
				ToastUtil.showToast(R.string.ipay_mobile_wxnotinstall);
			} else if(typeId == 18) {// QQ
				ToastUtil.showToast(R.string.ipay_qq_no_install);
			}
		}

		// Returns true without launching anything. False comes only from createPayIntent finding
		// no registered class.
		if (!canInstall) {
			return true;
		}
		Intent intent = createPayIntent(activity, typeId, priceAmount, shopItemId,
				couponAmount, id, itemId, customData, extras);
		if(intent != null){
			activity.startActivityForResult(intent, requestCode);
			return true;
		}
		return false;
	}

	public static boolean hasPayActivity(Context context, int typeId) {
		Class<? extends PayActivity> cls = PayAgentRegistry.findPayActivity(context, typeId);
		if (cls == null) return false;
		return true;
	}

	/**
	 * The caller's bundle is merged after the standard keys, so it can override them. The
	 * merchandise name is put last and always wins. Returns null when typeId has no class.
	 */
	private static Intent createPayIntent(Context context, int typeId, String priceAmount, String shopItemId, long couponAmount, int id, String itemId, String merchandiseName, Bundle extras) {
		final Class<? extends PayActivity> cls = PayAgentRegistry.findPayActivity(context, typeId);
		if(cls != null){
			Intent intent = new Intent(context, cls);
			intent.putExtra(PayActivity.KEY_COUPON, couponAmount);
			intent.putExtra(PayActivity.KEY_MONEY, priceAmount);
			intent.putExtra(PayActivity.KEY_SHOP_ITEM, shopItemId);
			intent.putExtra(PayActivity.KEY_ITEM_ID, itemId);
			intent.putExtra(PayActivity.KEY_ID, id);
			if (extras != null) {
				intent.putExtras(extras);
			}
			intent.putExtra(KEY_MERCHANDISE_NAME, merchandiseName);
			return intent;
		}
		return null;
	}

	/**
	 * The default accepts every channel; subclasses may override it.
	 */
	public boolean supportsChannel(Context context, PayConfig.PayMethodInfo payInfo){
		return true;
	}

	/**
	 * Runs the order request; created in onCreate and shut down in finish and onDestroy.
	 */
	PayController payController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payController = new PayController();

		// A fresh launch reads Intent extras. After recreation, the same keys are read from the
		// bundle that onSaveInstanceState wrote, so both paths must use the same key set. Numbers
		// default to 0.
		if (savedInstanceState == null) {
			coupon = getIntent().getLongExtra(KEY_COUPON, 0);
			shopItemId = getIntent().getStringExtra(KEY_SHOP_ITEM);
			money = getIntent().getStringExtra(KEY_MONEY);
			id = getIntent().getIntExtra(KEY_ID, 0);
			itemId = getIntent().getStringExtra(KEY_ITEM_ID);

			oldItemId = getIntent().getStringExtra(KEY_OLD_ITEM_ID);
			oldToken = getIntent().getStringExtra(KEY_OLD_TOKEN);
			upgradeMode = getIntent().getIntExtra(KEY_UPGRADE_MODE, 0);

			merchandiseName = getIntent().getStringExtra(KEY_MERCHANDISE_NAME);

			paySource = getIntent().getStringExtra(KEY_PAY_SOURCE);

		} else {
			coupon = savedInstanceState.getLong(KEY_COUPON, 0);
			shopItemId = savedInstanceState.getString(KEY_SHOP_ITEM);
			money = savedInstanceState.getString(KEY_MONEY);
			id = savedInstanceState.getInt(KEY_ID, 0);
			itemId = savedInstanceState.getString(KEY_ITEM_ID);

			oldItemId = savedInstanceState.getString(KEY_OLD_ITEM_ID);
			oldToken = savedInstanceState.getString(KEY_OLD_TOKEN);
			upgradeMode = savedInstanceState.getInt(KEY_UPGRADE_MODE, 0);

			merchandiseName = savedInstanceState.getString(KEY_MERCHANDISE_NAME);
			paySource = savedInstanceState.getString(KEY_PAY_SOURCE);
		}

		if (RemoteConfig.getInstance().isDebug()) {
			new StringBuilder().append("mItemId：").append(itemId);
			new StringBuilder().append("shopItemId：").append(shopItemId);
			new StringBuilder().append("mPayMoney：").append(money);
		}

		// "0" and "null" mean no shop item; the resulting empty value makes buildPayRequest fall
		// back to the order info's shopItemId.
		if ("0".equals(shopItemId) || "null".equals(shopItemId)) {
			shopItemId = "";
		}
		// The waiting message stays until onPulled or onDestroy hides it.
		showLoading();
	}

	@Override
	public void finish() {
		// Runs on every exit path, including the finish calls inside the order listener.
		if (payController != null) {
			payController.finish();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		try {
			// Failures while hiding the dialog are swallowed, so payController.destroy and
			// super.onDestroy still run.
			hideWaitingMsg();
		} catch (Throwable e) {

		}

		if (payController != null) {
			payController.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes each field that onCreate restores, under the same keys.
		outState.putLong(KEY_COUPON, coupon);
		outState.putString(KEY_SHOP_ITEM, shopItemId);
		outState.putString(KEY_MONEY, money);
		outState.putString(KEY_ITEM_ID, itemId);
		outState.putInt(KEY_ID, id);

		outState.putString(KEY_MERCHANDISE_NAME, merchandiseName);
		outState.putLong(KEY_COUPON, coupon);

		outState.putString(KEY_OLD_ITEM_ID, oldItemId);
		outState.putString(KEY_OLD_TOKEN, oldToken);
		outState.putInt(KEY_UPGRADE_MODE, upgradeMode);

		outState.putString(KEY_PAY_SOURCE, paySource);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consumes the touch so no view receives the event that closes the screen.
		if (quitAfterTouch) {
			finish();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	protected String getPayTitle() {
		return getResources().getString(R.string.ipay_recharge_title);
	}

	/**
	 * 设置支付界面返回参数
	 */
	protected void setResultWithData() {
		// coupon and id go out as strings, so receivers must read them with getStringExtra.
		// KEY_CODE carries the subclass channel type, and the result code is 772.
		Intent data = new Intent();
		data.putExtra(KEY_COUPON, String.valueOf(coupon));
		data.putExtra(KEY_MONEY, money);
		data.putExtra(KEY_SHOP_ITEM, shopItemId);
		data.putExtra(KEY_ITEM_ID, itemId);
		data.putExtra(KEY_ID, String.valueOf(id));
		data.putExtra(KEY_CODE, getChannelType());
		setResult(772, data);
	}

	public void showLoading() {
		showWaitingMsg(R.string.hint_loading);
	}

	/**
	 * Called instead of opening a web view; empty by default.
	 */
	protected void onRedirectResult(PayResponse orderResponse) {
	}

	/**
	 * Returning false sends every redirect to onRedirectResult unless a subclass opts in.
	 */
	protected boolean shouldOpenWebView() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the web view closes this screen. Only RESULT_OK reports success to
		// PayManager and to the caller.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				PayManager.notifyPaySuccess();
				setResult(RESULT_OK);
			}
			finish();
		}
	}

	/**
	 * 首先获取充值渠道和信息，否则关闭界面
	 */
	protected void submitOrder() {
		final int actualCharge = getChannelType();
		final PayConfig.ProductInfo channelInfo = findChannel(actualCharge);
		// With no product info for the subclass channel type, nothing is requested and the screen
		// closes.
		if (channelInfo == null) {
			ToastUtil.showMessage("channel not exit");
			finish();
			return;
		}
		PayRequest request = buildPayRequest(channelInfo.channelType, channelInfo.currencyId, productId, money, DeviceInfo.getDeviceId(), coupon, shopItemId, merchandiseName, id, itemId);
		final byte[] body = request.toBytes();
		final String url = NetWriter.addBaseParatoUrl(ProtocolConstants.PAY_API_URL);
		payController.loadAsyncFromBytes(
				RefreshType.ACT,
				120006,
				url,
				OrderResponse.class,
				null,
				null,
				new DataListener<OrderResponse>() {
					@Override
					public void onException(int id, int code, LoadOptions lo,
											Throwable e) {
						//调用分析接口
						Analytics.reportError(url,code, Log.getStackTraceString(e),String.valueOf(body),"");
						ToastUtil.showText("errorCode:" + code);
						finish();
					}

					@Override
					public void onPulled(int id, OrderResponse response,
										 LoadOptions lo) {
						// Hidden before any branch, including the null reply.
						hideWaitingMsg();
						//response可能为null
						if (response == null) {
							finish();
							ToastUtil.showToast(R.string.error_title);
							return;
						}

						// A successful PayResponse goes to handleRedirectResult. Any other
						// successful reply ends payment here, showing the server message or a
						// fixed success text when the message is empty.
						if (response.success) {
							if (response instanceof PayResponse) {
								handleRedirectResult((PayResponse) response);
							} else {
								if(TextUtils.isEmpty(response.message)){
									ToastUtil.showToast(R.string.ipay_pay_success);
								} else {
									ToastUtil.showText(response.message);
								}
                                PayManager.notifyPaySuccess();
								setResult(RESULT_OK);
								finish();
                            }
						} else {
							ToastUtil.showText(response.message);
							// In this branch success is false, so the reported code is always 0.
							Analytics.reportError(url, response.success ? 1 : 0, response.message,
									String.valueOf(body), "createOrder");
							finish();
						}
					}

					@Override
					public void onError(int id, int code, LoadOptions lo) {
						// The error goes to DataListenerHelper.ignoreError; this listener neither
						// finishes nor hides the waiting message here.
						DataListenerHelper.ignoreError(this, id, code, lo);
					}

				}, body);

		//分析代码----------------------------------------------------
		String payChannelId = "";
		// Channel use is recorded whenever the request is issued, whatever the listener later
		// receives. A channel type of -1 skips the lookup; otherwise the channel id is counted and
		// stored as "lastpayid".
		if (actualCharge != -1) {
			// 根据渠道类型获取渠道id
			payChannelId = AppConfigHolder.getInstance().getChannelPayInfo(actualCharge).channelId;
		}
		if (!TextUtils.isEmpty(payChannelId)) {
			PayUtils.recordChannelUse(payChannelId, 1);
			PayUtils.saveString("lastpayid", payChannelId);
		}
	}

	/**
	 * Non-empty values held by this activity win over the shared order info for merchandise name,
	 * shop item, product and item id; for example, an empty itemId falls back to request.itemId.
	 * Pay source works the other way round: the order info's value wins, and getPaySource is used
	 * only when that value is empty. Amount, app id, open id and merchandise id always come from
	 * the order info.
	 */
	private PayRequest buildPayRequest(int channelType, int currencyId, String productId, String money, String deviceId, long coupon, String shopItemId, String merchandiseName, int id, String itemId) {
		PayOrderInfo request = PayOrderManager.getInstance().getOrderInfo();
		PayRequest protocol = new PayRequest();
		PayRequest.PayRequestBody body = (PayRequest.PayRequestBody) protocol.body;
		body.currencyId = currencyId;
		body.channelType = channelType;
		body.merchandiseId = request.merchandiseId;
		body.merchandiseName = TextUtils.isEmpty(merchandiseName) ? request.merchandiseName : merchandiseName;//充值商品名
		body.orderAmount = request.orderAmount;
		body.deviceId = deviceId;
		body.payMoney = money;
		body.appId = request.appId;
		body.openId = request.openId;
		body.shopItemId = TextUtils.isEmpty(shopItemId) ? request.shopItemId : shopItemId;
		body.productId = TextUtils.isEmpty(productId) ? request.productId : productId;
		body.itemId = TextUtils.isEmpty(itemId) ? request.itemId : itemId;
		body.paySource = TextUtils.isEmpty(request.paySource) ? getPaySource() : request.paySource;
		body.coupon = String.valueOf(coupon);
		body.id = id;
		return protocol;
	}

	/**
	 * "ps_home" is kept as is, while "home" or an empty source becomes "".
	 */
	private String getPaySource() {
		if (TextUtils.isEmpty(paySource)) return "";

		if (paySource.toLowerCase().startsWith(PAY_SOURCE_PREFIX.toLowerCase())) {
			return paySource;
		}

		return "";
	}

	/**
	 * Used to find the channel, record the paid money, and fill KEY_CODE.
	 */
	protected abstract int getChannelType();

    private void handleRedirectResult(PayResponse orderResponse) {
		// 成功请求订单接口
		if (!TextUtils.isEmpty(money)) {
			// money must be numeric here; parseDouble throws on anything else.
			PayUtils.recordPayMoney(this, getChannelType(), Double.parseDouble(money));
		}

		// The web view opens only when the subclass returns true from shouldOpenWebView and payUrl
		// is not null or "".
		if(!TextUtils.isEmpty(orderResponse.payUrl) && shouldOpenWebView()){
			Intent intent = new Intent(this, WebViewActivity.class);

			if(this.getChannelType() > 0){
				intent.putExtra("title", getPayTitle());
			}else{
				intent.putExtra("title", getPayTitle());
			}

			intent.putExtra("url", orderResponse.payUrl);
			// The inherited flag is passed along so the web view can hand it to its own result
			// screens.
			intent.putExtra("needQuitOrNot", needQuitOrNot);
			intent.putExtra("hideWaitCursor", true);
			startActivityForResult(intent, REQUEST_CODE);
		}else{
			// The subclass takes over, and the next touch closes this screen.
			quitAfterTouch = true;
			onRedirectResult(orderResponse);
		}
    }

	/**
	 * Subclasses may override this lookup; -1 is passed as the second argument.
	 */
	protected PayConfig.ProductInfo findChannel(int typeId) {
		PayConfig.ProductInfo channelInfo = AppConfigHolder.getInstance().getChannelInfo(typeId, -1);
		return channelInfo;
	}
}
