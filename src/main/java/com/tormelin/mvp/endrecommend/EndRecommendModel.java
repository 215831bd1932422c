/*
 * Holds the state behind the end-of-book recommendation screen: the loaded Response_40026, the
 * book id (stored through setCacheFilePath), a store-mode flag, the ad list and the share strings.
 * setResponse copies the hint, style, comment, reward and gift actions and ads out of the
 * response, and setBooks and setAds can replace the books and ads later. getCachedChapters builds
 * the share data from the first bookshelf row for the stored book id, so setCacheFilePath must run
 * before it.
 */
package com.tormelin.mvp.endrecommend;

import com.tormelin.ApplicationInit;
import com.tormelin.AppConstants;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.database.DatabaseManager;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public class EndRecommendModel implements EndRecommenContract.EndRecommenModel{

    private ProtocolData.Response_40026 endingResponse = null;
    private String styleDesc;
    private String bookId;

    private boolean showing;
    private int style;

    private String shareImageUrl = null;
    private String shareTitle = ResourceUtil.getString(R.string.person_share);
    private String shareUrl;
    private String bookName = null;
    private String shareText;
    private String commentAction = null;
    private String rewardAction = null;
    private String giftAction = null;

    ArrayList<ProtocolData.Response_40026_AdInfo> ads;

    @Override
    public ProtocolData.Response_40026 getResponse(){
        return endingResponse;
    }

    /**
     * Returns the response's unReadNum as text, or an empty string before any response is set. The
     * presenter passes this value to showMessage2.
     */
    @Override
    public String getBookId() {
        if (endingResponse != null) {
            return endingResponse.unReadNum + "";
        }
        return "";
    }

    @Override
    public boolean isStoreMode() {
        return showing;
    }

    @Override
    public String[] getCachedChapters() {
        // This block runs again on every call while any of the three fields is null, for example
        // when no shelf row exists for the book id. Once a row supplies all three, later calls
        // skip the block and return the stored values.
        if (this.bookName == null
                || this.shareImageUrl == null
                || this.shareTitle == null) {
            ArrayList<BookshelfManager.BookShelfItem> items = DatabaseManager.getInstance().queryBookShelfItems(bookId);
            if (items != null && items.size() > 0) {
                BookshelfManager.BookShelfItem item = items.get(0);
                this.bookName = item.bookName;
                this.shareImageUrl = item.coverUrl;
                this.shareTitle = item.title;
            }
            String param = String.format(ApplicationInit.appContext.getString(R.string.share_url_parameter),
                    ApplicationInit.deviceIdentifier,
                    bookId);
            // The default URL is the pay URL plus the formatted device and book parameter. The
            // first product flag below replaces it with a book-details URL, and otherwise the
            // second flag replaces it with the bare pay URL.
            this.shareUrl = AppConstants.defaultPayUrl + param;
            if(ResourceUtil.getBoolean(R.bool.is_ereader_spain_product)) {
                shareUrl = String.format(ResourceUtil.getString(R.string.book_details_share_url), bookId);
            }else if (ResourceUtil.getBoolean(R.bool.is_stories_product)) {
                shareUrl = AppConstants.defaultPayUrl;
            }

            String share = ApplicationInit.appContext.getResources().getString(R.string.changdu_share);
            String appName = ApplicationInit.appContext.getResources().getString(R.string.app_name);
            int length = share.length() + appName.length();

            // Caps the name so that prefix, name and app name fit in 130 characters. For example,
            // with a 6-character prefix and a 4-character app name the limit is 120, so a
            // 150-character name is cut to 120 and ends with "···@" instead of "。@".
            if (this.bookName != null && this.bookName.length() > 130 - length) {
                this.bookName = this.bookName.substring(0, 130 - length);
                this.shareText = share + this.bookName + "···@" + appName;
            } else {
                this.shareText = share + this.bookName + "。@" + appName;
            }

        }
        // The order is image URL, text, title, URL, and the presenter reads the array by these
        // positions.
        return new String[]{shareImageUrl, shareText, shareTitle, shareUrl};
    }

    @Override
    public void setResponse(ProtocolData.Response_40026 response) {
        this.endingResponse = response;
        if (endingResponse != null) {
            styleDesc = response.hint;
            style = response.style;
            commentAction = endingResponse.commentAction;
            rewardAction = endingResponse.rewardAction;//打赏action
            giftAction = endingResponse.giftAction;//贈禮action
            ads = response.ads;
        }
    }

    @Override
    public void setBooks(ArrayList<ProtocolData.Response_40026_BookInfo> data) {
        // Requires an earlier setResponse with a non-null response that has a books list. The list
        // is edited in place, so the object returned by getResponse sees the new books.
        endingResponse.books.clear();
        endingResponse.books.addAll(data);
    }

    @Override
    public void setAds(ArrayList<ProtocolData.Response_40026_AdInfo> ads) {
        this.ads = ads;
    }


    @Override
    public void setCacheFilePath(String cacheFilePath) {
        bookId = cacheFilePath;
    }

    @Override
    public void setStoreFlag(boolean show) {
        showing = show;
    }

    @Override
    public boolean isEmpty() {
        if (endingResponse != null && endingResponse.books != null && endingResponse.books.size() != 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String getCacheFilePath() {
        return bookId;
    }

    @Override
    public boolean isAdShown() {
        // True when any one of the comment, gift or reward actions is null, which includes the
        // time before any response is set.
        boolean shown =  commentAction == null || giftAction == null || rewardAction == null;
        return shown;
    }

    @Override
    public ArrayList<ProtocolData.Response_40026_AdInfo> getAds() {
        return ads;
    }
}
