package com.tormelin.zone.style;

/**
 * The comment being written on a page: its text, the "reply to" prefix and the action that
 * posts it (the page's own comment action unless a comment is replied to).
 */
public class ReplyDraft {
    private String content = "";
    private String prefix = "";
    private String url;
    private String defaultUrl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * The reply action, or the page's comment action while no comment is replied to.
     */
    public String getUrl() {
        return url != null ? url : defaultUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }
}
