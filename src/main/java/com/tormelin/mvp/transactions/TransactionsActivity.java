/*
 * Shows a paged list of coin transaction records for a chosen year and month, acting as the view
 * half of an MVP pair whose presenter decides what to load and when. A pull on the RefreshGroup
 * header reloads from page one, and a footer pull asks for the next page. Every list scroll is
 * forwarded to the presenter, which may call back loadMore to start a footer refresh. Results come
 * back through showRecords, showCoinState, finishRefreshing and the load-more toggles. A picked
 * date goes through the presenter, which then calls setYearMonth to relabel the header.
 */
package com.tormelin.mvp.transactions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.ndb.util.html.HtmlUtils;
import com.tormelin.common.view.DatePickerDialog;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.transactions.TransactionsContract.TransactionsPresenter;
import com.tormelin.mvp.transactions.TransactionsContract.TransactionsView;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Calendar;
import java.util.List;

public class TransactionsActivity extends BaseMvpActivity<TransactionsPresenter> implements TransactionsView, View.OnClickListener {

    private TextView yearMonthView;
    private TextView coinStateView;

    private ListView listView;
    private RefreshGroup refreshGroup;

    private TransactionsAdapter adapter;
    private View noRecordView;

    /**
     * Month labels indexed from zero; formatMonth looks them up by a zero-based month.
     */
    private String[] monthNames = ResourceUtil.getStringArray(R.array.title_months);

    /**
     * A footer pull asks the presenter for the next page; scroll offsets are ignored.
     */
    private RefreshGroup.RefreshListener footerListener = new RefreshGroup.RefreshListener() {

        @Override
        public void onRefresh() {
            getPresenter().loadNextPage();
        }

        @Override
        public void onScrollChanged(int i) {

        }
    };

    /**
     * A header pull reloads from the first page, so the list is replaced rather than appended.
     */
    private RefreshGroup.RefreshListener headerListener = new RefreshGroup.RefreshListener() {

        @Override
        public void onRefresh() {
            getPresenter().loadRecords(true);
        }

        @Override
        public void onScrollChanged(int i) {

        }
    };

    /**
     * Fires on any scroll in the list's view tree, and the presenter decides whether to trigger a
     * footer load. It is removed in onDestroy so the observer stops calling into a finished
     * activity.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            TransactionsActivity.this.getPresenter().onScrollChanged();
        }
    };

    /**
     * A non-null ym is {year, month} with a one-based month, so ym = {Y, 3} picks monthNames[2]
     * followed by Y. With null it uses the current month, which Calendar reports zero-based, so no
     * minus one is applied there.
     */
    private String formatMonth(int[] ym) {
        StringBuilder print = new StringBuilder();
        if (ym != null) {
            print.append(monthNames[ym[1] - 1]);
            print.append(" ");
            print.append(ym[0]);
        } else {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            int month = Calendar.getInstance().get(Calendar.MONTH);
            print.append(monthNames[month]);
            print.append(" ");
            print.append(year);
        }
        return print.toString();
    }

    /**
     * Takes no extras, so the first load uses the presenter's initial year and month fields.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TransactionsActivity.class));
    }

    private void initData() {
        getPresenter().loadRecords(true);
    }

    private void initView() {

        refreshGroup = findViewById(R.id.refresh_group);
        // Mode 2 is the value enableLoadMore sets and 0 the one disableLoadMore sets, so the
        // screen starts with load-more on.
        refreshGroup.setMode(2);
        refreshGroup.reset();
        refreshGroup.setOnHeaderViewRefreshListener(headerListener);
        refreshGroup.setOnFooterViewRefreshListener(footerListener);

        listView = findViewById(R.id.lv_payment);
        listView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        adapter = new TransactionsAdapter(this);
        listView.setAdapter(adapter);

        yearMonthView = findViewById(R.id.year_month);
        // Until a date is picked, the header shows the current month.
        yearMonthView.setText(formatMonth(null));
        findViewById(R.id.select_date).setOnClickListener(this);
        findViewById(R.id.go_recharege).setOnClickListener(this);

        coinStateView = (TextView) findViewById(R.id.coin_state);
        noRecordView = findViewById(R.id.no_record);
    }

    @Override
    public void loadMore() {
        // A footer refresh starts only when the list is at its bottom; the footer listener then
        // calls loadNextPage.
        if (refreshGroup.isAtBottom(listView)) {
            refreshGroup.startFooterRefresh();
        }
    }

    @Override
    public void showDatePicker(int year, int month) {
        // The picked month goes back through the presenter, which stores it, relabels the header
        // and reloads from page one.
        DatePickerDialog dialog = new DatePickerDialog(this, year, month, new DatePickerDialog.OnPickListener() {
            @Override
            public void onPick(int year, int month, String showText) {
                TransactionsActivity.this.getPresenter().onDatePicked(year, month);
            }
        });
        dialog.show();
    }

    @Override
    protected TransactionsPresenter createPresenter() {
        return new TransactionsPresenterImpl(this);
    }

    @Override
    public void showRecords(boolean isRefresh, List<ProtocolData.Response_1028_Item> items) {
        // A null list leaves both the adapter and the view visibility untouched.
        if (items == null) {
            return;
        }
        // A refresh replaces the data and switches to the empty-state view when the page has no
        // items. A following page is appended and never changes visibility.
        if (isRefresh) {
            adapter.setDataArray(items);
            if (items.isEmpty()) {
                refreshGroup.setVisibility(View.GONE);
                noRecordView.setVisibility(View.VISIBLE);
            } else {
                refreshGroup.setVisibility(View.VISIBLE);
                noRecordView.setVisibility(View.GONE);
            }
        } else {
            adapter.addDataArray(items);
        }
    }

    @Override
    public void enableLoadMore() {
        refreshGroup.setMode(2);
    }

    @Override
    public void disableLoadMore() {
        refreshGroup.setMode(0);
    }

    @Override
    public void showCoinState(int currentCoinAmount, int currentGiftAmount) {
        // The resource supplies a format with placeholders for the coin and gift amounts, and the
        // result is rendered through HtmlUtils.fromHtml, so the text may carry markup.
        String str = String.format(getResources().getString(R.string.coin_state_string),
                currentCoinAmount, currentGiftAmount);
        coinStateView.setText(HtmlUtils.fromHtml(str));
    }

    @Override
    public void finishRefreshing() {
        // Both ends are closed because the caller does not say which refresh is running.
        refreshGroup.finishHeaderRefresh();
        refreshGroup.finishFooterRefresh();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_date:
                getPresenter().onSelectDate();
                break;
            case R.id.go_recharege:
                NdActionDispatcher.from(this).openRecharge();
                break;
        }
        // Analytics tracking runs after every click, including ids not handled above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_layout);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        listView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDestroy();
    }

    @Override
    public int getItemCount() {
        // The presenter compares this row count with its page size to decide whether a further
        // page can exist.
        return adapter.getCount();
    }

    @Override
    public void showLoadError() {
        refreshGroup.showErrorState();
    }

    @Override
    public void setYearMonth(int year, int month) {
        yearMonthView.setText(formatMonth(new int[]{year, month}));
    }
}
