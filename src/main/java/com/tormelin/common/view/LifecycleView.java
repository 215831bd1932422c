package com.tormelin.common.view;

/** A page view that follows its screen's lifecycle. */
public interface LifecycleView {

    void pause();

    void resume();

    /** Releases the page's requests and views; the view is not used again. */
    void destroy();
}
