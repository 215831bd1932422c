package com.tormelin.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface of the bound download service. Keys are task ids; type is the task type. The
 * other names that screens use pass on to these.
 */
public interface DownloadService extends IInterface {
    boolean hasActiveTask(String type) throws RemoteException;

    void addTask(TaskInfo data) throws RemoteException;

    void setCallback(DownloadCallback callback) throws RemoteException;

    void deleteTask(int type, String key) throws RemoteException;

    void cancelTask(int type, String key) throws RemoteException;

    void pauseTask(int type, String key) throws RemoteException;

    void resumeTask(int type, String key, String name, String url) throws RemoteException;

    void notifyWaitTask(int type, String key) throws RemoteException;

    default void enqueue(DownloadData data) throws RemoteException {
        addTask(data);
    }

    default void setDownloadCallback(DownloadCallback callback) throws RemoteException {
        setCallback(callback);
    }

    default void pauseDownload(int type, String key) throws RemoteException {
        pauseTask(type, key);
    }

    default void startDownload(int type, String key, String name, String url) throws RemoteException {
        resumeTask(type, key, name, url);
    }

    default void cancelDownload(int type, String key) throws RemoteException {
        cancelTask(type, key);
    }

    default void deleteDownload(int type, String key) throws RemoteException {
        deleteTask(type, key);
    }

    /** The service side, returned from onBind; bound clients in this process get it as is. */
    abstract class DownloadBinder extends Binder implements DownloadService {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
