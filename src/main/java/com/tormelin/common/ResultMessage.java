package com.tormelin.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Outcome of a purchase, download or unzip step: a code (0 or 10000 success, negative local errors,
 * other server states), an error message with error details, and what the step produced.
 */
public class ResultMessage {
    private final int code;
    private String errorMsg;
    private final List<String> errors = new ArrayList<String>();
    private String downloadUrl;
    private final Map<String, String> downloadUrls = new LinkedHashMap<String, String>();
    private int downloadCount;
    private String multiBuyMessage;
    private int buyType;
    private String buyMessage;
    private String checkMessage;
    private String href;
    private int needTips;
    private String admob;
    private String previewPath;

    public String errorInfo;
    public String imgUrl;
    public String linkUrl;
    public int money;
    public int giftMoney;
    public String need;

    public ResultMessage(int code) {
        this.code = code;
    }

    /** A result with one error detail (such as the server state) and a message. */
    public ResultMessage(int code, String error, String errorMsg) {
        this(code);
        errors.add(error);
        this.errorMsg = errorMsg;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<String> getErrors() {
        return errors;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String url) {
        downloadUrl = url;
    }

    /** Records the download url of one bought item. */
    public void addDownloadUrl(String itemId, String url) {
        downloadUrls.put(itemId, url);
    }

    public void setDownloadCount(int count) {
        downloadCount = count;
    }

    public void setMultiBuyMessage(String message) {
        multiBuyMessage = message;
    }

    public void setBuyType(int type) {
        buyType = type;
    }

    public void setBuyMessage(String message) {
        buyMessage = message;
    }

    public void setCheckMessage(String message) {
        checkMessage = message;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setNeedTips(int needTips) {
        this.needTips = needTips;
    }

    public void setAdmob(String admob) {
        this.admob = admob;
    }

    public void setPreviewPath(String path) {
        previewPath = path;
    }
}
