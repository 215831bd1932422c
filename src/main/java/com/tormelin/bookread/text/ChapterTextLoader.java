/*
 * Loads one chapter's text in the background as a list of lines and hands it to a listener on the
 * main thread. When the chapter's .txt file is not in storage yet, doInBackground downloads a zip
 * from the book info's first chapter URL, unzips it, and then reads the .txt file line by line
 * through ChapterTextReader. The listener gets onLoadStart before the work and onChaptersLoaded
 * after it. The result is null when there is no book info, no text file, or a read error.
 */
package com.tormelin.bookread.text;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.storage.StorageUtils;

import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.AnalyticsParams;
import com.tormelin.bookread.text.readfile.ChapterTextReader;
import com.tormelin.changdulib.readfile.PagedFileReader;
import com.tormelin.common.ResultMessage2;
import com.tormelin.download.DownloadManager;
import com.tormelin.mainutil.ReadLanguageConverter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.novelzone.NovelZoneSession;

import java.io.File;
import java.util.ArrayList;

public class ChapterTextLoader extends AsyncTask<String, String, ArrayList<String>> {
    private ChapterLoadListener listener;
    private ProtocolData.Response_40026_BookInfo bookInfo;

    public ChapterTextLoader(ProtocolData.Response_40026_BookInfo bookInfo, ChapterLoadListener listener) {
        this.listener = listener;
        this.bookInfo = bookInfo;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    @Override
    protected ArrayList<String> doInBackground(String... params) {
        if (bookInfo != null) {
            String bookId = "";
            // The first execute argument, if there is one, is the book id. It is used only for
            // error reports and for the reader, so an empty id still loads.
            if (params != null && params.length > 0)
                bookId = params[0];

            String downloadPath = null;
            ResultMessage2 response = null;
            String chapterName = bookInfo.chapterName;
            // These paths are relative and are resolved through StorageUtils. For book "B" and
            // chapter "C", the zip is written to /download/B/C.zip and the text is expected at
            // /download/B/C.txt.
            downloadPath = "/download" + "/" + bookInfo.bookName;
            String fileName = chapterName + ".zip";
            String filePath = downloadPath + "/" + fileName;

            filePath = filePath.replace(".zip", ".txt");
            if (!StorageUtils.isPathExisting(filePath)) {
                // 下载文件
                response = DownloadManager.getInstance().download(bookInfo.firstChapterUrl, downloadPath + "/" + fileName, -1);
                if (response != null && response.getCode() == 0) {
                    String error;
                    try {
                        error = NovelZoneSession.unzipChapterFile(bookInfo.firstChapterUrl, downloadPath + "/" + fileName, bookInfo.chapterName);
                    } catch (Exception e) {
                        Analytics.reportUnzipError(bookInfo.firstChapterUrl, downloadPath + "/" + fileName, e, bookId, "", "", bookInfo.chapterName);
                        error = null;
                    }
                    // An empty message from the unzip step counts as success, and only then is the
                    // downloaded zip removed.
                    if (TextUtils.isEmpty(error)) {
                        File file = new File(StorageUtils.resolveFullPath(downloadPath + "/" + fileName));
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } else {
                    Analytics.reportDownloadError(bookInfo.firstChapterUrl, downloadPath + "/" + fileName, response == null ? null : response.errorInfo, bookId, "", "", bookInfo.chapterName, AnalyticsParams.getTraceInfo());
                }
            }

            // 读取txt
            ArrayList<String> list = new ArrayList<>();
            // The file is checked again because a failed download or unzip leaves no text file,
            // and that case ends in a null result.
            if (StorageUtils.isPathExisting(filePath)) {
                String path = StorageUtils.resolveFullPath(filePath);
                PagedFileReader reader = new ChapterTextReader(path, 0L, bookInfo.firstChapterUrl, bookId, bookInfo.bookName, 0, bookInfo.chapterName);
                try {
                    reader.open();
                    // Reading starts at offset 0. The loop stops at the reader's end position or
                    // when readLine returns null, whichever comes first.
                    reader.seek(0L, true);
                    long start = reader.getPosition();
                    long end = reader.getEnd();
                    while ((start < end)) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }

                        // Each line passes through ReadLanguageConverter before it is stored.
                        list.add(ReadLanguageConverter.convert(line));
                        start = reader.getPosition();
                    }
                    reader.close();

                    return list;
                } catch (Exception err) {
                    err.printStackTrace();
                    reader.close();
                    return null;
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        if (listener != null) {
            listener.onChaptersLoaded(result);
        }
    }
}
