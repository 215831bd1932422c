/*
 * Fetches an XML document on a background thread. When its resultState/code is "0" and data/Count
 * parses to a positive number, it builds a result holding that count and the shelf description.
 * The callback runs only for a non-null result, so a non-zero code, an empty or unparsable count,
 * or a count of zero produces no callback.
 */
package com.tormelin.bookshelf;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.changdulib.parser.ndb.NdbCallback;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.XmlUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.download.DownloadHolder;
import com.tormelin.download.DownloadManager;
import com.tormelin.mainutil.tutil.CommonUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ShelfCountTask extends AsyncTask<String, Integer, ShelfCountResult> {
    private NdbCallback<ShelfCountResult> callback = null;

    public ShelfCountTask(NdbCallback<ShelfCountResult> callback) {
        this.callback = callback;
    }

    @Override
    protected ShelfCountResult doInBackground(String... params) {
        ShelfCountResult result = null;
        String url = UrlUtil.buildUrl("");
        // A null document skips straight to the null return.
        Document doc = DownloadManager.getDownloader(DownloadHolder.DownloadMethod.get).getDocument(url, -1);

        if (doc != null) {
            Element root = doc.getDocumentElement();
            String response_result_code = XmlUtil.getNodeValue(root, "resultState/code");
            if (response_result_code.equals("0")) {
                String count = XmlUtil.getNodeValue(root, "data/Count");
                int shelfCount = 0;

                if (!TextUtils.isEmpty(count)) {
                    try {
                        // A malformed count is logged and left at 0, which the next check treats
                        // like an empty shelf. For example, "12" gives 12 and a result, while
                        // "abc" gives 0 and null.
                        shelfCount = Integer.parseInt(count);
                    } catch (NumberFormatException e) {
                        LogUtil.error(e);
                    }
                }

                if (shelfCount > 0) {
                    return new ShelfCountResult(CommonUtil.getShelfDescription(), shelfCount);
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(ShelfCountResult result) {
        super.onPostExecute(result);
        if (callback != null && result != null) {
            callback.onResult(result);
        }
    }
}
