/*
 * Holds one download task's fields, writes it to and reads it from a Parcel, and rebuilds it from
 * a stored row through fromRow. Several getter and setter pairs are aliases of one field (url,
 * path, state, name), so setting one changes what the others return. The callbackFlag bits are
 * tested by the should and is methods, and onDownloadComplete sets the completed state through
 * onComplete, which subclasses can extend.
 */
package com.tormelin.download;

import android.os.Parcel;
import android.text.TextUtils;

import app.storage.StorageUtils;

/**
 * One download task of the download service: what to fetch (url, type, name), where to (path),
 * its state (DownloadManagerService.STATE_*), sizes and the callback flags that say what to do
 * with the finished file.
 */
public class DownloadData implements TaskInfo {
    /** callbackFlag bits. */
    public static final int FLAG_OPEN_AS_BOOK = 0x1;
    /**
     * Each flag is one distinct bit, so flags combine with OR and are tested with AND; e.g. 0x11
     * means open as book and open as file, while 0x10000000 sets only FLAG_SHOW_TOAST.
     */
    public static final int FLAG_OPEN_AS_FILE = 0x10;
    public static final int FLAG_OPEN_IN_BROWSER = 0x100;
    public static final int FLAG_OPEN_IN_INFO = 0x1000;
    public static final int FLAG_KEEP_NAME = 0x10000;
    public static final int FLAG_SHOW_TOAST = 0x10000000;

    String id;
    int type;
    String name;
    String url;
    String realUrl;
    String path;
    /**
     * New tasks start in STATE_NEW; fromRow and the Parcel constructor overwrite it.
     */
    int state = DownloadManagerService.STATE_NEW;
    int sessionId;
    int priority;
    int wifiOnly;
    String category;
    String typeName;
    String source;
    String channel;
    String statData;
    String bookId;
    int callbackFlag;
    /**
     * Sizes are kept as strings; getProgress parses them and falls back to 0.
     */
    String downloadedSize;
    String totalSize;
    boolean autoDownload;

    /** An old-style history entry. */
    public static class DownloadTaskRecord extends app.item.DownloadTaskRecord {
    }

    public DownloadData() {
    }

    /** A task as DatabaseManager stores it. */
    public static DownloadData fromRow(int type, String id, String path, String url, String downloadedSize, int state,
                                       String totalSize, String name, String typeName, String category, int priority,
                                       int wifiOnly, String source, String channel, String statData) {
        // realUrl, sessionId, bookId, callbackFlag and autoDownload are not row columns and keep
        // their defaults (null, 0 or false), so a task read back this way has no callback flags
        // set.
        DownloadData d = new DownloadData();
        d.type = type;
        d.id = id;
        d.path = path;
        d.url = url;
        d.downloadedSize = downloadedSize;
        d.state = state;
        d.totalSize = totalSize;
        d.name = name;
        d.typeName = typeName;
        d.category = category;
        d.priority = priority;
        d.wifiOnly = wifiOnly;
        d.source = source;
        d.channel = channel;
        d.statData = statData;
        return d;
    }

