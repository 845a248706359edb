package com.selnorio.micro.client.h5game.net;

/**
 * Addresses of the app's own servers.
 */
public class NetConfig {
    // the stats server StatsReporter posts its events to
    private static final String BASE_URL = "https://h5stats.playhub.example/h5client/report";

    /**
     * Made at class load; getBaseUrl always returns the same constant.
     */
    private static final NetConfig instance = new NetConfig();

    private NetConfig() {
    }

    public static NetConfig getInstance() {
        return instance;
    }

    public String getBaseUrl() {
        return BASE_URL;
    }
}
