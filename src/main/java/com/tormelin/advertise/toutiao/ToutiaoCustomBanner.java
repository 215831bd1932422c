/*
 * Loads a single native ad, inflates its layout into a container and fills in the title,
 * description, image (or icon as a fallback), a dislike button and an action button. The ad's
 * views are then registered with the SDK, so clicks and impressions reach the caller's listener.
 * For download ads, a shared download listener rewrites the action button text as the download
 * moves through its states. The actionButton field is state shared between bindNativeAd and that
 * listener, so only the button of the most recently bound ad is updated.
 */
package com.tormelin.advertise.toutiao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseExtendedListener;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.advertise.toutiao.config.ToutiaoSdkConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ToutiaoCustomBanner {
	private static final String LOG_TAG = "ToutiaoCustomBannerImpl";
	/**
	 * Set in bindNativeAd to the button of the latest bound ad, and written by downloadListener.
	 * It is null until an ad is bound.
	 */
	private TextView actionButton;
	/**
	 * A Glide request manager tied to the constructor's context and used for the ad's image or
	 * icon.
	 */
	private RequestManager imageLoader;

	/**
	 * Each callback checks that actionButton is set, then replaces its text with a label for the
	 * download state (idle, active, paused, failed, finished, installed).
	 */
	private final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
		@Override
		public void onIdle() {
			if (actionButton != null) {
				actionButton.setText("开始下载");
			}
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
			if (actionButton != null) {
				// A total of zero or less shows 0%, which avoids dividing by zero. Otherwise the
				// percentage uses long integer math and truncates; for example 512 of 2048 bytes
				// gives 51200 / 2048 = 25, shown as "25%".
				if (totalBytes <= 0L) {
					actionButton.setText("下载中 : " + 0 + "%");
				} else {
					actionButton.setText("下载中 : " + currBytes * 100 / totalBytes + "%");
				}
			}
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
			if (actionButton != null) {
				if (totalBytes <= 0L) {
					actionButton.setText("下载暂停: " + 0 + "%");
				} else {
					actionButton.setText("下载暂停: " + currBytes * 100 / totalBytes + "%");
				}
			}
		}

		@Override
		public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
			if (actionButton != null) {
				actionButton.setText("重新下载");
			}
		}

		@Override
		public void onDownloadFinished(long totalBytes, String fileName, String appName) {
			if (actionButton != null) {
				actionButton.setText("点击安装");
			}
		}

		@Override
		public void onInstalled(String fileName, String appName) {
			if (actionButton != null) {
				actionButton.setText("点击打开");
			}
		}
	};

	public ToutiaoCustomBanner(Context context) {
		adManager = ToutiaoSdkConfig.getAdManager(context);
		imageLoader = Glide.with(context);

		adManager.requestPermissionIfNecessary(context);
	}

	/**
	 * The close view's context must be an Activity, because it is cast for the dislike dialog. The
	 * dislike callbacks are empty. A tap opens the dialog when one exists and is always recorded
	 * by the analytics click helper.
	 */
	private void setupDislike(final TTNativeAd ad, View close) {
		final TTAdDislike dislike = ad.getDislikeDialog((Activity) close.getContext());

		if (dislike != null) {
			dislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
				@Override
				public void onCancel() {
					//用户点击取消的回调
				}
				@Override
				public void onSelected(int index, String option) {
				}
			});
		}

		close.setOnClickListener(new View.OnClickListener() {
			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				if (dislike != null)
					dislike.showDislikeDialog();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	/**
	 * Set in the constructor and used by loadNativeAd to create a loader.
	 */
	TTAdManager adManager;

	/**
	 * The view passed in must be inflated from the native ad layout, because every view is looked
	 * up by id and used without a null check.
	 */
	private void bindNativeAd(View nativeContainer, TTNativeAd ad, String codeId, AdvertiseListener requestListener) {
		TextView tv = (TextView)nativeContainer.findViewById(R.id.tv_native_ad_title);
		tv.setText(ad.getTitle());
		tv = (TextView)nativeContainer.findViewById(R.id.tv_native_ad_desc);
		tv.setText(ad.getDescription());

		ImageView close = (ImageView)nativeContainer.findViewById(R.id.img_native_dislike);
		setupDislike(ad, close);

		boolean imageShown = false;
		// The first image in the list is used only if it is valid; otherwise the ad's icon fills
		// the same ImageView when the icon is valid.
		if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
			TTImage image = ad.getImageList().get(0);
			if (image != null && image.isValid()) {
				imageLoader.load(image.getImageUrl()).into((ImageView) nativeContainer.findViewById(R.id.iv_native_image));
				imageShown = true;
			}
		}
		TTImage icon = ad.getIcon();
		if (!imageShown && icon != null && icon.isValid()) {
			imageLoader.load(icon.getImageUrl()).into((ImageView) nativeContainer.findViewById(R.id.iv_native_image));
		}

		//可根据广告类型，为交互区域设置不同提示信息
		actionButton = (TextView) nativeContainer.findViewById(R.id.btn_native_creative);
		int interactionType = ad.getInteractionType();
		// Only case 4 casts the container's context to an Activity and registers downloadListener;
		// its button text then comes from the download callbacks. Any type other than 4, 5, 3 and
		// 2 hides the button and shows a toast.
		switch (interactionType) {
			case 4:
				ad.setActivityForDownloadApp((Activity) nativeContainer.getContext());  //下载应用
				actionButton.setVisibility(View.VISIBLE);
				ad.setDownloadListener(downloadListener); // 注册下载监听器
				break;
			case 5:
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText("立即拨打");
				break;
			case 3:
			case 2:
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText("查看详情");
				break;
			default:
				actionButton.setVisibility(View.GONE);
				ToastHelper.show(nativeContainer.getContext(), "交互类型异常");
		}

		//可点击的views
		List<View> clickViewList = new ArrayList<>();
		clickViewList.add(nativeContainer);
		//触发创意广告的view
		List<View> creativeViewList = new ArrayList<>();
		creativeViewList.add(actionButton);

		// Both kinds of click report the same onAdvertiseClicked event, and each event is
		// forwarded only to an AdvertiseExtendedListener.
		ad.registerViewForInteraction((ViewGroup) nativeContainer, clickViewList, creativeViewList, close, new TTNativeAd.AdInteractionListener() {
			@Override
			public void onAdClicked(View view, TTNativeAd ad) {
				if (requestListener instanceof AdvertiseExtendedListener)
				{
					((AdvertiseExtendedListener) requestListener).onAdvertiseClicked(AdPlatform.TOUTIAO, AdFormat.BANNER,
							ToutiaoSdkConfig.appId, codeId);
				}
			}

			@Override
			public void onAdCreativeClick(View view, TTNativeAd ad) {
				if (requestListener instanceof AdvertiseExtendedListener)
				{
					((AdvertiseExtendedListener) requestListener).onAdvertiseClicked(AdPlatform.TOUTIAO, AdFormat.BANNER,
							ToutiaoSdkConfig.appId, codeId);
				}
			}

			@Override
			public void onAdShow(TTNativeAd ad) {
				if (requestListener instanceof AdvertiseExtendedListener)
				{
					((AdvertiseExtendedListener) requestListener).onAdvertiseDisplayed(AdPlatform.TOUTIAO, AdFormat.BANNER,
							ToutiaoSdkConfig.appId, codeId);
				}
			}
		});
	}

	/**
	 * The container is not cleared, so a successful load adds one more ad view next to any
	 * existing views. The method always returns true. An exception thrown while starting the load
	 * is caught and printed, and the listener is not called.
	 */
	public boolean loadNativeAd(ViewGroup container, String codeId, Object context, AdvertiseListener requestListener) {
		TTAdNative adLoader = this.adManager.createAdNative(container.getContext());
		// Requests exactly one ad, with 600x100 as the accepted image size.
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(codeId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(600, 100)
				.setNativeAdType(1)
				.setAdCount(1)
				.build();
		try {
			adLoader.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
				@Override
				public void onError(int code, String message) {
					if (requestListener != null) {
						AdvertiseError newError = new AdvertiseError(AdPlatform.TOUTIAO,
								AdFormat.BANNER,
								ToutiaoSdkConfig.appId,
								codeId,
								code,
								message
						);
						requestListener.onError(newError);
					}
				}

				@Override
				public void onNativeAdLoad(List<TTNativeAd> list) {
					// A null list, an empty list or a null first element is reported as "no fill"
					// with code 600, and nothing is inflated.
					if (list == null || list.size() == 0 || list.get(0) == null) {
						if (requestListener != null) {
							AdvertiseError newError = new AdvertiseError(AdPlatform.TOUTIAO,
									AdFormat.BANNER, ToutiaoSdkConfig.appId, codeId, 600,
									"no fill "
							);
							requestListener.onError(newError);
						}
						return;
					}

					// onConfigured is reported before the view is inflated and bound.
					if (requestListener != null) {
						requestListener.onConfigured(AdPlatform.TOUTIAO, AdFormat.BANNER,
								ToutiaoSdkConfig.appId, codeId);
					}

					TTNativeAd ad = list.get(0);
					LayoutInflater inflate = LayoutInflater.from(container.getContext());
					// The layout is inflated with the container as parent but not attached, so it
					// gets the container's layout params, and it is then added explicitly.
					View cache = inflate.inflate(R.layout.toutiao_native_ad, container, false);
					container.addView(cache);

					// Drops the previous ad's button before bindNativeAd assigns the new one.
					if (actionButton != null)
					{
						actionButton = null;
					}

					bindNativeAd(cache, ad, codeId, requestListener);
				}
			});
		} catch (Throwable throwable){
			throwable.printStackTrace();
		}

		return true;
	}


	public void preload(String codeId, AdvertiseListener requestListener) {
	}
}
