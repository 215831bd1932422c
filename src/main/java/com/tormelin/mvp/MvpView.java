/*
 * Operations a presenter may call on its screen: messages, error codes, the waiting indicator, the
 * context and action strings.
 */
package com.tormelin.mvp;

import android.content.Context;

import androidx.annotation.StringRes;

public interface MvpView {
    void showMessage(String message);

    void showMessageRes(@StringRes int resId);

    void showErrorMessage(int errorCode);

    void showDefaultWaiting();

    Context getContext();

    void hideWaiting();

    void executeAction(String nd);
}
