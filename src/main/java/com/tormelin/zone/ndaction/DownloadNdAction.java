/*
 * Handles the download action. onDispatchWithoutView turns the action's url and parameters into a
 * DownloadData and passes it to NdActionDispatcher.startDownload. buildDownloadAction and
 * parseDownloadData work as a pair: the first writes a task's fields as key=value parameters, and
 * the second reads them back by key into a new row in state STATE_NEW.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.common.UrlUtil;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * download(url,extension,file name[,book id]) from a page: asks to download the file. A whole
 * download task also travels as download(key=value&...), built and read by the two helpers below.
 */
public class DownloadNdAction extends NdActionBase {

    @Override
    public String getHandlerName() {
        return ACTION_DOWNLOAD;
    }

    @Override
    protected int onDispatchWithoutView(NdActionUrl url, NdActionHandler handler, boolean needHandleNow) {
        // Without an activity or a url, nothing starts and RESULT_ERROR is returned.
        if (getActivity() == null || TextUtils.isEmpty(url.getUrl())) {
            return RESULT_ERROR;
        }
        DownloadData data = new DownloadData();
        data.setUrl(url.getUrl());
        String name = url.getParam(NdActionUrl.KEY_SAVE_AS_FILE_NAME);
        String extension = url.getParam(NdActionUrl.KEY_FILE_EXTENSION);
        // An empty extension or "0" keeps the name as it is; name "book" with extension "txt"
        // gives "book.txt".
        data.setName(TextUtils.isEmpty(extension) || "0".equals(extension) ? name : name + "." + extension);
        data.setBookId(url.getParam(NdActionUrl.KEY_BOOK_ID));
        NdActionDispatcher.startDownload(getActivity(), data);
        return RESULT_SUCCESS;
    }

    /** The download task as an action string. */
    public static String buildDownloadAction(boolean autoDownload, String url, String name, int type, String category,
                                             int priority, int wifiOnly, String statData, String source,
                                             String channel, String id) {
        // LinkedHashMap keeps insertion order, so the parameters always appear in this order in
        // the action string.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("auto", autoDownload ? 1 : 0);
        params.put("url", url);
        params.put("name", name);
        params.put("type", type);
        params.put("category", category);
        params.put("priority", priority);
        params.put("wifionly", wifiOnly);
        params.put("statdata", statData);
        params.put("source", source);
        params.put("channel", channel);
        params.put("id", id);
        return NdActionBuilder.formatActionWithParams(ACTION_DOWNLOAD, params);
    }

    /** The download task of an action string made by buildDownloadAction. */
    public static DownloadData parseDownloadData(String action) {
        // Parameters are read between the first '(' and the last ')'. Without both, the map stays
        // empty and every field comes out null or 0.
        int start = action.indexOf('(');
        int end = action.lastIndexOf(')');
        Map<String, String> p = new HashMap<>();
        if (start >= 0 && end > start) {
            for (String pair : action.substring(start + 1, end).split("&")) {
                int eq = pair.indexOf('=');
                // eq > 0 skips pairs with no '=' or an empty key. Only values are URL-decoded, and
                // a repeated key keeps its last value.
                if (eq > 0) {
                    p.put(pair.substring(0, eq), UrlUtil.decode(pair.substring(eq + 1)));
                }
            }
        }
        // Keys missing from the string are passed as null; numeric fields become 0 through toInt.
        DownloadData data = DownloadData.fromRow(toInt(p.get("type")), p.get("id"), null, p.get("url"), "0",
                DownloadManagerService.STATE_NEW, "0", p.get("name"), null, p.get("category"),
                toInt(p.get("priority")), toInt(p.get("wifionly")), p.get("source"), p.get("channel"), p.get("statdata"));
        // Only auto=1 turns automatic download on.
        data.setAutoDownload(toInt(p.get("auto")) == 1);
        return data;
    }

    /**
     * A missing or non-numeric value gives 0, because Integer.parseInt throws
     * NumberFormatException for null as well as for bad text.
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
