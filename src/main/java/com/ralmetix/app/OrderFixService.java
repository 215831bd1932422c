package com.ralmetix.app;

import android.app.Service;

/**
 * Service of a pay channel that completes orders left unfinished.
 */
public abstract class OrderFixService extends Service {

    public interface OrderFixListener {
        void onComplete();
    }
}
