package com.tormelin.download;

import android.content.ServiceConnection;

/**
 * A screen's connection to the download service (DownloadManagerService): subclasses hand the
 * service their callback once connected.
 */
public abstract class DownloadStateListener implements ServiceConnection {
}
