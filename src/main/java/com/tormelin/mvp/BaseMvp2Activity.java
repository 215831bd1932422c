/*
 * Base activity on the frame BaseActivity that owns a presenter. It creates the presenter via
 * createPresenter in onCreate and forwards content-changed and destroy events to it. It implements
 * the MvpView messages with toasts and passes actions to the registered ActionRouter handler.
 */
package com.tormelin.mvp;

import android.content.Context;
import android.os.Bundle;

import com.tormelin.common.ToastUtil;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.frameutil.ActionRouter;

public abstract class BaseMvp2Activity<P extends Presenter> extends BaseActivity implements MvpView {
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
        // Relies on onCreate having created the presenter before any content view is set.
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
        if (presenter != null) {
            // Notifies the presenter before super.onDestroy; BasePresenter drops its view
            // reference there.
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void showErrorMessage(int errorCode) {
        ToastUtil.showToast("errorCode:" + errorCode);
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void executeAction(String nd) {
        // Actions are silently dropped when no ActionRouter handler is registered.
        if(null != ActionRouter.getHandler()){
            ActionRouter.getHandler().handle(this, nd);
        }
    }

}
