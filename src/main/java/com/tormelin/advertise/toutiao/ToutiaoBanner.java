/*
 * Shows a banner ad from the ad SDK inside a container. A banner view loaded earlier for the same
 * caller key is reused while its weak reference still holds it. Otherwise a new banner is
 * requested, and its BannerLoadListener adds the view, caches it under the key and reports the
 * result to the caller's listener. Clicks and displays are forwarded to listeners that implement
 * AdvertiseExtendedListener. Downloads from every banner go to one shared listener that does
 * nothing.
 */
package com.tormelin.advertise.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseExtendedListener;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.advertise.toutiao.config.ToutiaoSdkConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ToutiaoBanner {
	private static final String LOG_TAG = "ToutiaoBannerImpl";

	/**
	 * Obtained from the SDK config in the constructor and used to create a fresh loader for each
	 * request.
	 */
	TTAdManager adManager;
	/**
	 * One instance is shared by all banners, and its callbacks are empty, so download progress is
	 * never shown.
	 */
	TTAppDownloadListener downloadListener;

	private final int loadLimit = 5;

	/**
	 * Keys are the boxed hashCode of the caller's key, so callers must pass an equal-hash key to
	 * get a hit. Values are weak, so a banner view nothing else holds can be collected; a cleared
	 * reference makes showBanner load a new banner.
	 */
	Map<Object, WeakReference<View>> viewCache;

	public ToutiaoBanner(Context context) {
		viewCache = new HashMap<Object, WeakReference<View>>();

		this.adManager = ToutiaoSdkConfig.getAdManager(context);

		this.adManager.requestPermissionIfNecessary(context);

		downloadListener = new TTAppDownloadListener() {
			@Override
			public void onIdle() {

			}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName) {

			}

			@Override
			public void onInstalled(String fileName, String appName) {

			}
		};
	}

	private void bindDownloadListener(Context activity, TTBannerAd  ad) {
		ad.setDownloadListener(downloadListener);
	}

	/**
	 * The container is always cleared first. The method returns true on both paths, and the load
	 * result reaches the caller only through requestListener.
	 */
	public boolean showBanner(ViewGroup container, String codeId, Object context, AdvertiseListener requestListener) {
		container.removeAllViews();

		View cache = null;

		// The lookup runs only for a non-null key; a null key always falls through to a new load.
		if (context != null && this.viewCache.get(context.hashCode()) != null) {
			cache = this.viewCache.get(context.hashCode()).get();
		}

		if (cache != null) {
			// The tag is the TTBannerAd stored in onBannerAdLoad, and this cast depends on it.
			TTBannerAd tag = (TTBannerAd)cache.getTag();

			bindDownloadListener(container.getContext(), tag);
			tag.setDownloadListener(downloadListener);

			// An Android view can have only one parent, and addView throws if the view is still
			// attached elsewhere, so it is first removed from its old parent.
			ViewParent cacheParent = cache.getParent();
			if (cacheParent != container) {
				if (cacheParent != null && cacheParent instanceof ViewGroup) {
					ViewGroup vg = (ViewGroup) cacheParent;
					vg.removeView(cache);
				}

				container.addView(cache);
			}

			return true;
		} else {
			// A new loader is created with the container's context, and 600x257 is requested as
			// the accepted image size.
			TTAdNative adLoader = this.adManager.createAdNative(container.getContext());
			AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(600, 257).build();

			adLoader.loadBannerAd(adSlot, new BannerLoadListener(this, requestListener, codeId, context, container));
		}

		return true;
	}

	public void preload(String codeId, AdvertiseListener requestListener) {
	}

	/**
	 * Holds the request details so that the asynchronous callbacks can report errors and place the
	 * view in the container given at request time.
	 */
	class BannerLoadListener implements TTAdNative.BannerAdListener {
		final AdvertiseListener adListener;
		final String codeId;
		final Object key;
		final ViewGroup container;
		final ToutiaoBanner banner;

		BannerLoadListener(ToutiaoBanner banner, AdvertiseListener adListener, String codeId, Object key, ViewGroup container) {
			this.banner = banner;
			this.adListener = adListener;
			this.codeId = codeId;
			this.key = key;
			this.container = container;
		}

		@Override
		public void onError(int code, String message) {
			if (adListener != null) {
				AdvertiseError newError = new AdvertiseError(AdPlatform.TOUTIAO,
						AdFormat.BANNER,
						ToutiaoSdkConfig.appId,
						codeId,
						code,
						message
				);
				adListener.onError(newError);
			}
		}

		@Override
		public void onBannerAdLoad(TTBannerAd ad) {
			// A null ad or a null banner view is reported as "no fill" with code 600.
			if (ad != null && ad.getBannerView() != null) {
				View cache = ad.getBannerView();
				// The tag lets a later showBanner call recover the ad from the cached view.
				cache.setTag(ad);

				// With a null key the view is not cached, so the next call loads again.
				if (key != null) {
					banner.viewCache.put(key.hashCode(), new WeakReference<View>(cache));
				}

				if (adListener != null) {
					adListener.onConfigured(
							AdPlatform.TOUTIAO
							, AdFormat.BANNER
							, ToutiaoSdkConfig.appId
							, codeId

					);
				}
				this.container.addView(cache);

				ad.setBannerInteractionListener(new BannerInteractionListener(this));
				ad.setDownloadListener(banner.downloadListener);
			} else {
				if (adListener != null) {
					AdvertiseError newError = new AdvertiseError(AdPlatform.TOUTIAO,
							AdFormat.BANNER, ToutiaoSdkConfig.appId, codeId, 600,
							"no fill "
					);
					adListener.onError(newError);
				}
			}
		}

		/**
		 * Forwards events only when the caller's listener is an AdvertiseExtendedListener; a plain
		 * AdvertiseListener receives no click or display events.
		 */
		class BannerInteractionListener implements TTBannerAd.AdInteractionListener {
			final BannerLoadListener loader;
			BannerInteractionListener(BannerLoadListener loader) {
				this.loader = loader;
			}
			@Override
			public void onAdClicked(View view, int i) {
				if (loader.adListener instanceof AdvertiseExtendedListener)
				{
					((AdvertiseExtendedListener) loader.adListener).onAdvertiseClicked(AdPlatform.TOUTIAO, AdFormat.BANNER,
							ToutiaoSdkConfig.appId, loader.codeId);
				}
			}

			@Override
			public void onAdShow(View view, int i) {
				if (loader.adListener instanceof AdvertiseExtendedListener)
				{
					((AdvertiseExtendedListener) loader.adListener).onAdvertiseDisplayed(AdPlatform.TOUTIAO, AdFormat.BANNER,
							ToutiaoSdkConfig.appId, loader.codeId);
				}
			}
		}
	}
}
