/*
 * Declares the interfaces that tie the transactions screen together: the presenter drives the view
 * through TransactionsView and keeps its paging state in TransactionsModel.
 */
package com.tormelin.mvp.transactions;

import com.tormelin.mvp.BaseModel2;
import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

public class TransactionsContract {

    interface TransactionsView extends MvpView {

        void loadMore();

        void showDatePicker(int year, int month);

        void showRecords(boolean isRefresh, List<ProtocolData.Response_1028_Item> items);

        void enableLoadMore();

        void disableLoadMore();

        void showCoinState(int currentCoinAmount, int currentGiftAmount);

        void finishRefreshing();

        void showLoadError();

        void setYearMonth(int year, int month);

        /**
         * The number of rows already shown, which the presenter uses to gate further page loads.
         */
        int getItemCount();
    }

    interface TransactionsPresenter extends Presenter {

        void loadRecords(boolean isRefresh);

        void loadNextPage();

        void onDatePicked(int year, int month);

        void onScrollChanged();

        void onSelectDate();
    }

    /**
     * Holds page bookkeeping only; the records themselves live in the view's adapter.
     */
    interface TransactionsModel extends BaseModel2 {

        int pageSize();

        int nextPageIndex();

        int resetPageIndex();
    }

}
