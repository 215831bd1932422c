/*
 * Lifecycle hooks that the MVP base activities forward to their presenter.
 */
package com.tormelin.mvp;

import android.os.Bundle;

public interface Presenter {

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onContentChanged();

}
