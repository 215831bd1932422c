/*
 * Base presenter that holds its view and a model. The model is built by createModel inside this
 * constructor, so subclass fields are not yet initialized when createModel runs.
 */
package com.tormelin.mvp;

import android.app.Activity;
import android.os.Bundle;

public abstract class BasePresenter<V extends MvpView, M extends BaseModel2> implements Presenter {

    private V view;

    protected Activity activity;
    private M model;

    public BasePresenter(V view) {
        this.view = view;
        // activity stays null when the view is not an Activity.
        if (view instanceof Activity) {
            activity = (Activity) view;
        }
        model = createModel();
    }

    public abstract M createModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        // After this, getView returns null.
        if (view != null) {
            view = null;
        }
    }

    protected M getModel() {
        return model;
    }

    protected V getView() {
        return view;
    }

    @Override
    public void onContentChanged() {

    }
}
