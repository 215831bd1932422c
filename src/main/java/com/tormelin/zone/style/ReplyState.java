package com.tormelin.zone.style;

/**
 * Target of the comment being written: the reply action URL, the user replied to and the name
 * shown as the input hint.
 */
public class ReplyState {
    private String url;
    private String userName;
    private String replyName = "";
    private String readUserDoUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Name the reply goes to; null for a new comment on the page.
     */
    public String getToName() {
        return url == null || url.equals(readUserDoUrl) ? null : userName;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    /**
     * The page's own comment action: replies go back to it once cleared.
     */
    public void setReadUserDoUrl(String url) {
        readUserDoUrl = url;
        this.url = url;
    }

    /**
     * Back to a new comment on the page.
     */
    public void reset() {
        url = readUserDoUrl;
        userName = null;
        replyName = "";
    }
}
