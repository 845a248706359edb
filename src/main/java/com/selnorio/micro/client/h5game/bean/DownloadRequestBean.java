package com.selnorio.micro.client.h5game.bean;

/**
 * The page's downloadApk request, read by Gson from {"url":..,"title":..,"des":..}.
 */
public class DownloadRequestBean {
    /**
     * Each field stays null when the page's JSON leaves that key out.
     */
    private String url;
    private String title;
    private String des;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }
}
