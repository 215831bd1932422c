package com.tormelin.bookread.vipimage;

import android.os.RemoteException;

/** The reading service as the image reader calls it. */
public interface RemoteBookService {
    /** Reloads the reading settings. */
    void refresh() throws RemoteException;

    /** Records the file now read and its display name. */
    void update(String filePath, String name) throws RemoteException;
}
