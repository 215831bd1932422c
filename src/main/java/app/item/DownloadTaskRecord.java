/*
 * Mutable download record that also serves as a ListItem. It holds the same kind of task data as
 * DownloadTaskInfo and adds a hash, a state, a task name and a delete flag. Setters store values
 * as given, with no validation. The display methods read localPath: getName and getImagePath pick
 * out images by extension, getTitle handles .zip files differently, and fileExists checks the file
 * on disk, so localPath must be set first. The reading position from setLocation and the byte
 * count from setDownloadedBytes share one field.
 */
package app.item;

import android.graphics.drawable.Drawable;

import java.io.File;

import common.ListItem;

public class DownloadTaskRecord implements ListItem {
    private String mimeType;
    private String downloadUrl;
    private String localPath;
    private String appName;
    /**
     * hash and md5 are independent fields; setting one leaves the other unchanged.
     */
    private String hash;
    private Drawable icon;
    private int total;
    private String displayName;
    private String packageName;
    private String md5;
    private int flags = 0;
    /**
     * Starts at -1, not 0, until setStartTime is called.
     */
    private long startTime = -1;
    private String appVersion;
    private long downloadedBytes;
    /**
     * Starts at 1 until setState changes it.
     */
    private int state = 1;
    /**
     * getItemType returns this value; it is final, so every instance reports 10001.
     */
    private final int notificationId = 10001;
    /**
     * getAction returns this value, which is 7 for every instance.
     */
    private final int actionCode = 7;
    private int errorCode;
    private String savePath;
    private String fileName;
    private int downloadStatus;
    private int progress;
    private int percent;
    private long fileSize;
    private int chunkCount;
    private String taskName;
    private int deleteFlag;

    public DownloadTaskRecord() {
    }

    /**
     * progress and percent are kept apart, and no method derives either one from downloadedBytes
     * or fileSize.
     */
    public int getProgress() {
        return this.progress;
    }

    public String getSavePath() {
        return this.savePath;
    }

    // The literal string "null" counts as no file name.
    public String getFileName() {
        // Returned trimmed, so " a.txt " gives "a.txt"; the stored field keeps the spaces.
        return (this.fileName == null || this.fileName.equals("null")) ? null : this.fileName.trim();
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public int getDownloadStatus() {
        return this.downloadStatus;
    }

    public boolean fileExists() {
        // Tests localPath rather than savePath; the File constructor throws NullPointerException
        // if localPath is null.
        return new File(this.localPath).exists();
    }

    // Image files are named by their base name, everything else by the file name.
    @Override
    public String getName() {
        // Matching runs on a lower-cased copy, so "PAGE.BMP" is treated as an image.
        String lowerCase = this.localPath.toLowerCase();
        if (lowerCase.endsWith(".jpg") || lowerCase.endsWith(".gif") || lowerCase.endsWith(".bmp")) {
            String path = this.localPath;
            // For "/books/img/page.bmp" the slice runs from just after the last '/' to the last
            // '.', giving "page"; a path with no '/' starts the slice at index 0.
            return path.substring(path.lastIndexOf("/") + 1, this.localPath.lastIndexOf("."));
        }
        // Returns the stored fileName as it is, untrimmed, and lets the literal "null" through,
        // unlike getFileName.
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
        // Other image types, such as .png, get null.
        if (lowerCase.endsWith(".jpg") || lowerCase.endsWith(".bmp") || lowerCase.endsWith(".gif")) {
            return this.localPath;
        }
        return null;
    }

    @Override
    public boolean isFileItem() {
        return true;
    }

    @Override
    public int getAction() {
        return this.actionCode;
    }

    @Override
    public int getPriority() {
        // Fixed priority, the same for every instance.
        return 101;
    }

    // Zip archives show the display name, other files their file name.
    @Override
    public String getTitle() {
        String lowerCase = this.localPath.toLowerCase();
        if (lowerCase.endsWith(".zip")) {
            // Null when no display name has been set.
            return this.displayName;
        }
        String path = this.localPath;
        // Keeps the extension: "/a/b/notes.txt" gives "notes.txt".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public int getItemType() {
        return this.notificationId;
    }

    @Override
    public String getSubtitle() {
        // No record has a subtitle.
        return null;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getHash() {
        return this.hash;
    }

    public String getAppName() {
        return this.appName;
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

    public String getMd5() {
        return this.md5;
    }

    public int getFlags() {
        return this.flags;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    /**
     * Returns whichever of setDownloadedBytes or setLocation wrote last, since both store into
     * this one field.
     */
    public long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    public int getState() {
        return this.state;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public int getPercent() {
        return this.percent;
    }

    public String getTaskName() {
        return this.taskName;
    }

    public int getChunkCount() {
        return this.chunkCount;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setHash(String hash) {
        this.hash = hash;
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

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    /** The reading position (MarkExcursion) of a history record, kept as downloadedBytes. */
    public void setLocation(long location) {
        // A later call to setDownloadedBytes overwrites this value, and a later setLocation
        // overwrites theirs.
        this.downloadedBytes = location;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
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

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}
