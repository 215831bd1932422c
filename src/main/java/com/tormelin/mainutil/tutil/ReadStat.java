package com.tormelin.mainutil.tutil;

/** Values of the reading statistics. */
public class ReadStat {
    /** The dstat sent when a link carries none. */
    public static final String DEFAULT = ReadStatReporter.DEFAULT_DSTAT;
}