    /**
     * Reads the 20 fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field on one side only shifts every later value.
     */
    protected DownloadData(Parcel in) {
        id = in.readString();
        type = in.readInt();
        name = in.readString();
        url = in.readString();
        realUrl = in.readString();
        path = in.readString();
        state = in.readInt();
        sessionId = in.readInt();
        priority = in.readInt();
        wifiOnly = in.readInt();
        category = in.readString();
        typeName = in.readString();
        source = in.readString();
        channel = in.readString();
        statData = in.readString();
        bookId = in.readString();
        callbackFlag = in.readInt();
        downloadedSize = in.readString();
        totalSize = in.readString();
        // The boolean travels as an int: 1 for true, 0 for false.
        autoDownload = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeInt(type);
        out.writeString(name);
        out.writeString(url);
        out.writeString(realUrl);
        out.writeString(path);
        out.writeInt(state);
        out.writeInt(sessionId);
        out.writeInt(priority);
        out.writeInt(wifiOnly);
        out.writeString(category);
        out.writeString(typeName);
        out.writeString(source);
        out.writeString(channel);
        out.writeString(statData);
        out.writeString(bookId);
        out.writeInt(callbackFlag);
        out.writeString(downloadedSize);
        out.writeString(totalSize);
        out.writeInt(autoDownload ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a DownloadData from a Parcel.
     */
    public static final Creator<DownloadData> CREATOR = new Creator<DownloadData>() {
        @Override
        public DownloadData createFromParcel(Parcel in) {
            return new DownloadData(in);
        }

        @Override
        public DownloadData[] newArray(int size) {
            return new DownloadData[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The save name is the task name itself.
     */
    public String getSaveName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Alias of url; setDownloadUrl and setUrl change the same field.
     */
    public String getDownloadUrl() {
        return url;
    }

    public void setDownloadUrl(String url) {
        this.url = url;
    }

    /** The url that a redirect led to. */
    public void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * getPath, getFilePath and getSavePath all return the one path field.
     */
    public String getFilePath() {
        return path;
    }

    public void setFilePath(String path) {
        this.path = path;
    }

    public String getSavePath() {
        return path;
    }

    /** The file name of the path, else the name. */
    public String getFileName() {
        // Example: path /sdcard/books/a.txt gives a.txt; a path with no slash gives itself, since
        // lastIndexOf returns -1 and the substring starts at 0. An empty or null path falls back
        // to name.
        return TextUtils.isEmpty(path) ? name : path.substring(path.lastIndexOf('/') + 1);
    }

    /** download/<name or the url's last segment> under the storage root. */
    public String getDefaultPath() {
        // Example: with no name and a url ending /files/book.zip?v=2, the query is cut at the '?',
        // book.zip is kept, and the result is the full path of download/book.zip.
        String file = name;
        if (TextUtils.isEmpty(file) && url != null) {
            String u = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
            file = u.substring(u.lastIndexOf('/') + 1);
        }
        return StorageUtils.resolveFullPath("download/" + file);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * getStatus and setStatus are aliases of getState and setState.
     */
    public int getStatus() {
        return state;
    }

    public void setStatus(int status) {
        state = status;
    }

    public boolean isCompleted() {
        return state == DownloadManagerService.STATE_COMPLETED;
    }

    public boolean isDownloadDone() {
        return isCompleted();
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getPriority() {
        return priority;
    }

    public int getWifiOnly() {
        return wifiOnly;
    }

    public String getCategory() {
        return category;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getSource() {
        return source;
    }

    public String getChannel() {
        return channel;
    }

    public String getStatData() {
        return statData;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setCallbackFlag(int callbackFlag) {
        this.callbackFlag = callbackFlag;
    }

    /**
     * Each test masks callbackFlag with its own bit, so the results are independent and any mix of
     * them can be true.
     */
    public boolean shouldOpenAsBook() {
        return (callbackFlag & FLAG_OPEN_AS_BOOK) != 0;
    }

    public boolean shouldOpenAsFile() {
        return (callbackFlag & FLAG_OPEN_AS_FILE) != 0;
    }

    public boolean isOpenInBrowser() {
        return (callbackFlag & FLAG_OPEN_IN_BROWSER) != 0;
    }

    public boolean isOpenInInfo() {
        return (callbackFlag & FLAG_OPEN_IN_INFO) != 0;
    }

    public boolean isKeepName() {
        return (callbackFlag & FLAG_KEEP_NAME) != 0;
    }

    public boolean isShowToast() {
        return (callbackFlag & FLAG_SHOW_TOAST) != 0;
    }

    public String getDownloadedSize() {
        return downloadedSize;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public void setDownloadedSize(String size) {
        downloadedSize = size;
    }

    public void setTotalSize(String size) {
        totalSize = size;
    }

    /** Downloaded share in tenths of a percent (0 to 1000). */
    public int getProgress() {
        // Example: 250 downloaded of a total of 1000 gives 250 * 1000 / 1000 = 250, i.e. 25.0%. A
        // total of 0 or below gives 0, and a null or non-numeric size throws inside the try and
        // also gives 0.
        try {
            long total = Long.parseLong(totalSize);
            return total > 0 ? (int) (Long.parseLong(downloadedSize) * 1000 / total) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    /** Called by the service when the file is complete. */
    public void onDownloadComplete() {
        // Only passes on, so a subclass that overrides onComplete runs on completion; an override
        // that skips super leaves the state unchanged.
        onComplete();
    }

    /** Marks the task completed; subclasses add what to do with the file. */
    public void onComplete() {
        state = DownloadManagerService.STATE_COMPLETED;
    }
}
