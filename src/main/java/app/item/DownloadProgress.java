/*
 * Mutable holder for one download's progress: percent, status, total and downloaded byte counts,
 * and a file name. Numeric fields start at 0 and fileName starts at null. No setter derives one
 * value from another, so a caller that sets downloadedBytes to 512 of totalBytes 2048 must also
 * set percent to 25 itself, or getPercent still returns 0.
 */
package app.item;

public class DownloadProgress {
    private int percent = 0;
    private int status = 0;
    private long totalBytes = 0;
    private String fileName;
    private long downloadedBytes = 0;

    public DownloadProgress() {

    }

    public int getPercent() {
        return this.percent;
    }

    public int getStatus() {
        return this.status;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public String getFileName() {
        return this.fileName;
    }

    public long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDownloadedBytes(long downloadBytes) {
        this.downloadedBytes = downloadBytes;
    }
}
