package com.tormelin.common;

/** Binds connections to the download service; see {@link ServiceBinder}. */
public class DownloadServiceBinder {
    public static ServiceBinder getInstance() { return ServiceBinder.getInstance(); }
}
