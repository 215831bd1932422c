/*
 * Mutable record of one download task that also serves as a ListItem. Plain getters and setters
 * hold ids, URLs, paths, sizes, counters and timestamps without checks or derived values. The
 * ListItem methods work out what a list shows from localPath: getName and getImagePath treat .jpg,
 * .gif and .bmp files as images, getTitle handles .zip files differently, and fileExists checks
 * that path on disk, so localPath must be set before any of them is called. Item type, action and
 * priority are fixed values, the same for every instance.
 */
package app.item;

import android.graphics.drawable.Drawable;

import java.io.File;

import common.ListItem;

public class DownloadTaskInfo implements ListItem {

    private Drawable icon;
    private boolean selected = false;
    /**
     * getItemType returns this value; it is final and has no setter, so every instance reports
     * 10001.
     */
    private final int itemType = 10001;
    /**
     * getAction returns this value, which is 7 for every instance.
     */
    private final int actionCode = 7;
    /**
     * Always true, whatever the path or status.
     */
    @Override
    public boolean isFileItem() {
        return true;
    }

    public DownloadTaskInfo() {
    }

    public int getTaskId() {
        return this.taskId;
    }

    public String getCreator() {
        return this.creator;
    }

    /**
     * percent and progress are separate fields with separate setters; neither is computed from
     * downloadedBytes or fileSize, so the caller has to keep them consistent.
     */
    public int getPercent() {
        return this.percent;
    }

    public int getProgress() {
        return this.progress;
    }

    public String getSavePath() {
        return this.savePath;
    }

    // The literal string "null" counts as no file name.
    public String getFileName() {
        // Non-null names are returned trimmed, so " book.epub " gives "book.epub", while the field
        // itself keeps the spaces.
        return (this.fileName == null || this.fileName.equals("null")) ? null : this.fileName.trim();
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public int getDownloadStatus() {
        return this.downloadStatus;
    }

    public boolean fileExists() {
        // Checks localPath rather than savePath; a null localPath makes the File constructor throw
        // NullPointerException.
        return new File(this.localPath).exists();
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public int getItemType() {
        return this.itemType;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public int getTotal() {
        return this.total;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public int getSortOrderCode() {
        return this.sortOrderCode;
    }

    public int getChunkCount() {
        return this.chunkCount;
    }

    public String getMd5() {
        return this.md5;
    }

    public long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    public String getExtra() {
        return this.extra;
    }

    public int getFlags() {
        return this.flags;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    public void setLocalPath(String path) {
        this.localPath = path;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSortOrderCode(int sortOrderCode) {
        this.sortOrderCode = sortOrderCode;
    }

    public void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setDownloadedBytes(long downloadBytes) {
        this.downloadedBytes = downloadBytes;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * Fields without an initializer start at Java defaults, 0 for numbers and null for strings,
     * and their getters return those until the matching setter runs.
     */
    private int progress;
    private int percent;
    private String displayName;
    private int chunkCount;
    private String fileName;
    private String savePath;
    private String creator;
    private String mimeType;
    private String packageName;
    private int errorCode;
    private int taskId;
    private long endTime;
    private int flags = 0;
    private String appName;
    private String appVersion;
    private int downloadStatus;
    private String localPath;
    private String downloadUrl;
    private long downloadedBytes;
    private long startTime;
    private int sortOrderCode = 0;
    private long fileSize;
    private int retryCount;
    private String md5;
    private String extra;
    private int total;

    // Image files are named by their base name, everything else by the file name.
    @Override
    public String getName() {
        // The test runs on a lower-cased copy, so "Cover.JPG" also counts as an image.
        String lowerCase = this.localPath.toLowerCase();
        if (lowerCase.endsWith(".jpg") || lowerCase.endsWith(".gif") || lowerCase.endsWith(".bmp")) {
            String path = this.localPath;
            // Takes the text between the last '/' and the last '.': "/sdcard/pics/cover.jpg" gives
            // "cover". With no '/', lastIndexOf returns -1, so the substring starts at 0 and
            // "cover.gif" gives "cover".
            return path.substring(path.lastIndexOf("/") + 1, this.localPath.lastIndexOf("."));
        }
        // Returns the raw field, unlike getFileName, so surrounding spaces stay and the literal
        // "null" is passed through.
        return this.fileName;
    }

    @Override
    public Drawable getIcon() {
        return this.icon;
    }

    @Override
    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    // Only image files have an image path.
    @Override
    public String getImagePath() {
        String lowerCase = this.localPath.toLowerCase();
        // Only these three extensions qualify, so "photo.png" or "photo.jpeg" returns null.
        if (lowerCase.endsWith(".jpg") || lowerCase.endsWith(".bmp") || lowerCase.endsWith(".gif")) {
            return this.localPath;
        }
        return null;
    }

    @Override
    public int getAction() {
        return this.actionCode;
    }

    @Override
    public int getPriority() {
        // Same priority for every instance.
        return 101;
    }

    // Zip archives show the display name, other files their file name.
    @Override
    public String getTitle() {
        String lowerCase = this.localPath.toLowerCase();
        if (lowerCase.endsWith(".zip")) {
            // Null if setDisplayName was never called.
            return this.displayName;
        }
        String path = this.localPath;
        // Returns everything after the last '/' and keeps the extension: "/d/x/book.epub" gives
        // "book.epub", and a path without '/' is returned whole.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String getSubtitle() {
        // No download item has a subtitle.
        return null;
    }
}
