/*
 * Shows an IFLY native ad as a full-screen splash inside a caller's ViewGroup, with a countdown
 * that ends in a dismissal. showSplash arms a timeout and starts an SDK load. If the load succeeds
 * before the timeout, it inflates the splash view, binds it, starts the one-second countdown and
 * reports the ad as displayed. If the timeout fires first, the listener is dismissed and a later
 * load result is ignored.
 */
package com.tormelin.iflyadvertise.api;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseSplashListener;
import com.tormelin.iflyadvertise.R;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.config.AdError;
import com.iflytek.voiceads.conn.NativeDataRef;
import com.iflytek.voiceads.listener.IFLYNativeListener;

public class SplashAdProvider {
	private String appKey;

	/**
	 * The countdown starts here, and the load timeout is this value plus 1000, which gives 6000
	 * ms.
	 */
	private static final int splashDurationMs = 5000;

	public SplashAdProvider(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * The image, source mark and click handler are bound, then exposure is reported right away,
	 * because the view is already in the group when this runs.
	 */
	private void bindSplashView(View adView,NativeDataRef ad, ViewGroup group,String positionId,AdvertiseSplashListener listener)
	{
		String url = ad.getImgUrl();
		ImageView imgView = (ImageView) adView.findViewById(R.id.img);

		AQuery query=new AQuery(imgView);
		query.G0(url, false, true);

		final TextView adTag = (TextView) adView.findViewById(R.id.ad_source);

		String adSrc = ad.getAdSourceMark();
		// The source label and its separator are only made visible when a mark is present.
		if(!TextUtils.isEmpty(adSrc))
		{
			adView.findViewById(R.id.fen).setVisibility(View.VISIBLE);
			adTag.setVisibility(View.VISIBLE);
			adTag.setText(adSrc);
		}

		adView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The click goes to the SDK before the listener is told.
				ad.onClick(view);
				if (listener != null) {
					listener.onAdvertiseDisplayed(AdPlatform.IFLY,
							AdFormat.SPLASH,
							appKey,
							positionId);
				}
			}
		});

		ad.onExposure(group);
	}

	/**
	 * Calls itself every 1000 ms through the group's message queue, and each tick reports the time
	 * left after that second. Starting at 5000, the ticks are 4000, 3000, 2000, 1000 and 0; the
	 * following call sees remain 0 and dismisses, about five seconds after the start.
	 */
	private void startCountdown(final ViewGroup group,final AdvertiseSplashListener listener,final long remain) {
		// With no group nothing can be posted, so the countdown stops without a dismissal.
		if (group == null) {
			return;
		}
		if (remain > 0) {
			listener.onADTick(remain - 1000);
			group.postDelayed(new Runnable() {
				@Override
				public void run() {
					startCountdown(group,listener,remain - 1000);
				}
			},1000);
		} else {
			listener.onADDismissed();
		}
	}
	/**
	 * Each showSplash call replaces this field with its own ad instance.
	 */
	IFLYNativeAd ad;
	public boolean showSplash(final ViewGroup group, final String positionId, Object object, final AdvertiseSplashListener listener)
	{

		// A one-element array lets the anonymous Runnable and the listener share a mutable flag.
		final boolean[] timedOut = {false};
		final Runnable timeout = new Runnable() {
			@Override
			public void run() {
				timedOut[0] = true;
				listener.onADDismissed();
			}
		};

		// If neither callback arrives within 6000 ms, the listener is dismissed and any later load
		// is ignored.
		group.postDelayed(timeout,splashDurationMs +1000);

		ad=new IFLYNativeAd(group.getContext(), positionId, new IFLYNativeListener() {
			@Override
			public void onConfirm() {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onAdFailed(AdError error) {
				if (group != null) {
					// A failure cancels the timeout, so the listener gets onError but no later
					// onADDismissed from the timeout.
					group.removeCallbacks(timeout);
				}
				if (listener != null) {
					listener.onError(new AdvertiseError(AdPlatform.IFLY,
							AdFormat.SPLASH,
							appKey,
							positionId,
							error.getErrorCode(),
							error.getErrorDescription()));
				}
			}

			@Override
			public void onAdLoaded(NativeDataRef ad) {
				if (group != null) {
					group.removeCallbacks(timeout);
				}
				// The timeout has already dismissed the splash, so a late result is dropped.
				if (timedOut[0]) {
					return;
				}
				if (listener!= null) {
					View adView = LayoutInflater.from(group.getContext()).inflate(R.layout.ad_view_splash, null);
					// The splash fills the group whatever the layout's own root parameters are.
					adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
					group.addView(adView);
					bindSplashView(adView,ad,group,positionId,listener);
					// The listener is known to be non-null here, which startCountdown relies on
					// because it calls it without a check.
					startCountdown(group,listener,splashDurationMs);
					listener.onAdvertiseDisplayed(AdPlatform.IFLY, AdFormat.SPLASH, appKey, positionId);
				}
			}
		});

		ad.loadAd();

		// true only means a load was started; the outcome arrives through the listener.
		return true;
	}
}
