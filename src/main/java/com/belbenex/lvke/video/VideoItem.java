/*
 * Pairs a title, which toString returns, with the URL that SampleVideo plays.
 */
package com.belbenex.lvke.video;

public class VideoItem {
    private String title;
    private String url;

    public VideoItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return title;
    }
}
