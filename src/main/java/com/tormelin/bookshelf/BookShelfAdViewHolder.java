/*
 * Shows one advertisement cell in the bookshelf grid, sized like a book cover, with an optional
 * remove-ad button. The constructor inflates the layout and sizes the cover background and ad
 * container from the given cover size. bindData hides the cell when there is no ad, renders the ad
 * into the container and sets up the remove-ad button. The button's click handler reads the
 * remove-ad URL that bindData stores as a view tag, so a click only navigates after a bind.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.R;
import com.tormelin.frameutil.DrawableUtil;
import com.tormelin.frameutil.UrlRouter;
import com.tormelin.mainutil.tutil.ScreenUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.ndaction.NdAction;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BookShelfAdViewHolder extends BookShelfRecyclerViewAdapter.ViewHolder {

    View bookCoverBg, bookCover, removeAdView;
    ViewGroup container;
    BookShelfData.ShelfItem item;

    public BookShelfAdViewHolder(Context context, BookShelfActivity.CoverSize bookCover2x3) {
        super(View.inflate(context,R.layout.shelf_advertise_layout,null));

        bookCover = itemView.findViewById(R.id.book_cover);

        bookCoverBg = itemView.findViewById(R.id.book_cover_bg);

        ViewGroup.LayoutParams params = bookCoverBg.getLayoutParams();
        // The cover background takes the exact cover dimensions so the ad cell lines up with the
        // neighbouring book cells.
        params.width = bookCover2x3.coverWidth;
        params.height = bookCover2x3.coverHeight;

        int color = Color.parseColor("#FFF7F7F7");

        Drawable drawable = DrawableFactory.createRoundRect(context, color, (int) DrawableUtil.getDimension(R.dimen.book_cover_corner_large));
        bookCover.setBackground(drawable);

        container = (ViewGroup) itemView.findViewById(R.id.container);

        removeAdView = itemView.findViewById(R.id.remove_ad);

        removeAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The tag is set in bindData from the ad info; before any bind, or when the URL is
                // null, the click is only tracked and nothing opens.
                String wrapData = (String) view.getTag(R.id.style_click_wrap_data);
                if (wrapData == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                String url = NdAction.appendParam(wrapData, "request_code", 178);

                UrlRouter.navigate(view, url);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = bookCover2x3.coverWidth;
        // The container is 45dp taller than the cover, which leaves room below the cover inside
        // the cell.
        layoutParams.height = bookCover2x3.coverHeight + ScreenUtil.dpToPx(45f);

    }

    @Override
    public void bindData(BookShelfData.ShelfItem item, int position) {

        // The cell is hidden when either the ad data or its advertise object is missing; when only
        // advertise is missing, the remove-ad button below is still configured on the hidden cell.
        boolean error = (item.adData == null) || (item.adData.advertise == null);

        itemView.setVisibility(error?View.GONE:View.VISIBLE);

        if (item.adData == null) {
            return;
        }

        if (!error) {

            Bundle bundle = new Bundle();
            bundle.putBoolean("ADVERTISE_PORTRAIT",true);
            bundle.putString("KEY_SOURCE","Core1");

            item.adData.advertise.show(container,bundle);
        }

        removeAdView.setVisibility((item.adData.adInfo.isShowDelAd) ? View.VISIBLE : View.GONE);
        removeAdView.setTag(R.id.style_click_wrap_data, item.adData.adInfo.delAdUrl);
        ProtocolData.ShelfAdInfo info = item.adData.adInfo;
        if (info.isShowDelAd) {
            // A show report is sent on every bind where the button is visible, so rebinding the
            // same item reports again.
            NdAction.reportShow(info.delAdUrl);
        }
    }
}
