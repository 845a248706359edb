package com.selnorio.micro.client.h5game.report;

import android.net.Uri;

/**
 * What the screens know about the page they show, read by the stats: the hub address and its
 * game id, whether the falcon runtime renders the page (kernel type, which also picks the
 * orientation) and whether the current load has been reported (success or failure).
 */
public class AppState {
    /**
     * getGameId parses game_id from this address, giving "8327".
     */
    private static final String URL = "https://h5.playhub.example?startfrom=weiduan&game_id=8327";

    private static AppState instance;

    // 1: falcon not installed (plain WebView), 2: falcon installed; 0 until a screen sets it
    private int falconState;
    private boolean loadReported;

    private AppState() {
    }

    public static synchronized AppState getInstance() {
        // Lazy creation under the class lock, so concurrent first callers get the same instance.
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public void setFalconState(int falconState) {
        this.falconState = falconState;
    }

    /** StatsReporter.kernel_type_webview or kernel_type_falcon, as the screen found the runtime. */
    public int getKernelType() {
        return falconState;
    }

    public void setErrorState(boolean loadReported) {
        this.loadReported = loadReported;
    }

    public boolean isPageLoaded() {
        return loadReported;
    }

    public String getUrl() {
        return URL;
    }

    public String getGameId() {
        return Uri.parse(URL).getQueryParameter("game_id");
    }

    public String getEventInfo() {
        // For example "8327,2" for a page the falcon runtime renders; the kernel type is 0 until a
        // screen sets it.
        return getGameId() + "," + getKernelType();
    }
}
