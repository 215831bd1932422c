/*
 * Shows the logged-in user's gift-coin details; a user who is not logged in is sent straight back
 * out. onCreate loads the three column titles and the root views, then requestGiftDetails fetches
 * protocol 10005. On success the response goes into giftDetail and populateGifts runs.
 * populateGifts either builds a bordered grid, with one title row and then one row per gift
 * showing source, amount and relative end date, or shows the empty layout. Finally a product flag
 * decides whether the tip view is shown, and adjustTipPosition moves the tip to the bottom after
 * layout if needed.
 */
package com.tormelin.bookshelf.usergrade;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManager;

/**
 * 礼金详细列表
 */

public class GiftMoneyDetailsActivity extends BaseActivity {

    /**
     * Cells per row. The cell text logic uses a literal 3, so changing this value alone would
     * misplace titles and gift fields.
     */
    private int columns = 3;
    private String[] headerTitles;
    private LinearLayout hasGiftLayout;
    private RelativeLayout noGiftLayout;
    private LinearLayout giftPanel;
    /**
     * Null until onPulled stores the response; populateGifts reads it.
     */
    private ProtocolData.GiftCoinDetailResponse giftDetail;
    private TextView moneyNumView;
    private View giftMainView;

    private void adjustTipPosition()
    {
        final View tipView = find(R.id.tipView);
        // The check is posted so that it measures the tip after layout instead of before.
        tipView.post(new Runnable()
        {
            @Override
            public void run()
            {
                Rect rect = new Rect();
                tipView.getGlobalVisibleRect(rect);

                // A tip that is visible and ends above the display height already fits, so the
                // layout is left alone.
                if (rect.height() > 0 && rect.bottom < AppUtil.getDisplaySize()[1])
                    return;

                View scrollView = find(R.id.scrollView);
                ViewGroup.LayoutParams scrollLayoutParams = scrollView.getLayoutParams();
                ViewGroup.LayoutParams tipLayoutParams = tipView.getLayoutParams();

                // The rule changes need both views to be inside a RelativeLayout; otherwise
                // nothing is moved.
                if (!(tipLayoutParams instanceof RelativeLayout.LayoutParams)|| !(scrollLayoutParams instanceof RelativeLayout.LayoutParams))
                    return;

                RelativeLayout.LayoutParams tmp_tipLayoutParams = (RelativeLayout.LayoutParams) tipLayoutParams;
                // Bottom alignment replaces BELOW (a 0 anchor clears that rule), and the scroll
                // view is then placed above the tip so the two do not overlap.
                tmp_tipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tmp_tipLayoutParams.addRule(RelativeLayout.BELOW, 0);
                ((RelativeLayout.LayoutParams) scrollLayoutParams).addRule(RelativeLayout.ABOVE, R.id.tipView);
                tipView.requestLayout();
            }
        });

    }

