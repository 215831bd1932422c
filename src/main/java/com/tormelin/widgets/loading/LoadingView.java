package com.tormelin.widgets.loading;

/** A loading indicator that a screen can show over its content. */
public interface LoadingView {

    void show();

    void hide();

    boolean isShowing();
}
