/*
 * Keeps ChapterTextReader objects per chapter so that a chapter's reader can be reused. putReader
 * stores a reader and schedules its release 60 seconds later on the Handler. takeReader cancels
 * that timer and removes the reader, reusing it if its file still matches the chapter and
 * otherwise opening a new one. prepareReader fills the reader's paragraph collector with pay,
 * separator, author, shop and ad items from the chapter data, and the readers map is guarded by
 * synchronizing on itself.
 */
package com.tormelin.bookread.text.warehouse;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.tormelin.AppConstants;
import com.tormelin.R;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterAdPanel;
import com.tormelin.bookread.text.readfile.ChapterTextReader;
import com.tormelin.bookread.text.readfile.ParagraphItemCollector;
import com.tormelin.bookshelf.BookPathUtil;
import com.tormelin.changdulib.util.FileUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.encrypter.FileHasher;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.netprotocol.ProtocolData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReaderCache {
    public Map<BookChapterInfo, ChapterTextReader> readers = new HashMap<BookChapterInfo, ChapterTextReader>();
    private static final int MSG_RELEASE = 33;
    private static final long CACHE_TIMEOUT_MS = 60000;

    public Map<BookChapterInfo, Integer> useCounts = new HashMap<BookChapterInfo, Integer>();
    public boolean debug = false;

    /**
     * When a release timer fires, the reader is removed under the lock and released outside it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object object = msg.obj;

            if (what == MSG_RELEASE) {
                ChapterTextReader r;
                synchronized (readers) {
                    r = readers.remove(object);
                }
                releaseReader(r);
            }
        }
    };

    private void releaseReader(ChapterTextReader r) {
        if (r != null) {
            if (debug)
                LogUtil.d("release reader in cache:" + r);
            r.release();
        }
    }

    /**
     * Pay or hint chapters get only the pay item; other chapters get a separator, author, shop and
     * ad items. Exceptions are printed and swallowed, so takeReader still opens and returns the
     * reader.
     */
    private void prepareReader(BookChapterInfo chapter, ChapterTextReader r) {
        try {
            ParagraphItemCollector collector = r.getCollector();
			if (chapter.hasPayOrHint()) {
				collector.addPayItem();
			} else {
				// charge needs PAY_MODE > 0, a book id, a non-epub path and an index divisible by
				// PAY_MODE: with PAY_MODE 5, chapter 10 qualifies and chapter 11 does not.
				boolean charge = AppConstants.PAY_MODE > 0 && !TextUtils.isEmpty(chapter.bookId) && !chapter.filePath.toLowerCase().contains(".epub") && chapter.chapterIndex % AppConstants.PAY_MODE == 0;
                // When the resource flag is set, the separator is off regardless of charge.
                collector.setSeparator(!ResourceUtil.getBoolean(R.bool.is_ereader_spain_product) ? charge : false);
				// Author items are set when fileInfo exists, or when fileInfo is null but
				// fileParts is non-empty.
				if (chapter.fileInfo == null) {
					if (chapter.fileParts != null && chapter.fileParts.size() > 0) {
						collector.setAuthorItems(chapter.fileInfo, chapter.fileParts);
					}
				} else {
					collector.setAuthorItems(chapter.fileInfo, chapter.fileParts);
				}
				ProtocolData.Response_30010_ShopGoodsInfo shopGoodsInfo = chapter.shopGoodsInfo;
				if (shopGoodsInfo != null && shopGoodsInfo.isShow) {
					collector.setShopItem(shopGoodsInfo);
				}
                // adData stays null when the chapter has no ads, so setAdvertise then receives
                // null.
                ChapterAdPanel.AdData adData = null;
                if (chapter.adList != null && chapter.adList.size() > 0) {
                    adData = new ChapterAdPanel.AdData();
                    adData.ads = chapter.adList;
                    adData.delAdInfo = chapter.delAdInfo;
                }
                collector.setAdvertise(adData);
                if (debug)
                    collector.fillPlaceholders();
			}
            collector.rebuildItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCache() {
        // Pending release messages are dropped first so that none fires for a reader released
        // here.
        handler.removeMessages(MSG_RELEASE);
        synchronized (readers) {
            for (ChapterTextReader r : readers.values()) {
                releaseReader(r);
            }
            readers.clear();
        }
    }

    /**
     * Null readers are ignored. This replaces any earlier reader for c and restarts its release
     * timer, matched against the same chapter object because removeMessages compares obj by
     * identity.
     */
    public void putReader(BookChapterInfo c, ChapterTextReader r) {
        if (r == null) return;
        synchronized (readers) {
            readers.put(c, r);
        }
        handler.removeMessages(MSG_RELEASE, c);
        Message m = handler.obtainMessage();
        m.what = MSG_RELEASE;
        m.obj = c;
        handler.sendMessageDelayed(m, CACHE_TIMEOUT_MS);
    }

    /**
     * The reader is removed from the cache, so the caller owns it and must call putReader to keep
     * it cached; a newly opened reader is not cached either. An IOException from open propagates
     * to the caller.
     */
    @WorkerThread
    public ChapterTextReader takeReader(BookChapterInfo c) throws IOException {
        handler.removeMessages(MSG_RELEASE, c);
        ChapterTextReader r;
        synchronized (readers) {
            r = readers.remove(c);
        }

        if (r != null) {
            String path = r.getFilePath();
            if (!StringUtil.isEmpty(path)
                    && new File(path).exists()
                    // 缓存的阅读器须仍指向该章节的文件
                    && path.contains(BookPathUtil.nameFromFile(c.filePath))) {
                if (debug)
                    LogUtil.d("user reader in cache:" + r + c);
                // The chapter data changed after the reader was prepared, so its items are rebuilt
                // before reuse.
                if (c.newResponseUpdate) {
                    prepareReader(c, r);
                    c.newResponseUpdate = false;
                }
                return r;
            }
            // A cached reader whose file is gone or is another chapter's file is released and
            // replaced.
            r.release();
        }

        String filePath = c.filePath;

        // For a book chapter such as a/12.txt the reader uses a/12_temp.txt; a path with no dot
        // reads the original file.
        int extensionIndex = filePath.lastIndexOf(".");
        if (c.hasBookId()
                && extensionIndex > -1) {
            // read from a temp copy of the chapter file
            String temp = c.filePath.substring(0, extensionIndex) + "_temp"
                    + c.filePath.substring(extensionIndex);
            boolean write = true;
            File file = new File(filePath);
            File tempFile = new File(temp);

            if (tempFile.exists()) {
                // 校验原始文件与拷贝文件是否一致
                FileHasher md5 = new FileHasher();
                // Hashes are compared only when the lengths match; otherwise the copy is refreshed
                // without hashing.
                if (tempFile.length() == file.length()) {
                    String tempHash = md5.hash(tempFile);
                    if (tempHash != null && tempHash.equals(md5.hash(file))) {
                        write = false;
                    }
                }
            }
            // An outdated copy is deleted and copied again from the original.
            if (write) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                FileUtil.copy(file, tempFile);
            }
            filePath = temp;
        }
        // Items are prepared before open(), and newResponseUpdate is cleared because they now
        // reflect the current chapter data.
        r = new ChapterTextReader(c, filePath, 0L);
        prepareReader(c, r);
        c.newResponseUpdate = false;
        r.open();
        return r;
    }
}
