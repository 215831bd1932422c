/*
 * Handles launch-time links and, on a first install, deferred attribution links from the analytics
 * SDK. It races them against a 10-second timer that falls back to a server default link (request
 * 1202). The static flag linkHandled is shared by every path, so whichever opens a link first
 * stops the later ones. handleLaunch starts everything: it registers the app-link callback, then,
 * only when the stored install flag is unset, records installTime, starts the timer and asks for
 * the deferred link. Adjust payloads yield a book id locally, while Google payloads are sent to
 * request 1029, which returns the book id.
 */
package com.tormelin.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.analytics.AnalyticsEvent;
import com.tormelin.analytics.AnalyticsListener;
import com.tormelin.analytics.AnalyticsSdk;
import com.tormelin.analytics.AttributionInfo;
import com.tormelin.changdulib.RemoteConfig;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.StorageManager2;
import com.tormelin.syncdata.SyncDataUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkHandler {
	
	private static final String TAG = "DynamicLinkHandler";
	public static final String PREFS_NAME = "deeplink";
	public static final long DELAY_MS = 10000;
	/**
	 * Storage key that records whether the first-install deferred-link path has already run.
	 */
	public static final String KEY_HANDLE_INSTALL_LINK = "HANDLE_INSTALL_LINK";

	/**
	 * Set by loadDefaultLink and never cleared here, so the default link is requested at most once
	 * per process.
	 */
	private static boolean defaultLinkRequested;
	
	/**
	 * Set by whichever path opens a link first. The timer, the default-link response and the
	 * deferred-link callbacks all check it.
	 */
	private static boolean linkHandled; //深度链接是否已处理

	private static boolean delayElapsed;//延迟等待是否已结束

	private static boolean installLinkPending; //首装深度链接是否已处理过

	/**
	 * Start time in milliseconds of the first-install path. It is used to report how long
	 * attribution took.
	 */
	public static long installTime; //归因广告加载开始时间

	/**
	 * Sent as attribution_module with the default-link request when non-empty.
	 */
	public static String attributionModule;

	/**
	 * url must be non-null. Links starting with "ndaction:(" get the JSON {"from": trackPosition}
	 * through AnalyticsEvent.appendParams, and any other URL gets a TrackPosition parameter
	 * through NetWriter.
	 */
	public static String withTrackPosition(final String url, final String trackPosition) {
		String result;
		if (url.startsWith("ndaction:(")) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("from", trackPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = AnalyticsEvent.appendParams(url, jsonObject.toString());
		} else {
			StringBuffer sb = new StringBuffer(url);
			NetWriter.append(sb, "TrackPosition", trackPosition);
			result = sb.toString();
		}

		return result;
	}

	/**
	 * Returns "" when the payload is not valid JSON or has no attribution_module key.
	 */
	private static String getAttributionModule(String payload){
		String module = "";
		try{
			JSONObject jsonObject = new JSONObject(payload);
			module=jsonObject.optString("attribution_module");
		}catch (Throwable r){
			r.printStackTrace();
		}
		return module;
	}

	/**
	 * 从 adjust payload 中提取AdGroup ，前面带有$
	 * @param payload
	 * @return
	 */
	private static String extractAdGroupName(String payload) {
		// Falls back to the campaign field when adgroup has no $ token. For example, adgroup "x"
		// and campaign "c@$4521" yield "4521". Any parse failure yields "".
		String adgroup = "";
		try {
			JSONObject jsonObject = new JSONObject(payload);
			adgroup = parseDollarToken(jsonObject.optString("adgroup"));
			if(StringUtil.isEmpty(adgroup))
				adgroup = parseDollarToken(jsonObject.optString("campaign"));
		}catch (Throwable r){
			r.printStackTrace();
		}
		return adgroup;
	}

	/**
	 * 从 adjust payload 中提取creative ，前面带有$
	 * @param payload
	 * @return
	 */
	private static String extractCreativeName(String payload) {
		// Follows the same rule as extractAdGroupName, but uses the creative field before
		// campaign.
		String creative = "";
		try{
			JSONObject jsonObject = new JSONObject(payload);
			creative = parseDollarToken(jsonObject.optString("creative"));
			if(StringUtil.isEmpty(creative))
				creative = parseDollarToken(jsonObject.optString("campaign"));
		}catch (Throwable r){
			r.printStackTrace();
		}
		return creative;
	}

	/**
	 * 按@分隔，取第一个以$开头的片段，去掉$后返回
	 * @param source
	 * @return
	 */
	private static String parseDollarToken(String source) {
		// Every "$" in the chosen token is removed, not just the leading one. For example, "foo@$
		// 4521 @$9" gives "4521", and "$12$3" gives "123". It returns "" when the source is empty
		// or has no token.
		String $Token = "";
		try{
			if ( !TextUtils.isEmpty(source) ) {
				String[] tokens = source.split("@");
				if ( tokens != null && tokens.length > 0 ) {
					for (String token : tokens) {
						token = token.trim();
						if ( !TextUtils.isEmpty(token) && token.startsWith("$") ) {
							$Token = token.replace("$","");
							$Token = $Token.trim();
							break;
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return $Token;
	}

	private static void scheduleDefaultLink(final Activity activity) {
		// After DELAY_MS (10 s), the default link is loaded unless some path has already handled a
		// link.
		ApplicationInit.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				delayElapsed = true;
				if (linkHandled)
					return;

				if(RemoteConfig.getInstance().isDebug()){
					LogUtil.logDebug("fb超時嘗試請求ap");
				}

				//超过10秒
				loadDefaultLink(activity);
			}
		}, DELAY_MS);
	}

	public static boolean isLinkHandled() {
		return linkHandled;
	}

	/**
	 * For example, FACEBOOK gives "deep_link_FACEBOOK", and an unknown value such as 42 gives
	 * "deep_link_42".
	 */
	public static String getDeepLinkKey(int networkType) {
		return "deep_link_" + getNetworkName(networkType);
	}

	/**
	 * Compares the value against AdPlatform ordinals, so it must be an ordinal, not an id of some
	 * other kind.
	 */
	public static String getNetworkName(int networkType){
		if (networkType == AdPlatform.ADMOB.ordinal()) {
			return "ADMOB";
		} else if (networkType == AdPlatform.FACEBOOK.ordinal()) {
			return "FACEBOOK";
		} else if (networkType == AdPlatform.HUAWEI.ordinal()) {
			return "HUAWEI";
		} else if (networkType == AdPlatform.KOCHAVA.ordinal()) {
			return "KOCHAVA";
		} else if (networkType == AdPlatform.ADJUST.ordinal()) {
			return "ADJUST";
		}else if(networkType == AdPlatform.APPSFLYER.ordinal()){
			return "APPSFLYER";
		} else {
			return String.valueOf(networkType);
		}
	}
	public static void handleLaunch(final Activity activity) {
		// 来自广告的深度链接
		AnalyticsSdk.getInstance().handleAppLink(activity, new AnalyticsListener() {
			@Override
			public void onAttribution(AttributionInfo attr) {
				if(attr == null)
					return;

				deliverLinkWhenReady(attr, activity);
			}
		});

		// When the key was never stored, retryCount > 1 makes the default true, which treats the
		// first-install path as already done.
		installLinkPending = StorageManager2.getInstance().getBoolean(KEY_HANDLE_INSTALL_LINK, (ApplicationInit.retryCount > 1));
		if (!installLinkPending) {
			// The flag is stored before any result arrives, so a launch after this one skips the
			// deferred path even if this one never completes.
			StorageManager2.getInstance().putBoolean(KEY_HANDLE_INSTALL_LINK, true);
			delayElapsed = false;
			installTime = System.currentTimeMillis();
			if(RemoteConfig.getInstance().isDebug()){
				LogUtil.logDebug("首裝深度鏈接請求開始");
			}
			scheduleDefaultLink(activity);
			// 延迟deeplinks和第一次安裝
			AnalyticsSdk.getInstance().fetchDeferredLink(new AnalyticsListener() {
				@Override
				public void onAttribution(final AttributionInfo attr) {
					if(attr == null)
						return;

					//adjust handler
					if(attr.networkType== AdPlatform.ADJUST.ordinal()){
						boolean isTraceSuccess=false;
						// The "book id" is the dollar token from adgroup or campaign. An empty
						// result opens nothing, but it is still reported.
						String bookId=extractAdGroupName(attr.payload);
						//非默认广告连接时，成功加载书籍
						if(!linkHandled&&!StringUtil.isEmpty(bookId)) {
							linkHandled = true;
							AppLinkHandler.openBook(activity,bookId,true,getDeepLinkKey(attr.networkType));
							isTraceSuccess=true;
						}
						// Integer division by 10 happens before the float division by 100, which
						// gives seconds truncated to hundredths. For example, 12345 ms gives 1234
						// and then 12.34.
						float ms=(System.currentTimeMillis()- installTime)/10/100f;
						AppLinkHandler.reportAttribution(bookId, attr.payload, attr.networkType,false,1, ms, isTraceSuccess,null);
					}

					//google handle
					if(attr.networkType== AdPlatform.GOOGLE.ordinal()){
						NetWriter netWriter=new NetWriter();
						netWriter.append("sdk",11);

						byte[] _param= null;
						try {
							// The payload is URL-encoded and wrapped as sync data "content". It is
							// sent as the request body of request 1029, along with sdk=11.
							_param = SyncDataUtil.encodeSyncData(new SyncDataUtil.ContentParam("content", URLEncoder.encode(attr.payload)));
						} catch (Exception e) {
							e.printStackTrace();
						}

						String url = netWriter.url(1029);

						DataRequestManager dataRequestManager = new DataRequestManager(Looper.getMainLooper());
						dataRequestManager.loadAsyncFromBytes(RefreshType.ACT,1029,url, ProtocolData.Response_1029.class, null, null, new DataListener<ProtocolData.Response_1029>(){
					 
							@Override
							public void onPulled(int type, ProtocolData.Response_1029 response, LoadOptions option) {
								if(response.resultState==BaseNdData.RESULT_SUCCSSED){
									long bookId=response.bookId;
									// Only a positive book id is opened and reported; a zero or
									// negative one is dropped silently.
									if(bookId>0L){
										boolean isTraceSuccess=false;
										//非默认广告连接时，成功加载书籍
										String useBookId=String.valueOf(bookId);
										if(!linkHandled&&!StringUtil.isEmpty(useBookId)) {
											linkHandled = true;
											AppLinkHandler.openBook(activity,useBookId,true,getDeepLinkKey(attr.networkType));
											isTraceSuccess=true;
										}
										float ms=(System.currentTimeMillis()- installTime)/10/100f;
										AppLinkHandler.reportAttribution(useBookId, attr.payload, attr.networkType,false,1, ms, isTraceSuccess,null);
									}
								}
							}

								@Override
								public void onException(int type, int resultId, LoadOptions options, Throwable throwable) {
									DataListenerHelper.dispatchException(this,type,resultId,options,throwable);
								}

								@Override
								public void onError(int type, int resultId, LoadOptions options) {
									// Errors from request 1029 are passed to the helper's ignore
									// path, so a failed lookup leaves the timer fallback in place.
									DataListenerHelper.ignoreError(this, type, resultId, options);
								}
							}, _param);
					}
				}
			});
		}
	}

	private static void dispatchLink(AttributionInfo attr, Activity activity) {
		// The link is tagged with its network key before handling. The report marks success when
		// handleDeepLink returned a non-empty link, and it flags AdMob links separately.
		String link= AppLinkHandler.handleDeepLink(activity,withTrackPosition(attr.url, DeepLinkHandler.getDeepLinkKey(attr.networkType)));
		String payload=attr.url;
		int networkType=attr.networkType;
		AppLinkHandler.reportAttribution(link, payload, networkType, networkType==AdPlatform.ADMOB.ordinal(),1,0f,!StringUtil.isEmpty(link),null);
	}

	private static void deliverLinkWhenReady(final AttributionInfo attr, final Activity activity) {
		// Drops the link when there is no live activity to open it in.
		if (activity == null || activity.isFinishing())
			return;

		// 需在主线程处理
		if (AppUtil.isMainThread() == false) {
			ApplicationInit.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliverLinkWhenReady(attr, activity);
				}
			});
			return;
		}

		boolean linkDelayed = true;
		if (!installLinkPending) {
			if (attr.networkType == AdPlatform.FACEBOOK.ordinal() ||
					attr.networkType == AdPlatform.HUAWEI.ordinal()) {
			} else {
				linkDelayed = false;
			}
		}

		// 链接非空，且未设置忽略fb延迟链接或不是Facebook链接时处理
		if (TextUtils.isEmpty(attr.url) == false && (isFbDeferIgnored() == false || attr.networkType != AdPlatform.FACEBOOK.ordinal())) {
			dispatchLink(attr, activity);// 开始执行跳转
			// Setting this after dispatch stops the timer fallback and any later deferred book
			// opening.
			linkHandled = true;
		}
	}

	private static boolean isFbDeferIgnored() {
		// Returns false when the application context is not yet set.
		Context context = ApplicationInit.appContext;
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
			return preferences.getBoolean("fb_defer_ignore", false);
		}

		return false;
	}

	public static void loadDefaultLink(final Activity activity) {

		if(RemoteConfig.getInstance().isDebug()){
			LogUtil.logDebug("xxxxxxxxxxxxxxxxxxxxxxdloadDefaultDPLink");
		}

		// Returns without a request if a link was already handled, or if the default link was
		// already requested.
		if(linkHandled) {
			return;
		}

		if (defaultLinkRequested) {
			return;
		}
		defaultLinkRequested = true;

		NetWriter netWriter = new NetWriter();

		if(!StringUtil.isEmpty(attributionModule)){
			netWriter.append("attribution_module",attributionModule);
		}

		String url = netWriter.url(1202);

		DataRequestManager dataRequestManager = new DataRequestManager(Looper.getMainLooper());

		dataRequestManager.
				loadAsyncWithCache(RefreshType.ACT, 1202, url, ProtocolData.Response_1202.class,
						null, null, new DataListener<ProtocolData.Response_1202>() {
						@Override
						public void onPulled(int type, ProtocolData.Response_1202 response, LoadOptions loadOptions) {
							// linkHandled is checked again here because another path may have
							// opened a link while the request was in flight.
							if(response.resultState == BaseNdData.RESULT_SUCCSSED && !linkHandled) {
								try{
									String defaultNdaction = response.defaultNdaction;
									defaultNdaction=withTrackPosition(defaultNdaction,"default_link");
									AppLinkHandler.handleDeepLink(activity,defaultNdaction);
								}catch (Throwable e){

								}
								// Set even when handling threw, so no further fallback is tried.
								linkHandled=true;
							}
						}

							@Override
							public void onException(int type, int resultId, LoadOptions options, Throwable throwable) {
								DataListenerHelper.dispatchException(this,type,resultId,options,throwable);
							}

							@Override
							public void onError(int type, int resultId, LoadOptions options) {
								//do nothing
							}
						},true
				);
	}

	/**
	 * Stores true in the "deeplink" preferences; no method here sets it back to false.
	 */
	public static void setFbDeferIgnored() {
		Context context = ApplicationInit.appContext;
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
			preferences.edit().putBoolean("fb_defer_ignore", true).apply();
		}
	}

	/**
	 * Lets other code mark a link as handled, which suppresses the timer fallback and deferred
	 * openings, or clear that mark.
	 */
	public static void setLinkHandled(boolean handled){
		linkHandled = handled;
	}
}
