/*
 * Same presenter wiring as BaseMvp2Activity, but on com.tormelin.BaseActivity. The presenter is
 * created in onCreate right after super.onCreate, receives content-changed and destroy events, and
 * is returned by getPresenter.
 */
package com.tormelin.mvp;

import android.content.Context;
import android.os.Bundle;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtil;

/**
 * MVP base on com.tormelin.BaseActivity. Actions go through executeNdAction, and subclasses supply
 * showErrorMessage.
 */
public abstract class BaseMvpActivity<P extends Presenter> extends BaseActivity implements MvpView {
    P presenter;


    protected abstract P createPresenter();

    @Override
    public void showMessageRes(int resId) {
        ToastUtil.showToastRes(resId);
    }

    @Override
    public void showDefaultWaiting() {
        showWaiting(0);
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Assumes onCreate already created the presenter, which holds when subclasses set their
        // layout after super.onCreate, as ChangeLanguageActivity does.
        presenter.onContentChanged();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The presenter is notified before super.onDestroy and clears its view reference there.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void executeAction(String nd) {
        executeNdAction(nd);
    }
}
