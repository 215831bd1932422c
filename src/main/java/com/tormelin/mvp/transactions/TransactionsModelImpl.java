/*
 * Counts pages upward from one in steps of one, with twenty records per page.
 */
package com.tormelin.mvp.transactions;

public class TransactionsModelImpl implements TransactionsContract.TransactionsModel {
    private int firstPage = 1;
    private int pageIndex = firstPage;

    @Override
    public int pageSize() {
        return 20;
    }

    @Override
    public int nextPageIndex() {
        // A post-increment: it returns the page to request now and then advances, so after a reset
        // the first call yields 1 and the next yields 2.
        return pageIndex++;
    }

    @Override
    public int resetPageIndex() {
        pageIndex = firstPage;
        return pageIndex;
    }
}
