/*
 * Connects the shared advertising interface to the IFLY SDK, handling only the SPLASH and NATIVE
 * formats of the IFLY platform. Call init first, because it builds the splash and native providers
 * that configAdvertise and requestAd use. Both providers are given the app key read from the app's
 * manifest meta-data. Requests for any other platform return false or do nothing.
 */
package com.tormelin.iflyadvertise.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseApiAdapter;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.advertise.AdvertiseSplashListener;
import com.tormelin.advertise.LegacyAdvertiseListener;
import com.tormelin.AppMetaDataUtil;
import com.iflytek.voiceads.config.SDKLogger;
import com.iflytek.voiceads.dex.DexLoader;

public class IFlyApiImpl extends AdvertiseApiAdapter {
	private SplashAdProvider splashImpl;
	private NativeAdProvider nativeImpl;

	@Override
	public boolean isSupport(AdPlatform bannerPlatform, AdFormat bannerAdType) {
		if (bannerPlatform != AdPlatform.IFLY) {
			return false;
		}
		// Any format other than SPLASH or NATIVE reports unsupported, even on the IFLY platform.
		switch (bannerAdType) {
			case SPLASH:
			case NATIVE:
				return true;
			default:
				return false;
		}
	}
	@Override
	public void init(Context context, String appKey, String channelId) {
		super.init(context, appKey, channelId);
		SDKLogger.setDebug(false);
		// The SDK module is initialised here, before either provider can create an IFLYNativeAd.
		DexLoader.initIFLYADModule(context);
		// The key is read from the app's meta-data with surrounding whitespace trimmed, and both
		// providers report it in their callbacks.
		String flyAppKey = AppMetaDataUtil.getMetaDataTrimmed(context, "IFLYTEK_APPKEY_AD");
		splashImpl = new SplashAdProvider(flyAppKey);
		nativeImpl = new NativeAdProvider(context,flyAppKey);
	}

	@Override
	public <T extends AdvertiseListener> boolean configAdvertise(ViewGroup viewGroup, AdPlatform bannerPlatform, AdFormat bannerAdType, String positionId, Object object, T listener) {
		if (bannerPlatform != AdPlatform.IFLY) {
			return false;
		}
		switch (bannerAdType) {
			case SPLASH:
				// For SPLASH the listener must be an AdvertiseSplashListener, otherwise this cast
				// throws ClassCastException.
				return splashImpl.showSplash(viewGroup,positionId,object,(AdvertiseSplashListener)listener);
			case NATIVE:
				return nativeImpl.showAd(viewGroup,positionId,object,listener);
		}
		// This is reached by any format with no case above.
		return false;
	}

	@Override
	public void fetchSplashAD(Activity activity, ViewGroup container, View skipContainer, String positionId, LegacyAdvertiseListener adListener, AdPlatform platform) {
		super.fetchSplashAD(activity, container, skipContainer, positionId, adListener, platform);
	}



	@Override
	public void requestAd(AdPlatform bannerPlatform, AdFormat bannerAdType, String positionId, AdvertiseListener listener) {
		if (bannerPlatform != AdPlatform.IFLY) {
			return;
		}
		switch (bannerAdType) {
			case NATIVE:
				// Only NATIVE is forwarded; any other format is ignored without calling back the
				// listener.
				nativeImpl.requestAd( positionId, listener);
				break;
		}
	}
}
