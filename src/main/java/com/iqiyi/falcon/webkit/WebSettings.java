/*
 * Abstract settings object the engine implements for each WebView. Nearly every option is a setter
 * with a matching getter, though some getters sit further down the list and a few options are
 * write-only. Enum-typed options use the nested enums declared here, and the remaining options are
 * plain booleans, ints, longs and strings.
 */
package com.iqiyi.falcon.webkit;

/**
 * The settings of one falcon {@link WebView}, as {@link WebView#getSettings()} gives them. The
 * int values (cache mode, mixed content mode, menu items) are the android.webkit ones.
 */
public abstract class WebSettings {

    /**
     * Five coarse steps in increasing order; the int percentage in setTextZoom is the
     * finer-grained option.
     */
    public enum TextSize { SMALLEST, SMALLER, NORMAL, LARGER, LARGEST }

    /**
     * Default zoom densities, from farthest out to closest.
     */
    public enum ZoomDensity { FAR, MEDIUM, CLOSE }

    /**
     * Layout choices passed to setLayoutAlgorithm and read back by getLayoutAlgorithm.
     */
    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS, TEXT_AUTOSIZING }

    /**
     * Plugin modes for setPluginState: always on, on demand, or off.
     */
    public enum PluginState { ON, ON_DEMAND, OFF }

    /**
     * Priorities accepted by setRenderPriority, which has no getter in this class.
     */
    public enum RenderPriority { NORMAL, HIGH, LOW }

    /**
     * Zoom is split into three switches: whether zoom is supported at all, whether the built-in
     * controls are used, and whether those controls are drawn.
     */
    public abstract void setSupportZoom(boolean support);

    public abstract boolean supportZoom();

    public abstract void setMediaPlaybackRequiresUserGesture(boolean require);

    public abstract boolean getMediaPlaybackRequiresUserGesture();

    public abstract void setBuiltInZoomControls(boolean enabled);

    public abstract boolean getBuiltInZoomControls();

    public abstract void setDisplayZoomControls(boolean enabled);

    public abstract boolean getDisplayZoomControls();

    public abstract void setAllowFileAccess(boolean allow);

    public abstract boolean getAllowFileAccess();

    public abstract void setAllowContentAccess(boolean allow);

    public abstract boolean getAllowContentAccess();

    public abstract void setLoadWithOverviewMode(boolean overview);

    public abstract boolean getLoadWithOverviewMode();

    public abstract void setEnableSmoothTransition(boolean enable);

    public abstract boolean enableSmoothTransition();

    public abstract void setSaveFormData(boolean save);

    public abstract boolean getSaveFormData();

    public abstract void setSavePassword(boolean save);

    public abstract boolean getSavePassword();

    /**
     * Text zoom is an int percentage, where android.webkit treats 100 as normal size.
     */
    public abstract void setTextZoom(int textZoom);

    public abstract int getTextZoom();

    public abstract void setTextSize(TextSize t);

    public abstract TextSize getTextSize();

    public abstract void setDefaultZoom(ZoomDensity zoom);

    public abstract ZoomDensity getDefaultZoom();

    public abstract void setLightTouchEnabled(boolean enabled);

    public abstract boolean getLightTouchEnabled();

    public abstract void setUseWideViewPort(boolean use);

    public abstract boolean getUseWideViewPort();

    public abstract void setSupportMultipleWindows(boolean support);

    public abstract boolean supportMultipleWindows();

    public abstract void setLayoutAlgorithm(LayoutAlgorithm l);

    public abstract LayoutAlgorithm getLayoutAlgorithm();

    /**
     * Six font-family slots follow, one per CSS generic family, each a setter and getter taking a
     * family name string.
     */
    public abstract void setStandardFontFamily(String font);

    public abstract String getStandardFontFamily();

    public abstract void setFixedFontFamily(String font);

    public abstract String getFixedFontFamily();

    public abstract void setSansSerifFontFamily(String font);

    public abstract String getSansSerifFontFamily();

    public abstract void setSerifFontFamily(String font);

    public abstract String getSerifFontFamily();

    public abstract void setCursiveFontFamily(String font);

    public abstract String getCursiveFontFamily();

    public abstract void setFantasyFontFamily(String font);

    public abstract String getFantasyFontFamily();

    /**
     * The minimum, logical minimum, default and fixed-width default font sizes each have their own
     * int pair.
     */
    public abstract void setMinimumFontSize(int size);

    public abstract int getMinimumFontSize();

    public abstract void setMinimumLogicalFontSize(int size);

    public abstract int getMinimumLogicalFontSize();

    public abstract void setDefaultFontSize(int size);

    public abstract int getDefaultFontSize();

    public abstract void setDefaultFixedFontSize(int size);

    public abstract int getDefaultFixedFontSize();

    /**
     * Images can be held back in two ways, by not loading any automatically or by blocking only
     * those from the network, while setBlockNetworkLoads covers every network resource.
     */
    public abstract void setLoadsImagesAutomatically(boolean flag);

    public abstract boolean getLoadsImagesAutomatically();

    public abstract void setBlockNetworkImage(boolean flag);

    public abstract boolean getBlockNetworkImage();

    public abstract void setBlockNetworkLoads(boolean flag);

    public abstract boolean getBlockNetworkLoads();

    /**
     * This setter and several neighbours are declared first, with their getters further down;
     * getJavaScriptEnabled, for example, follows setGeolocationEnabled.
     */
    public abstract void setJavaScriptEnabled(boolean flag);

    public abstract void setAllowUniversalAccessFromFileURLs(boolean flag);

    public abstract void setAllowFileAccessFromFileURLs(boolean flag);

    public abstract void setPluginState(PluginState state);

    /**
     * Both take path strings, but only the plain database path can be read back, through
     * getDatabasePath.
     */
    public abstract void setDatabasePath(String databasePath);

    public abstract void setGeolocationDatabasePath(String databasePath);

    /**
     * The app cache options are write-only: an enable flag, a path and a maximum size as a long.
     */
    public abstract void setAppCacheEnabled(boolean flag);

    public abstract void setAppCachePath(String appCachePath);

    public abstract void setAppCacheMaxSize(long appCacheMaxSize);

    public abstract void setDatabaseEnabled(boolean flag);

    public abstract void setDomStorageEnabled(boolean flag);

    public abstract boolean getDomStorageEnabled();

    public abstract String getDatabasePath();

    public abstract boolean getDatabaseEnabled();

    public abstract void setGeolocationEnabled(boolean flag);

    public abstract boolean getJavaScriptEnabled();

    public abstract boolean getAllowUniversalAccessFromFileURLs();

    public abstract boolean getAllowFileAccessFromFileURLs();

    public abstract PluginState getPluginState();

    public abstract void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

    public abstract boolean getJavaScriptCanOpenWindowsAutomatically();

    public abstract void setDefaultTextEncodingName(String encoding);

    public abstract String getDefaultTextEncodingName();

    public abstract void setUserAgentString(String ua);

    public abstract String getUserAgentString();

    /**
     * setNeedInitialFocus and setRenderPriority are also write-only, as is setGeolocationEnabled
     * above.
     */
    public abstract void setNeedInitialFocus(boolean flag);

    public abstract void setRenderPriority(RenderPriority priority);

    public abstract void setCacheMode(int mode);

    public abstract int getCacheMode();

    public abstract void setMixedContentMode(int mode);

    public abstract int getMixedContentMode();

    public abstract void setOffscreenPreRaster(boolean enabled);

    public abstract boolean getOffscreenPreRaster();

    /**
     * menuItems is a bit mask of android.webkit menu-item flags, so several items can be disabled
     * in one call.
     */
    public abstract void setDisabledActionModeMenuItems(int menuItems);

    public abstract int getDisabledActionModeMenuItems();

    public abstract void setNavDump(boolean enabled);

    public abstract boolean getNavDump();

    public abstract void setUseWebViewBackgroundForOverscrollBackground(boolean view);

    public abstract boolean getUseWebViewBackgroundForOverscrollBackground();

    /**
     * Third-party cookies can be switched here on the settings object as well as per WebView
     * through CookieManager.
     */
    public abstract void setAcceptThirdPartyCookies(boolean accept);

    public abstract boolean getAcceptThirdPartyCookies();

    /**
     * setUserAgent takes an int code, separate from the free-form string in setUserAgentString.
     */
    public abstract void setUserAgent(int ua);

    public abstract int getUserAgent();

    public abstract void setPluginsEnabled(boolean flag);

    public abstract boolean getPluginsEnabled();

    public abstract void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean flag);

    public abstract boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled();
}
