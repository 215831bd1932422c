/*
 * Holds one chapter of a book read from a local file: its name, size and ids, the payment or
 * content preview response cached beside that file, and the ads, comments and goods items added
 * afterwards. The constructor reads both preview files, keeps the newer one, then takes the book
 * catalogue's ads through bindChapter; setChapterId repeats that binding while payInfo is null.
 * getMoney, getGiftMoney and isMoneyEnough branch on which preview type was kept, and reset drops
 * the ad state and marks the object released.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.advertise.AdvertiseConverter;
import com.tormelin.advertise.AdvertiseLoader;
import com.tormelin.bookread.text.PreviewFileUtil;
import com.tormelin.bookread.text.readfile.ChapterComments.Comment;
import com.tormelin.bookread.text.readfile.ChapterPayment.PaymentInfo;
import com.tormelin.changdulib.readfile.ChapterExtras;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.payment.PurchaseCache;
import com.tormelin.zone.novelzone.ChapterLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookChapterInfo implements Serializable {
    /**
     * 调用 {@link #reset()} 后置为 true
     */
    public boolean released = false;

    /**
     * Being volatile, a write on one thread is seen by readers on any other without locking.
     */
    public volatile boolean newResponseUpdate = false;

    public boolean isCharge = false;

    public boolean supportBannerInjectOnContent = false;

    public ProtocolData.Response_30010 pageInfo;

    public List<Comment> comments;

    // 购买信息
    public BaseNdData response;

    public ProtocolData.DelAdInfo delAdInfo;

    public PaymentInfo payInfo;

    public ProtocolData.Response_30010_ShopGoodsInfo shopGoodsInfo;

    public String filePath;

    public String bookId, bookName, chapterUrl;

    public int chapterIndex;

    public String chapterName;

    private String chapterId;

    public String extra;

    public long fileSize;

    public List<ChapterExtras.AuthorLink> fileParts;

    public ChapterExtras.AuthorWord fileInfo;

    public List<AdvertiseLoader.AdvertiseUnit> adList;

    public int sequence;

    private boolean hasPayInfo = false;
    private boolean hasHintInfo = false;

    /**
     * @param filePath    章节文件路径
     * @param bookId      书籍ID
     * @param bookName    书名
     * @param chapterUrl  章节地址
     * @param chapterName 章节名，为空时取文件名
     * @param extra       附加信息
     */
    public BookChapterInfo(String filePath, String bookId, String bookName, String chapterUrl, int chapterIndex, String chapterName, String extra) {

        this.filePath = filePath;
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterUrl = chapterUrl;
        this.chapterIndex = chapterIndex;
        this.extra = extra;

        // With no name given, the file name without its extension is used. For example, "/a/b/012
        // Title.txt" gives "012 Title". If the last '.' comes before the last '/', the whole file
        // name is used.
        if (StringUtil.isEmpty(chapterName)) {
            try {
                int start = filePath.lastIndexOf('/') + 1;
                int end = filePath.lastIndexOf(".");
                if (end < start)
                    end = filePath.length();

                // Spaces are stripped by trim and then by trimFirstSpace; any exception here, such
                // as from a null filePath, leaves chapterName null.
                this.chapterName = AppUtil.trimFirstSpace(filePath.substring(start, end).trim());
            } catch (Throwable e) {
            }
        } else {
            this.chapterName = AppUtil.trimFirstSpace(chapterName);
        }

        try {
            // File.length gives 0 for a missing file; a null path throws here and leaves fileSize
            // at 0.
            File file = new File(filePath);
            fileSize = file.length();
        } catch (Throwable e) {
        }

        hasHintInfo = false;
        hasPayInfo = false;

        response = null;

        // Ends as -1 when no preview file is read, otherwise the timestamp of the file whose
        // response is kept.
        lastModified = -1;
        try {
            String listPreviewPath = PreviewFileUtil.toListPreviewName(filePath);
            File file = new File(listPreviewPath);
            // The list preview, when it exists, is parsed as a BuyResponse and its time recorded;
            // any read or parse error is swallowed.
            hasPayInfo = file.exists();
            if (hasPayInfo) {
                lastModified = file.lastModified();
                byte[] data = IoUtil.readBytes(listPreviewPath);
                response = ProtocolData.getInstance().new BuyResponse(data);
            }
        } catch (Throwable e) {
        }

        try {
            String contentPreviewPath = PreviewFileUtil.toContentPreviewName(filePath);
            File file = new File(contentPreviewPath);
            // 内容预览文件较新时优先使用
            if (file.exists() && (!hasPayInfo || (lastModified == -1 || file.lastModified() > lastModified))) {
                hasHintInfo = true;
                hasPayInfo = false;
                byte[] data = IoUtil.readBytes(contentPreviewPath);
                response = ProtocolData.getInstance().new Action_20018_Response(data);
                lastModified = file.lastModified();
            }
        } catch (Throwable e) {
        }

        // chapterId has not been set at this point, so null is passed; bindChapter reads only
        // bookId.
        bindChapter(bookId, getChapterId());
    }

    public BookChapterInfo(String filePath, String bookId, String bookName, String chapterUrl, int chapterIndex, String chapterName) {
        this(filePath, bookId, bookName, chapterUrl, chapterIndex, chapterName, "");
    }

    /**
     * The list is created on the first add, so comments stays null until then.
     */
    public void addComment(Comment comment) {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        comments.add(comment);
    }

    /**
     * Null entities are ignored; the entry is merged by ParagraphCommentUtil into the same
     * goodsItems list that setGoodsItems replaces and getGoodsItem searches.
     */
    public void addPComment(int index, ProtocolData.PCommentEntity x) {
        if (x == null)
            return;
        if (goodsItems == null) {
            goodsItems = new ArrayList<>();
        }

        ParagraphCommentUtil.add(goodsItems, index, x);
    }

    /**
     * Only the ad state is cleared; comments, goods items and the preview response remain.
     */
    public void reset() {
        adList = null;
        supportBannerInjectOnContent = false;
        delAdInfo = null;

        released = true;
    }

    public String getChapterId() {
        return chapterId;
    }

    /**
     * Returns -1 when no preview response was loaded or it is of neither known type.
     */
    public int getGiftMoney() {
        if (response == null)
            return -1;

        if (response instanceof ProtocolData.Action_20018_Response) {
            return ((ProtocolData.Action_20018_Response) response).giftMoney;
        } else if (response instanceof ProtocolData.BuyResponse) {
            return ((ProtocolData.BuyResponse) response).giftMoney;
        }

        return -1;
    }

    public String toDebugString() {
        return "BookChapterInfo{" +
                "newResponseUpdate=" + newResponseUpdate +
                ", isCharge=" + isCharge +
                ", supportBannerInjectOnContent=" + supportBannerInjectOnContent +
                ", filePath='" + filePath + '\'' +
                ", bookId='" + bookId + '\'' +
                ", bookName='" + bookName + '\'' +
                ", chapterUrl='" + chapterUrl + '\'' +
                ", chapterIndex=" + chapterIndex +
                ", chapterName='" + chapterName + '\'' +
                ", chapterId='" + chapterId + '\'' +
                ", fileSize=" + fileSize +
                ", hasPayInfo=" + hasPayInfo +
                ", hasHintInfo=" + hasHintInfo +
                '}';
    }

    /**
     * Follows the same -1 rule as getGiftMoney, reading money instead.
     */
    public int getMoney() {
        if (response == null)
            return -1;

        if (response instanceof ProtocolData.Action_20018_Response) {
            return ((ProtocolData.Action_20018_Response) response).money;
        } else if (response instanceof ProtocolData.BuyResponse) {
            return ((ProtocolData.BuyResponse) response).money;
        }

        return -1;
    }

    private ArrayList<ProtocolData.Response_31002_Item> goodsItems;
    public long lastModified;

    /**
     * Linear scan returning the first item whose pIndex equals i, or null when none match or the
     * list was never created.
     */
    public ProtocolData.Response_31002_Item getGoodsItem(int i) {
        if (goodsItems == null) return null;
        for (ProtocolData.Response_31002_Item item : goodsItems) {
            if (item.pIndex == i) {
                return item;
            }
        }
        return null;
    }

    public ArrayList<ProtocolData.Response_31002_Item> getGoodsItems() {
        return goodsItems;
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * A BuyResponse from the list preview always counts as not enough; with no response, or
     * another type, the result is true.
     */
    public boolean isMoneyEnough() {
        if (response instanceof ProtocolData.BuyResponse)
            return false;

        if (response instanceof ProtocolData.Action_20018_Response)
            return ((ProtocolData.Action_20018_Response) response).isMoneyEnough;

        return true;
    }

    public boolean hasPayOrHint() {
        return hasPayInfo || hasHintInfo;
    }

    public boolean hasHintInfo() {
        return hasHintInfo;
    }

    public boolean hasBookId() {
        return !StringUtil.isEmpty(bookId);
    }

    public boolean isPurchased() {
        // True only when the book has a purchase cache entry and that entry's isAdChapterInvalid
        // accepts this chapter id.
        PurchaseCache.PurchaseCacheEntry entry = PurchaseCache.getEntry(bookId);
        return null != entry && entry.isAdChapterInvalid(chapterId);
    }

    public void removeComment(Comment p) {
        if (comments == null || p == null)
            return;

        comments.remove(p);
    }

    /** What the reading history shows for this chapter: its name. */
    public String getDescription() {
        return chapterName;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
        // Once payInfo is set, changing the chapter id no longer re-reads the catalogue ads.
        if (payInfo == null)
            bindChapter(bookId, chapterId);
    }

    /** Takes the chapter-end ads and the remove-ads entry that the book's catalogue names. */
    private void bindChapter(String bookId, String chapterId) {
        ProtocolData.Response_1009 catalogue = ChapterLoader.getCatalogue(bookId);
        // With no catalogue or no ad list, adList and delAdInfo keep their current values, such as
        // the nulls left by reset.
        if (catalogue != null && catalogue.adList != null) {
            adList = AdvertiseConverter.convertAdvertiseUnits(catalogue.adList);
            delAdInfo = catalogue.delAdInfo;
        }
    }

    public void setGoodsItems(ArrayList<ProtocolData.Response_31002_Item> shopGoodsList) {
        // The list is refilled in place, so a reference got earlier from getGoodsItems sees the
        // new items.
        if (this.goodsItems == null) {
            this.goodsItems = new ArrayList<>();
        } else {
            this.goodsItems.clear();
        }
        this.goodsItems.addAll(shopGoodsList);
    }

}
