package pageload;

/** A chapter of an online book ready to read; see {@link page.PageResult}. */
public class PageResult extends page.PageResult {
    public final int chapterIndex;

    public PageResult(String filePath, int chapterIndex) {
        super(filePath);
        this.chapterIndex = chapterIndex;
    }
}
