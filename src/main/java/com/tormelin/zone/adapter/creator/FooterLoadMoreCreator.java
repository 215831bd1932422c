/*
 * Draws the footer row under a paged form: a load-more button, or a progress bar while a page is
 * loading. A tap, or binding an item that is already marked as loading, passes the item's request
 * to its page loader. The result comes back to FormLoadCallback, which brings the button back on
 * failure. On success it appends the page to the item's form, records the page position and asks
 * the adapter to regroup. The item and the holder travel with the button as view tags, so one
 * click listener serves every footer.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.ClickStatistics;
import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.client.PortalClientItem_style4;
import com.tormelin.netprotocol.client.PortalClientItem_style82;
import com.tormelin.zone.adapter.FormHelper;
import com.tormelin.zone.adapter.LoadMoreItem;
import com.tormelin.zone.style.FormPageLoader;
import com.tormelin.zone.style.FormRequest;
import com.tormelin.zone.style.view.FormView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public class FooterLoadMoreCreator extends BaseItemCreator<FooterLoadMoreCreator.LoadMoreHolder, LoadMoreItem> {
    /**
     * Last item bound. Binding the same item again is skipped, so an automatic load does not start
     * twice for it.
     */
    private LoadMoreItem currentItem;

    public FooterLoadMoreCreator() {
        super(R.layout.style_footer);
    }

    @Override
    protected LoadMoreHolder createHolder(Context context, View layout) {
        LoadMoreHolder holder = new LoadMoreHolder();

        holder.loadMoreButton = (TextView) layout.findViewById(R.id.btn_load_more);

        holder.loadMoreBar = layout.findViewById(R.id.bar_load_more);
        return holder;
    }

    @Override
    protected void bindHolder(LoadMoreHolder holder, LoadMoreItem item, IDrawablePullover downloader, Context context) {
        if (currentItem != item) {
            currentItem = item;

            // The bar and the button are always set to opposite visibility.
            holder.loadMoreBar.setVisibility(item.loading ? View.VISIBLE : View.GONE);

            holder.loadMoreButton.setVisibility(currentItem.loading ? View.GONE
                    : View.VISIBLE);

            // The item and the holder go into the button's tags, so the shared footerClickListener
            // can find both from the clicked view alone.
            holder.loadMoreButton.setTag(currentItem);
            holder.loadMoreButton.setTag(R.id.style_view_holder, holder);

            holder.loadMoreButton.setOnClickListener(footerClickListener);

            // An item that is already in the loading state starts its page load as soon as it is
            // bound, without a tap.
            if (currentItem.loading) {
                FormRequest request = currentItem.request;
                // The tracking event is only sent when the request URL contains that action id,
                // and a null request or URL skips it.
                if (null != request && null != request.url && request.url.contains("actionid=30005")) {
                    ClickStatistics.trackEvent(context, "SJXQ-PL-002", "书籍详情-加载更多评论");
                }

                currentItem.pageLoader.load(currentItem.requestManager, currentItem.request,
                        new FormLoadCallback(currentItem, holder)
                );
            }
        }
    }

    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The load only runs when AppUtil.isClickAllowed accepts this view's hash code with
            // 1000. The Sensors click is tracked either way.
            if (AppUtil.isClickAllowed(v.hashCode(),1000))
            {
                // Both come from the tags set in bindHolder. The bar is shown and the button
                // hidden before the request starts.
                LoadMoreItem item = (LoadMoreItem) v.getTag();
                LoadMoreHolder holder = (LoadMoreHolder) v.getTag(R.id.style_view_holder);
                holder.loadMoreBar.setVisibility(View.VISIBLE);
                holder.loadMoreButton.setVisibility(View.GONE);

                item.pageLoader.load(item.requestManager, item.request,
                        new FormLoadCallback(item, holder));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Views of one footer row. The same holder also rides on the button's tag for the click
     * listener.
     */
    public class LoadMoreHolder implements ItemHolder {
        public View loadMoreBar;
        public TextView loadMoreButton;
    }

    /**
     * Holds the item and its holder weakly, so a pending page request keeps neither of the
     * footer's alive. If the item was collected, the loaded page is dropped.
     */
    private class FormLoadCallback implements
            FormPageLoader.FormPageListener {
        private WeakReference<LoadMoreItem> viewModelRef;
        private WeakReference<LoadMoreHolder> holderRef;

        public FormLoadCallback(LoadMoreItem viewModel, LoadMoreHolder holder) {
            this.viewModelRef = new WeakReference<LoadMoreItem>(viewModel);
            this.holderRef = new WeakReference<LoadMoreHolder>(holder);
        }

        @Override
        public void onFailed(FormRequest request) {
            // The button comes back, so a failed page can be asked for again.
            LoadMoreHolder holder = holderRef.get();
            if (null != holder) {
                holder.loadMoreBar.setVisibility(View.GONE);
                holder.loadMoreButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageLoaded(FormRequest request,
                                 ProtocolData.PortalForm form) {
            if (viewModelRef.get() != null) {
                LoadMoreItem viewModel = viewModelRef.get();
                if (null != viewModel) {
                    // The new page is appended at the end of the item's form.
                    FormHelper.appendForm(viewModel.form, form,
                            FormView.Position.END, false);
                    // For WIN_MIX forms, each style4 item receives the host's current search key,
                    // and an empty key leaves the items unchanged. The STYLE_82 branch below does
                    // the same for style82 items.
                    if (form != null && form.style == FormStyle.WIN_MIX.value) {
                        String searchKey = viewModel.host.getSearchKey();
                        if (!TextUtils.isEmpty(searchKey)) {
                            for (PortalItem_BaseStyle item : form.dataItemList) {
                                if (item instanceof PortalClientItem_style4) {
                                    ((PortalClientItem_style4) item)
                                            .setsearchKey(searchKey);
                                }
                            }
                        }
                    }
                    if (form != null && form.style == FormStyle.STYLE_82.value) {
                        String searchKey = viewModel.host.getSearchKey();
                        if (!TextUtils.isEmpty(searchKey)) {
                            for (PortalItem_BaseStyle item : form.dataItemList) {
                                if (item instanceof PortalClientItem_style82) {
                                    ((PortalClientItem_style82) item)
                                            .setsearchKey(searchKey);
                                }
                            }
                        }
                    }
                    // The container form takes the page index and page size of the request that
                    // was just answered.
                    ProtocolData.PortalForm container = viewModel.form;
                    container.pageIndex = request.pageIndex;
                    container.pageSize = request.pageSize;
                    viewModel.adapter.group();
                }
            }
        }
    }
}
