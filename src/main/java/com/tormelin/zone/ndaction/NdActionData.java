package com.tormelin.zone.ndaction;

/**
 * Data an action may carry from its caller (see NdActionBase.NdActionUrl).
 */
public class NdActionData {
    public static class ItemData {
    }

    public static class DownloadTaskInfo {
    }

    public static class DownloadTaskRecord {
    }
}
