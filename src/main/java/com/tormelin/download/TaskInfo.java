package com.tormelin.download;

import android.os.Parcelable;

/**
 * A task handed to the download service (a DownloadData).
 */
public interface TaskInfo extends Parcelable {
}
