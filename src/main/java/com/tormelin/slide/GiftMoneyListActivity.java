/*
 * Shows a list of items fetched with request 1031 and runs each item's action URL when its button
 * is tapped. The click handler stores the tapped item in selectedItem, and later callbacks act on
 * it: ad success lowers the item's "remainnum" count in its URL, and a ToJifenCenterNdaction
 * result deactivates the item and reloads the list. The loading flag, set in onAdClosing and
 * cleared in onComplete, blocks taps in between. GiftMoneyAdapter renders each item and routes
 * button taps through a throttled listener to the activity's handler.
 */
package com.tormelin.slide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.advertise.AdvertiseEventHandler;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.adapter.BaseAdapter2;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ToJifenCenterNdaction;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class GiftMoneyListActivity extends BaseActivity implements AdvertiseEventHandler.AdvertiseCloseableResultCallback{

    private ListView listView;
    private GiftMoneyAdapter adapter;
    private boolean loading=false;


    /**
     * Sets the model flag, not the view; notifyDataSetChanged makes getView rebind, and
     * updateActiveState then repaints the button with the inactive background and text color.
     */
    private void deactivateSelectedItem(){
        if(selectedItem!=null){
            selectedItem.isActive=false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run after setContentView, since it looks up gift_list in the inflated layout.
     */
    private void initView(){
        listView=(ListView)this.findViewById(R.id.gift_list);
        adapter=new GiftMoneyAdapter(GiftMoneyListActivity.this);
        listView.setAdapter(adapter);

        adapter.setClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                LogUtil.d("========================"+v.getTag());
                // bind stores the ItemHolder as the action button's tag, so only taps on item
                // buttons reach this branch.
                if(v.getTag() instanceof GiftMoneyAdapter.ItemHolder){
                    GiftMoneyAdapter.ItemHolder itemHolder=(GiftMoneyAdapter.ItemHolder)v.getTag();
                    // Taps are refused with a toast while an ad is closing, until onComplete
                    // clears the flag; tracking is still reported before the early return.
                    if(loading){
                        ToastUtil.showToast(getString(R.string.video_loading));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Kept in a field so that onSuccess and onActivityResult later act on the item
                    // that was tapped.
                    selectedItem=itemHolder.item;

                    String url=selectedItem.actionUrl;
                    NdActionBase.NdActionUrl ndActionUrl=NdActionBase.NdActionUrl.parse(selectedItem.actionUrl);
                    // When parse returns null, the dispatcher gets the raw URL first, and
                    // executeNdAction runs only if dispatch returns false.
                    if(ndActionUrl==null) {
                        LogUtil.d("invalidate ndaction string :"+selectedItem.actionUrl);
                        NdActionDispatcher dispatcher =NdActionDispatcher.createAction(GiftMoneyListActivity.this);
                        boolean result=dispatcher.dispatch(selectedItem.actionUrl,false);
                        if(!result){
                            executeNdAction(url);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // With no or empty "remainnum" the action always runs; otherwise it runs only
                    // for a positive count, so "2" runs and "0" does nothing.
                    String remainnum=ndActionUrl.getParam("remainnum");
                    if(TextUtils.isEmpty(remainnum)){
                        executeNdAction(url);
                    }else{
                        // A non-numeric count makes Integer.valueOf throw NumberFormatException.
                        int remain=Integer.valueOf(remainnum.trim());
                        if(remain>0){
                            executeNdAction(url);
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private ProtocolData.Response_1031_Item selectedItem;

    /**
     * Issues request 1031 asynchronously with cache support, and delivers the callbacks on the
     * main looper.
     */
    private void loadData(){
        showWaiting(0);
        String url=new NetWriter().url(1031);
        DataRequestManager reqManager=new DataRequestManager(Looper.getMainLooper());

        reqManager.loadAsyncWithCache(RefreshType.ACT, 1031, url, ProtocolData.Response_1031.class,null, null, new DataListener<ProtocolData.Response_1031>() {
            @Override
            public void onPulled(int type, ProtocolData.Response_1031 data, LoadOptions options) {
                // The waiting indicator is hidden even when no data arrives.
                hideWaiting();
                if(data==null){
                    return;
                }

                // Only a successful result replaces the adapter's items, but the response message
                // is toasted for any non-null response.
                if(data.resultState==BaseNdData.RESULT_SUCCSSED){
                    adapter.setDataArray(data.items);
                }
                ToastUtil.showToast(data.errMsg);
            }

            @Override
            public void onError(int type, int status, LoadOptions options) {
                hideWaiting();
            }

            @Override
            public void onException(int type, int code, LoadOptions options, Throwable e) {
                DataListenerHelper.dispatchException(this, type, code, options, e);
            }
        }, true);
        // Runs right after the request is issued, not when it completes, so any callback arriving
        // during the reload finds no selected item.
        selectedItem=null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_money_list);
        initView();
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Deactivation must come before loadData, because loadData clears selectedItem.
        if(requestCode==ToJifenCenterNdaction.REQUEST_CODE){
            deactivateSelectedItem();
            loadData();
        }
    }

    @Override
    public void onAdClosing() {
        // Sets the flag that makes the click handler reject taps until onComplete runs.
        loading=true;
        showWaiting(0);
    }

    @Override
    public void onSuccess() {
        if(selectedItem!=null){
            // Parses the stored URL again on each success, so repeated successes keep counting
            // down from the value written last time.
            NdActionBase.NdActionUrl url= NdActionBase.NdActionUrl.parse(selectedItem.actionUrl);
            String remainnum=url==null?null:url.getParam("remainnum");
            if(!TextUtils.isEmpty(remainnum)){
                // Decrements the count of the clicked item, for example remainnum=3 becomes 2. At
                // zero, the item is also deactivated.
                int remain=Integer.valueOf(remainnum);
                remain=remain-1;
                if(remain==0){
                    // Writes the count back into actionUrl so the next tap sees it; at 0 the tap
                    // handler no longer runs the action.
                    url.putParam("remainnum",""+remain);
                    selectedItem.actionUrl=url.toParamString();
                    deactivateSelectedItem();
                }else{
                    url.putParam("remainnum",""+remain);
                    selectedItem.actionUrl=url.toParamString();
                }
            }

        }
    }

    /**
     * Leaves selectedItem and its count unchanged.
     */
    @Override
    public void onFailed() {
    }

    @Override
    public void onComplete() {
        // Ends the blocking period that onAdClosing started.
        loading=false;
        hideWaiting();
    }

    /**
     * The color fields resolve through context in field initializers, which run after
     * super(context) returns.
     */
    static class GiftMoneyAdapter extends BaseAdapter2<ProtocolData.Response_1031_Item> {
        private int activeBackgroundRes = R.drawable.gift_money_list_item_unsel;
        private int inactiveBackgroundRes = R.drawable.gift_money_list_item_sel;
        private int activeTextColor = context.getResources().getColor(R.color.white);
        private int inactiveTextColor = context.getResources().getColor(R.color.common_background_color);

        private View.OnClickListener clickListener;

        public GiftMoneyAdapter(Context context) {
            super(context);
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Holds the row's views and the bound item, so a tap on the button can get back to its
         * model through the tag.
         */
        class ItemHolder {
            private ImageView icon;
            private TextView title;
            private TextView actionButton;
            private TextView subTitle;
            private ProtocolData.Response_1031_Item item;
            private IDrawablePullover imageLoader;

            public ItemHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.icon);
                title = (TextView) view.findViewById(R.id.title);
                actionButton = (TextView) view.findViewById(R.id.opt);
                subTitle = (TextView) view.findViewById(R.id.sub_title);

                imageLoader = DrawablePulloverHolder.getPullover();
            }

            /**
             * Hides the subtitle view when the text is empty, and shows it otherwise.
             */
            public void bind(ProtocolData.Response_1031_Item item) {
                this.item = item;
                imageLoader.pullForImageView(item.icon, icon);
                title.setText(item.title);
                if (TextUtils.isEmpty(item.subTitle)) {
                    subTitle.setVisibility(View.GONE);
                } else {
                    subTitle.setVisibility(View.VISIBLE);
                }

                subTitle.setText(item.subTitle);
                updateActiveState(this.item.isActive);
                actionButton.setTag(this);// save view holder
            }

            public void setClickListener(View.OnClickListener clickListener) {
                actionButton.setOnClickListener(clickListener);
            }

            /**
             * Also writes the flag back into the item, so a later rebind keeps the same look.
             */
            public void updateActiveState(boolean active) {
                item.isActive = active;
                if (active) {
                    actionButton.setBackgroundResource(activeBackgroundRes);
                    actionButton.setTextColor(activeTextColor);
                } else {
                    actionButton.setBackgroundResource(inactiveBackgroundRes);
                    actionButton.setTextColor(inactiveTextColor);
                }
                actionButton.setText(item.buttonText);
            }

        }

        /**
         * Recycles row views; the click listener is attached only when a row is inflated, since
         * recycled rows keep their listener.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ItemHolder itemHolder;
            if (view == null) {
                view = View.inflate(context, R.layout.activity_gift_list_item, null);
                itemHolder = new ItemHolder(view);
                itemHolder.setClickListener(itemClickListener);
                view.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) view.getTag();
            }

            itemHolder.bind(getItem(position));
            return view;
        }

        /**
         * Reads clickListener at tap time, so the activity can call setClickListener after rows
         * already exist.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Clicks are forwarded only when AppUtil.isClickAllowed returns true for this
                // fixed key and 1000; tracking runs either way.
                if (AppUtil.isClickAllowed(1131639, 1000)) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }
}
