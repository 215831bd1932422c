package com.tormelin.advertise.toutiao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the view of a feed ad (title, text, image) or binds a cached one again; the view's tag
 * says which ad it shows.
 */
public class NativeAdViewFactory {
    private final Context context;

    /** Tag of a view showing a self-rendered feed ad. */
    public static class NativeAdTag {
        public final TTFeedAd ad;

        NativeAdTag(TTFeedAd ad) {
            this.ad = ad;
        }
    }

    /** Tag of a view showing an ad the SDK renders itself (sized by the container's ratio). */
    public static class ExpressAdTag extends NativeAdTag {
        ExpressAdTag(TTFeedAd ad) {
            super(ad);
        }
    }

    public NativeAdViewFactory(Context context) {
        this.context = context;
    }

    public View getAdView(TTFeedAd ad, View convertView, ViewGroup parent, TTNativeAd.AdInteractionListener listener) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.toutiao_native_ad, parent, false);
        ((TextView) view.findViewById(R.id.tv_native_ad_title)).setText(ad.getTitle());
        ((TextView) view.findViewById(R.id.tv_native_ad_desc)).setText(ad.getDescription());
        ImageView image = view.findViewById(R.id.iv_native_image);
        TTImage shown = ad.getImageList() != null && !ad.getImageList().isEmpty() ? ad.getImageList().get(0) : ad.getIcon();
        if (shown != null && shown.isValid()) {
            DrawablePulloverHolder.getPullover().pullForImageView(shown.getImageUrl(), image);
        } else {
            image.setImageDrawable(null);
        }
        List<View> clickViews = new ArrayList<>();
        clickViews.add(view);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(view.findViewById(R.id.btn_native_creative));
        ad.registerViewForInteraction((ViewGroup) view, clickViews, creativeViews,
                view.findViewById(R.id.img_native_dislike), listener);
        view.setTag(new NativeAdTag(ad));
        return view;
    }
}
