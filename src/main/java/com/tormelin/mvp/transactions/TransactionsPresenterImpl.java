/*
 * Loads transaction pages over protocol 1028 and feeds them to the view, keeping the selected year
 * and month and the loading and hasMore flags between requests. A refresh resets the model's page
 * counter and turns load-more back on. Next-page loads reuse the counter, which advances on every
 * request. onScrollChanged asks the view to start a footer load only when at least a full page is
 * shown and the last page was full. A picked date is stored and triggers a refresh.
 */
package com.tormelin.mvp.transactions;

import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.transactions.TransactionsContract.TransactionsModel;
import com.tormelin.mvp.transactions.TransactionsContract.TransactionsPresenter;
import com.tormelin.mvp.transactions.TransactionsContract.TransactionsView;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.util.concurrent.Future;

public class TransactionsPresenterImpl extends BasePresenter<TransactionsView, TransactionsModel>
        implements TransactionsPresenter {

    /**
     * Both start at zero and are sent as they are until a date is picked.
     */
    private int year;
    private int month;
    /**
     * Keeps loadRecords from sending overlapping requests; it is set before the request and
     * cleared in onError and onPulled.
     */
    private boolean loading = false;
    /**
     * Becomes false once a page shorter than pageSize arrives.
     */
    private boolean hasMore = true;
    private DataRequestManager netRequest;
    private Future<?> loadTask;

    public TransactionsPresenterImpl(TransactionsView view) {
        super(view);
        netRequest = new DataRequestManager();
    }

    @Override
    public TransactionsModel createModel() {
        return new TransactionsModelImpl();
    }

    /**
     * Reports whether loadTask is still running; with no task it reports false.
     */
    public boolean isLoading() {
        if (loadTask == null) {
            return false;
        }
        return !loadTask.isDone();
    }

    @Override
    public void loadRecords(boolean refresh) {
        if (getView() == null) {
            return;
        }
        // A call made while a request is running is dropped, not queued.
        if (loading) {
            return;
        }
        NetWriter writer = new NetWriter();

        // The reset comes before nextPageIndex below, so a refresh always asks for page 1.
        if (refresh) {
            getModel().resetPageIndex();
            getView().enableLoadMore();
            getView().showDefaultWaiting();
        }

        writer.append("year", year);
        writer.append("month", month);
        // Consumes a page index, so the counter moves on even if this request later fails.
        writer.append("pi", getModel().nextPageIndex());
        writer.append("ps", getModel().pageSize());
        String url = writer.url(1028);

        loading = true;
        // The listener captures refresh, so the response replaces or extends the list depending on
        // how this call was made.
        netRequest.loadAsyncWithCache(RefreshType.ACT, 1028,
                url, ProtocolData.Response_1028.class, null, null,
                new DataListener<ProtocolData.Response_1028>() {

                    @Override
                    public void onError(int requestType, int errorCode, LoadOptions rawData) {
                        // On error, load-more stays off until a later refresh calls enableLoadMore
                        // again.
                        if (getView() != null) {
                            getView().finishRefreshing();
                            getView().showLoadError();
                            getView().disableLoadMore();
                        }
                        loading = false;
                        if (getView() != null) {
                            getView().hideWaiting();
                        }
                    }

                    @Override
                    public void onPulled(int type, ProtocolData.Response_1028 response, LoadOptions loadOptions) {
                        if (response != null) {
                            if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                                if (getView() != null) {
                                    getView().showCoinState(response.moneyAmount, response.giftAmount);
                                    getView().showRecords(refresh, response.items);
                                    getView().finishRefreshing();
                                    // With pageSize 20, a page of 20 items keeps load-more on,
                                    // while 19 or fewer turn it off.
                                    int size = response.items.size();
                                    // A short page means there is nothing more to load
                                    if (size < getModel().pageSize()) {
                                        getView().disableLoadMore();
                                        hasMore = false;
                                    } else {
                                        hasMore = true;
                                    }
                                }
                            }

                            ToastUtil.showMessage(response.errMsg);
                        }

                        // Cleared whether or not the result succeeded, so the next load can go
                        // ahead.
                        loading = false;
                        if (getView() != null) {
                            getView().finishRefreshing();
                            getView().hideWaiting();
                        }
                    }

                    @Override
                    public void onException(int requestType, int errorCode, LoadOptions options, Throwable e) {
                        // Exceptions are handed to the shared helper instead of being handled
                        // here.
                        DataListenerHelper.dispatchException(this, requestType, errorCode, options, e);
                    }
                }, true);
    }

    @Override
    public void loadNextPage() {
        loadRecords(false);
    }

    @Override
    public void onDatePicked(int year, int month) {
        this.year = year;
        this.month = month;
        // The header is relabelled before the reload, so it shows the new month while the request
        // runs.
        getView().setYearMonth(this.year, this.month);
        loadRecords(true);
    }

    @Override
    public void onScrollChanged() {
        if (getView() == null) {
            return;
        }
        if (isLoading()) {
            return;
        }
        // With pageSize 20, 20 rows shown and hasMore true, the view is asked to load more; with
        // 15 rows nothing happens.
        if (getView().getItemCount() >= getModel().pageSize() && hasMore) {
            getView().loadMore();
        }
    }

    @Override
    public void onSelectDate() {
        getView().showDatePicker(year, month);
    }
}
