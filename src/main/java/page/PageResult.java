package page;

/** A chapter page ready to read: the file that holds its text. */
public class PageResult {
    public final String filePath;

    public PageResult(String filePath) {
        this.filePath = filePath;
    }
}
