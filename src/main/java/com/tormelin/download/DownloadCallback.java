/*
 * Declares download event callbacks with empty defaults and two naming layers: the service calls
 * short names such as onStarted or onPaused, which run through deliver to an onDownload* method,
 * and some of those pass on again to a second name. A screen overrides whichever name it uses; if
 * it overrides a passing-on method without calling super, the method behind it no longer hears
 * that event.
 */
package com.tormelin.download;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Download events that the download service reports to a screen. Screens override the
 * onDownload* methods they need; the service calls the short names, which pass the event on and
 * drop a failed delivery.
 */
public interface DownloadCallback extends IInterface {
    default void onDownloadSize(int type, String id, long size) throws RemoteException {
    }

    default void onDownloadBytes(int type, String id, long current, long total) throws RemoteException {
    }

    default void onDownloadStopped(int type, String id) throws RemoteException {
    }

    default void onDownloadStarted(int type, String id) throws RemoteException {
    }

    default void onDownloadRemoved(int type, String id) throws RemoteException {
    }

    default void onDownloadProgress(int type, String id, int progress) throws RemoteException {
    }

    default void onDownloadFailed(int type, String id) throws RemoteException {
    }

    default void onDownloadCompleted(int type, String id) throws RemoteException {
    }

    default void onDownloadWaiting(int type, String id) throws RemoteException {
    }

    default void onDataChanged() throws RemoteException {
    }

    default void onDownloadListChanged() throws RemoteException {
    }

    /** The same events under the names some screens override; each passes on to the one above. */
    default void onDownloadLength(int type, String id, long length) throws RemoteException {
        onDownloadSize(type, id, length);
    }

    default void onDownloadSizeChanged(int type, String id, long current, long total) throws RemoteException {
        onDownloadBytes(type, id, current, total);
    }

    default void onDownloadPaused(int type, String id) throws RemoteException {
        onDownloadStopped(type, id);
    }

    default void onDownloadCancelled(int type, String id) throws RemoteException {
        onDownloadRemoved(type, id);
    }

    default void onDownloadFinished(int type, String id) throws RemoteException {
        onDownloadCompleted(type, id);
    }

    default void onStarted(int type, String id) {
        deliver(() -> onDownloadStarted(type, id));
    }

    default void onPaused(int type, String id) {
        // A pause goes onPaused, then onDownloadPaused, then onDownloadStopped, unless
        // onDownloadPaused is overridden.
        deliver(() -> onDownloadPaused(type, id));
    }

    default void onRemoved(int type, String id) {
        deliver(() -> onDownloadCancelled(type, id));
    }

    default void onFailed(int type, String id) {
        deliver(() -> onDownloadFailed(type, id));
    }

    default void onCompleted(int type, String id) {
        deliver(() -> onDownloadFinished(type, id));
    }

    default void onWaiting(int type, String id) {
        deliver(() -> onDownloadWaiting(type, id));
    }

    default void onProgress(int type, String id, int progress) {
        deliver(() -> onDownloadProgress(type, id, progress));
    }

    default void onSizeChanged(int type, String id, long current, long total) {
        // Size updates go onSizeChanged, then onDownloadSizeChanged, then onDownloadBytes, with
        // current and total passed unchanged.
        deliver(() -> onDownloadSizeChanged(type, id, current, total));
    }

    /**
     * A RemoteException from the event is caught and printed here, so the short-name methods never
     * throw it to their caller; other exceptions still propagate.
     */
    private void deliver(Event event) {
        try {
            event.run();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** One event delivery. */
    interface Event {
        /**
         * Lets deliver take a lambda whose body may throw RemoteException, which a Runnable
         * cannot.
         */
        void run() throws RemoteException;
    }
}
