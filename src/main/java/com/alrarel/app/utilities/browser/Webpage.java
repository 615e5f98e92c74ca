package com.alrarel.app.utilities.browser;

/**
 * An address reached while following an offer link, with the page body when it was read.
 */
public class Webpage {
    private final String url;
    private final String content;

    public Webpage(String url) {
        this(url, null);
    }

    public Webpage(String url, String content) {
        this.url = url;
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