    private void populateGifts()
    {
        // A null response, a null list and an empty list all lead to the empty-state branch.
        boolean hasGift = giftDetail != null && giftDetail.gifts != null && giftDetail.gifts.size() > 0;
        
        // 有数据

        if (hasGift)
        {

            hasGiftLayout = (LinearLayout) findViewById(R.id.has_gift_money);
            hasGiftLayout.setVisibility(View.VISIBLE);
            moneyNumView = (TextView) findViewById(R.id.gift_money_num);
            if (giftDetail != null)
            {
                moneyNumView.setText(giftDetail.total + "");
            }

            // Densities above DENSITY_HIGH (240 dpi) drop each cell's right padding below.
            boolean isHeightDensity = getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH;

            int viewNum = 0;
            // One title row plus one row per gift, with three cells each; for example, 2 gifts
            // give 9 cells.
            viewNum = (giftDetail.gifts.size() + 1) * 3;

            View view = null;
            int lastRow = 0;
            int lastColumn = 0;
            LinearLayout row = null;
            // With 9 cells and 3 columns, lastRow is 2 and lastColumn is 2.
            lastRow = viewNum / columns - 1;
            lastColumn = columns - 1;
            LinearLayout giftPanel = (LinearLayout) giftMainView.findViewById(R.id.layout_gift_coin_item);
            giftPanel.setVisibility(View.VISIBLE);

            for (int i = 0; i < viewNum; i++)
            {
                int curRow = i / columns;
                int curColumn = i % columns;
                // A new row starts at every multiple of columns and is added to giftPanel before
                // any of its cells.
                if (i % columns ==  0)
                {
                    row = new LinearLayout(this);
                    giftPanel.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                boolean isLastRow = curRow ==  lastRow;
                // This runs right after the last row has been added, so the 10 dp spacer sits
                // below the whole grid.
                if (isLastRow && curColumn == 0) {
                    view = new View(this);
                    giftPanel.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dpToPxFrame(10f)));
                }

                LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.gift_money_item, null);
                // Right and bottom lines show on every cell, since curColumn and curRow never
                // exceed the last indexes. Left and top lines show only in the first column and
                // first row, so no border is drawn twice.
                layout.findViewById(R.id.line_right).setVisibility(curColumn <= lastColumn ? View.VISIBLE : View.GONE);
                layout.findViewById(R.id.line_bottom).setVisibility(curRow <= lastRow ? View.VISIBLE : View.GONE);
                layout.findViewById(R.id.line_left).setVisibility(curColumn == 0 ? View.VISIBLE : View.GONE);
                layout.findViewById(R.id.line_top).setVisibility(curRow == 0 ? View.VISIBLE : View.GONE);

                if (isHeightDensity) {
                    // 高分辨率去掉右边多余的padding
                    View panel = layout.findViewById(R.id.panel_selector);
                    panel.setPadding(panel.getPaddingLeft(), panel.getPaddingTop(), 0, panel.getPaddingBottom());
                }
                TextView tv = (TextView) layout.findViewById(R.id.scale);
                // Cells 0 to 2 hold the titles. From cell 3 on, i / 3 - 1 is the gift index and i
                // % 3 picks the field; for example, cell 7 shows the amount of gift 1.
                if (i < 3) {
                    tv.setText(headerTitles[i]);
                } else {
                    int cur = i % 3;
                    if (cur == 0) {
                        tv.setText(giftDetail.gifts.get(i / 3 - 1).source);
                    } else if (cur == 1) {
                        tv.setText(giftDetail.gifts.get(i / 3 - 1).num + "");
                    } else {
                        tv.setText(AppUtil.formatRelativeDate(giftDetail.gifts.get(i / 3 - 1).endTime, true));
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Each cell has full width and weight 1, so every row is split into equal cells.
                params.weight = 1;
                row.addView(layout, params);
            }
        } // 再判断没数据
        else
        {
            hasGiftLayout = (LinearLayout) findViewById(R.id.has_gift_money);
            hasGiftLayout.setVisibility(View.GONE);

            ((LinearLayout) giftMainView.findViewById(R.id.layout_gift_coin_item)).setVisibility(View.GONE);

            noGiftLayout = (RelativeLayout) findViewById(R.id.no_gift_money);
            noGiftLayout.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.tipView).setVisibility(ResourceUtil.getBoolean(R.bool.is_ereader_spain_product)?View.GONE:View.VISIBLE);
        adjustTipPosition();
    }

    /** 请求礼金详情 */
    private void requestGiftDetails()
    {
        showWaiting(0);

        NetWriter netWriter = new NetWriter();
        // No parameters are added to the request; 10005 is both the protocol number and the
        // request tag.
        String url = netWriter.url(10005);

        DataRequestManager dataRequestManager = new DataRequestManager(
                Looper.getMainLooper());

        dataRequestManager.loadAsyncWithCache(RefreshType.ACT,
                10005, url.toString(),
                ProtocolData.GiftCoinDetailResponse.class, null, null,
                new DataListener<ProtocolData.GiftCoinDetailResponse>() {
                    @Override
                    public void onPulled(int tag, ProtocolData.GiftCoinDetailResponse result, LoadOptions options) {
                        // The result is stored before populateGifts reads it; a null result shows
                        // the empty layout.
                        giftDetail = result;
                        populateGifts();

                        // This toast appears only for a non-null empty list, after the empty
                        // layout is already visible.
                        if (giftDetail!= null && giftDetail.gifts != null && giftDetail.gifts.size() == 0){
                            ToastUtil.showToastWithGravity(R.string.no_gift_money_details, Gravity.CENTER,0);
                        }
                        hideWaiting();
                    }
                    
                    @Override
                    public void onError(int tag, int errorCode, LoadOptions options) {
                        // On error only the waiting indicator is hidden; populateGifts does not
                        // run.
                        hideWaiting();
                    }
                    
                    @Override
                    public void onException(int requestTag, int requestType, LoadOptions options, Throwable cause) {
                        DataListenerHelper.dispatchException(this, requestTag, requestType, options, cause);
                    }
                }, true);

    }

    NavigationBar navigationBar;
    //先初始化view
    private void initView() {
        // giftMainView must be set before populateGifts, which looks up the grid panel inside it.
        giftMainView = findViewById(R.id.giftMain);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.usergrade_edit_gift_money));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_money_details);
        
        headerTitles = new String[] { getResources().getString(R.string.item_gift_money_source),
                getResources().getString(R.string.item_gift_money_num),
                getResources().getString(R.string.item_gift_money_time) };

        initView();

        if (SessionManager.isLoggedIn()) {
            requestGiftDetails();
        } else {
            finish();
        }
    }
}
