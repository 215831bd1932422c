/*
 * Parses the advertise page parameter into ad units and asks the ad loader to show them in the
 * activity's content view. The activity itself is the listener when it implements
 * AdvertiseListener. With afterViewObtainType 4 a full listener replaces it: when the ad is
 * skipped, that listener reports the ad details plus all page parameters to the server with
 * operator 5205. On success it then calls a page JavaScript function in the web view, and errors
 * dismiss the waiting dialog and toast the reason. Without an activity or with an empty advertise
 * parameter, nothing is requested.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseBase;
import com.tormelin.advertise.AdvertiseConverter;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseFullListener;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.advertise.AdvertiseLoader;
import com.tormelin.advertise.AdvertiseLoader.AdvertiseUnit;
import com.tormelin.advertise.AdvertiseNotifier;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.frameutil.WaitingDialog;
import com.tormelin.mainutil.tutil.TUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestAdvertiseNdAction extends NdActionBase {
	@Override
	protected int onDispatchWithView(final WebView webView, final NdActionUrl url, NdActionHandler handler) {
		super.onDispatchWithView(webView, url, handler);
		AdvertiseListener listener = null;
		// Without an activity there is no content view or listener, so the action returns 0
		// without requesting anything.
		if (getActivity() != null) {
			String adverstiseAttribute = url.getParam("advertise");
			if (TextUtils.isEmpty(adverstiseAttribute)) {
				return 0;
			}
			// Units are separated by ';', each as "sdkType|adType|gdsId"; e.g. "1|2|abc;3|4|def"
			// gives two units. A unit with fewer than three fields or a non-numeric type throws
			// and is dropped, so the list can end up empty.
			String[] listUnit = adverstiseAttribute.split(";");
			List<AdvertiseUnit> adUnitList = new ArrayList<AdvertiseLoader.AdvertiseUnit>();
			for (String item : listUnit) {
				String[] info = item.split("\\|");
				try {
					int adSdkType = Integer.valueOf(info[0].trim());
					int adType = Integer.valueOf(info[1].trim());
					String gdsId = info[2].trim();
					AdvertiseUnit unit = new AdvertiseUnit();
					unit.adSdkType = AdvertiseConverter.toSdkType(adSdkType);
					unit.adType = AdvertiseConverter.toAdType(adType);
					unit.gdsId = gdsId;
					adUnitList.add(unit);
				} catch (Throwable e) {
				}
			}

			// The activity is the default listener; it is replaced below for afterViewObtainType
			// 4, and listener stays null when the activity does not implement AdvertiseListener.
			if (getActivity() instanceof AdvertiseListener) {
				listener = (AdvertiseListener) getActivity();
			}

			String afterViewObtainType = url.getParam("afterViewObtainType");
			// Case-insensitive and null-safe, since the literal is the receiver.
			if ("4".equalsIgnoreCase(afterViewObtainType)) {
				final WaitingDialog waiting = new WaitingDialog(getActivity());
				waiting.setTimeout(10 * 1000);
				waiting.setMessage(0, R.string.hint_loading);

				listener = new AdvertiseFullListener() {

					@Override
					public void onAdvertiseSkipped(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
						// The same operator code builds the URL and serves as the request's
						// operator type.
						final int gdsOperator = 5205;
						NetWriter writer = new NetWriter();
						// All page parameters are forwarded first, followed by the ad platform and
						// format enum names and the ad app and unit ids.
						writer.append((Map) url.getParamMap());
						writer.append("AdSdkType", adSdkType.name());
						writer.append("AdType", adType.name());
						writer.append("adAppId", adAppId);
						writer.append("adUnitId", adUnitId);
						final String url_ = writer.url(gdsOperator);

						new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, gdsOperator, url_, ProtocolData.BaseResponse.class,
								null, null, new DataListener<ProtocolData.BaseResponse>() {

									@Override
									public void onPulled(int operatorType, ProtocolData.BaseResponse response, LoadOptions options) {
										// A null response does nothing; any non-null response
										// shows its errMsg as a toast, whether or not it
										// succeeded.
										if (response != null) {
											if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
												// The script runs only on success with a non-empty
												// jsfunctionname and a web view; e.g. name onReward
												// with no params builds javascript:onReward('').
												String jsName = url.getParam("jsfunctionname");
												if (!TextUtils.isEmpty(jsName)) {
													String jsParam = url.getParam("jsfunctionparams");
													if (TextUtils.isEmpty(jsParam)) {
														jsParam = "";
													}
													if (webView != null) {
														String urlJs = String.format(jsCallbackFormat, jsName, jsParam);
														webView.loadUrl(urlJs);
														SensorsDataAutoTrackHelper.loadUrl2(webView, urlJs);
													}
												}
											}
											ToastUtil.showToast(response.errMsg);
										}
									}

									// A failed report gives no feedback.
									@Override
									public void onError(int operatorType, int resultId, LoadOptions options) {
									}
								}, true);
					}

					@Override
					public void onConfigured(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
						// Configuration ends the loading phase, so the waiting dialog is dismissed
						// here, and also on error.
						if (waiting != null) {
							waiting.dismiss();
						}
					}

					@Override
					public void onAdvertiseRewarded(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
					}

					@Override
					public void onAdvertiseClicked(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
					}

					@Override
					public void onAdvertiseDisplayed(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
					}

					@Override
					public void onError(AdvertiseError error) {
						if (waiting != null) {
							waiting.dismiss();
						}
						ToastUtil.showToast(ResourceUtil.getString(R.string.fail_to_reward_vedio) + ":" + error.errorMessage);
					}

					@Override
					public void onAdvertiseReady(AdvertiseBase advertiseObj) {
						AdvertiseNotifier.bindAdvertise(this, advertiseObj);
					}
				};
			}

			// Ads are requested only when the global switch is on; parsing and listener setup
			// above happen either way.
			if (TUtil.isAdvertiseEnabled()) {
				ViewGroup groupLayout = (ViewGroup) getActivity().findViewById(android.R.id.content);
				AdvertiseLoader.requestAdvertise(groupLayout, adUnitList, null, 0, listener);
			}
		}

		return 0;
	}

	/**
	 * Script URL format: the function name, then its single parameter inside single quotes.
	 */
	private static String jsCallbackFormat = "javascript:%s('%s')";

	/**
	 * Delegates with a null web view, so the JavaScript callback never runs on this path because
	 * it checks webView first.
	 */
	@Override
	protected int onDispatchWithoutView(NdActionUrl pageParams, NdActionHandler handler, boolean accessible) {
		return onDispatchWithView(null, pageParams, handler);
	}

	@Override
	public String getHandlerName() {
		return "requestadvertise";
	}
}
