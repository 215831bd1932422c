/*
 * Adapts data callbacks to an MvpView: when a view is set, each pulled result or error first hides
 * the waiting indicator. A successful result goes to onSuccess, any other result state shows the
 * result's errMsg, and an error shows a message picked by resultId.
 */
package com.tormelin.common.data;

import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.BaseNdData;

public class MvpDataListener<T extends BaseNdData> implements DataListener<T> {

    private MvpView view;

    public MvpDataListener(MvpView view) {
        this.view = view;
    }

    @Override
    public final void onPulled(int type, T result, LoadOptions options) {
        if (view != null) {
            view.hideWaiting();
        }

        // A null result stops here after the indicator is hidden, so neither onSuccess nor a
        // message runs.
        if (result == null) return;

        if (result.resultState == BaseNdData.RESULT_SUCCSSED) {
            onSuccess(result);
        } else if (view != null) {
            view.showMessage(result.errMsg);
        }
    }

    /**
     * Empty hook for subclasses; onPulled and onError are final, so this is where success handling
     * goes.
     */
    protected void onSuccess(T result) {

    }

    @Override
    public final void onError(int type, int resultId, LoadOptions options) {
        if (view != null) {
            view.hideWaiting();

            view.showErrorMessage(resultId);
        }
    }

    @Override
    public void onException(int type, int resultId, LoadOptions options, Throwable e) {
        DataListenerHelper.dispatchException(this, type, resultId, options, e);
    }
}
