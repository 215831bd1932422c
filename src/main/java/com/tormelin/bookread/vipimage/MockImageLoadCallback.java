package com.tormelin.bookread.vipimage;

import android.os.Binder;

/** The binder of the reading service; clients in this process cast it to RemoteBookService. */
public abstract class MockImageLoadCallback extends Binder implements RemoteBookService {
}
