/*
 * Shows IFLY native ads inside a caller's ViewGroup, and reuses an ad view already built for the
 * same caller object. showAd either reattaches a cached view at once, or starts an asynchronous
 * SDK load whose onAdLoaded callback builds the view with buildAdView and adds it. buildAdView
 * fills the image, title and source mark, wires clicks to the SDK, and stores the view in the
 * cache keyed by the object's hash code. The view's tag holds an action that reports exposure when
 * a cached view is shown again.
 */
package com.tormelin.iflyadvertise.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseAction;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseExtendedListener;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.iflyadvertise.R;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.config.AdError;
import com.iflytek.voiceads.conn.NativeDataRef;
import com.iflytek.voiceads.listener.IFLYNativeListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class NativeAdProvider {
	private Context context;

	private String appKey;

	/**
	 * The keys are boxed hash codes of caller objects, so objects with equal hashCode values share
	 * one entry. Weak references let a view that is no longer attached be collected; get() then
	 * returns null and a fresh load happens.
	 */
	private Map<Object, WeakReference<View>> viewCache = new HashMap<>();

	public NativeAdProvider(Context context, String flyAppKey) {
		this.appKey = flyAppKey;
		this.context= context;
	}

	/**
	 * The view is inflated without a parent so it can be added to any group later. Exposure is not
	 * reported here; the tag action does that on reuse.
	 */
	private View buildAdView(NativeDataRef ad, AdvertiseListener listener,Object object,ViewGroup group,String positionId) {
		View adView = LayoutInflater.from(context).inflate(R.layout.ad_view,null);

		String url = ad.getImgUrl();
		ImageView imgView = adView.findViewById(R.id.img);

		AQuery query=new AQuery(imgView);
		query.t0(imgView).G0( url, false, true);

		adView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The click goes to the SDK first, then only extended listeners get
				// onAdvertiseDisplayed.
				ad.onClick(v);
				if (listener instanceof AdvertiseExtendedListener) {
					((AdvertiseExtendedListener)listener).onAdvertiseDisplayed(AdPlatform.IFLY,
							AdFormat.NATIVE,
							appKey,
							positionId);
				}
			}
		});

		TextView tv= adView.findViewById(R.id.title);
		// An empty or null title hides the TextView rather than leaving a blank line.
		if(TextUtils.isEmpty(ad.getTitle())) {
			tv.setVisibility(View.GONE);
		}else {
			tv.setText(ad.getTitle());
			tv.setVisibility(View.VISIBLE);
		}

		TextView adTag = adView.findViewById(R.id.ad_source);

		String adSrc = ad.getAdSourceMark();
		// The source label and its separator are only made visible when a mark is present;
		// otherwise they keep the layout's own visibility.
		if(!TextUtils.isEmpty(adSrc))
		{
			adView.findViewById(R.id.fen).setVisibility(View.VISIBLE);
			adTag.setVisibility(View.VISIBLE);
			adTag.setText(adSrc);
		}

		// With a null object the view is never cached, so each showAd call with null triggers a
		// new load.
		if (object != null) {
			viewCache.put(object.hashCode(), new WeakReference<>(adView));
		}

		adView.setTag(new AdvertiseAction() {
			@Override
			public void execute() {
				// Exposure is reported against the group the view was first built for.
				ad.onExposure(group);
			}
		});

		return adView;
	}

	/**
	 * The result is true only when a cached view is shown at once. false means a load was started
	 * and the view will be added later from the SDK callback.
	 */
	public boolean showAd(ViewGroup group,String positionId, Object object,AdvertiseListener listener)
	{
		// The group is emptied first on both paths, so a reused or newly loaded view replaces
		// whatever was shown.
		group.removeAllViews();

		View adView = null;
		if (object != null && viewCache.get(object.hashCode()) != null) {
			adView = viewCache.get(object.hashCode()).get();
		}
		if (adView != null) {
			// A View can have only one parent, and addView would throw IllegalStateException if it
			// were still attached elsewhere.
			if (adView.getParent() instanceof ViewGroup) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}
			group.addView(adView);
			if (adView.getTag() instanceof AdvertiseAction) {
				((AdvertiseAction)adView.getTag()).execute();
			}
			if (listener instanceof  AdvertiseExtendedListener){
				((AdvertiseExtendedListener)listener).onAdvertiseDisplayed(AdPlatform.IFLY, AdFormat.NATIVE, appKey, positionId);
			}
			return true;
		}
		IFLYNativeAd ad=new IFLYNativeAd(context, positionId, new IFLYNativeListener() {

			@Override
			public void onConfirm() {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onAdFailed(AdError error) {
				if (listener != null) {
					// SDK failures are passed on with the SDK's error code and description. No
					// view is added.
					listener.onError(new AdvertiseError(AdPlatform.IFLY,
							AdFormat.NATIVE,
							appKey,
							positionId,
							error.getErrorCode(),
							error.getErrorDescription()));
				}
			}

			@Override
			public void onAdLoaded(NativeDataRef ad) {
				if (listener != null) {
					// onConfigured fires before the view is added to the group.
					listener.onConfigured(AdPlatform.IFLY, AdFormat.NATIVE, appKey, positionId);
				}

				group.addView(buildAdView(ad,listener,object,group,positionId));

			}
		});

		// Loading is asynchronous, so the group stays empty until onAdLoaded runs.
		ad.loadAd();

		return false;
	}

	public void requestAd(String positionId, AdvertiseListener listener) {
	}
}
