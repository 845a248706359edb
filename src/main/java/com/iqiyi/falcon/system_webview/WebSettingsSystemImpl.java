/*
 * Adapts the platform android.webkit.WebSettings to the library's own WebSettings type by holding
 * one system settings object and forwarding each call to it. Most setters and getters pass values
 * straight through. Enum-valued settings are translated case by case between the library enums and
 * the platform enums, and unmatched values fall to a default constant. Settings that exist only on
 * newer API levels are guarded by Build.VERSION.SDK_INT checks: setters do nothing on older
 * devices, and getters return a fixed fallback. The last group reaches methods outside the public
 * platform API through InvokeHelper reflection, and its getters turn any Throwable into false or
 * 0.
 */
package com.iqiyi.falcon.system_webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;

import com.iqiyi.falcon.utils.InvokeHelper;
import com.iqiyi.falcon.webkit.WebSettings;

/**
 * Package-private, so instances are created only from this package around an existing system
 * settings object. Nothing is cached here: each getter reads from the wrapped object at call time,
 * except where an API-level guard returns a fixed value instead.
 */
class WebSettingsSystemImpl extends WebSettings {
    /**
     * The one platform settings object every call is forwarded to; being final, it stays bound to
     * the same instance for the adapter's lifetime.
     */
    private final android.webkit.WebSettings s;

    /**
     * The argument is stored without a null check, so a null here makes every later forwarded call
     * throw NullPointerException.
     */
    WebSettingsSystemImpl(android.webkit.WebSettings sysSetting) {
        s = sysSetting;
    }

    @Override
    public void setSupportZoom(boolean support) {
        s.setSupportZoom(support);
    }

    @Override
    public boolean supportZoom() {
        return s.supportZoom();
    }

    @Override
    @TargetApi(17)
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        s.setMediaPlaybackRequiresUserGesture(require);
    }

    @Override
    @TargetApi(17)
    public boolean getMediaPlaybackRequiresUserGesture() {
        return s.getMediaPlaybackRequiresUserGesture();
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        s.setBuiltInZoomControls(enabled);
    }

    @Override
    public boolean getBuiltInZoomControls() {
        return s.getBuiltInZoomControls();
    }

    /**
     * As with the API 17 pair above, the annotation adds no runtime check, so these zoom-control
     * calls rely on the device being at API 11 or above.
     */
    @Override
    @TargetApi(11)
    public void setDisplayZoomControls(boolean enabled) {
        s.setDisplayZoomControls(enabled);
    }

    @Override
    @TargetApi(11)
    public boolean getDisplayZoomControls() {
        return s.getDisplayZoomControls();
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        s.setAllowFileAccess(allow);
    }

    @Override
    public boolean getAllowFileAccess() {
        return s.getAllowFileAccess();
    }

    @Override
    @TargetApi(11)
    public void setAllowContentAccess(boolean allow) {
        s.setAllowContentAccess(allow);
    }

    @Override
    @TargetApi(11)
    public boolean getAllowContentAccess() {
        return s.getAllowContentAccess();
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        s.setLoadWithOverviewMode(overview);
    }

    @Override
    public boolean getLoadWithOverviewMode() {
        return s.getLoadWithOverviewMode();
    }

    @Override
    public void setEnableSmoothTransition(boolean enable) {
        s.setEnableSmoothTransition(enable);
    }

    @Override
    public boolean enableSmoothTransition() {
        return s.enableSmoothTransition();
    }

    @Override
    public void setSaveFormData(boolean save) {
        s.setSaveFormData(save);
    }

    @Override
    public boolean getSaveFormData() {
        return s.getSaveFormData();
    }

    @Override
    public void setSavePassword(boolean save) {
        s.setSavePassword(save);
    }

    @Override
    public boolean getSavePassword() {
        return s.getSavePassword();
    }

    @Override
    public void setTextZoom(int textZoom) {
        // Below API 14 the requested zoom is dropped silently, so a later getTextZoom on such a
        // device does not reflect this call.
        if (Build.VERSION.SDK_INT >= 14) {
            s.setTextZoom(textZoom);
        }
    }

    @Override
    public int getTextZoom() {
        // On devices below API 14 the getter reports 100 without touching the platform object,
        // matching the platform's unscaled text-zoom percentage.
        return Build.VERSION.SDK_INT >= 14 ? s.getTextZoom() : 100;
    }

    @Override
    public void setTextSize(WebSettings.TextSize t) {
        // Maps each library TextSize constant to the platform constant of the same name, e.g.
        // LARGER becomes platform LARGER. A null argument throws NullPointerException at the
        // switch, as with every enum switch in Java.
        switch (t) {
            case SMALLEST:
                s.setTextSize(android.webkit.WebSettings.TextSize.SMALLEST);
                break;
            case SMALLER:
                s.setTextSize(android.webkit.WebSettings.TextSize.SMALLER);
                break;
            case LARGER:
                s.setTextSize(android.webkit.WebSettings.TextSize.LARGER);
                break;
            case LARGEST:
                s.setTextSize(android.webkit.WebSettings.TextSize.LARGEST);
                break;
            default:
                // NORMAL is not listed, so it and any constant without its own case reach this
                // default.
                s.setTextSize(android.webkit.WebSettings.TextSize.NORMAL);
                break;
        }
    }

    @Override
    public WebSettings.TextSize getTextSize() {
        // Reverse mapping of the setter; a platform value with no explicit case comes back as
        // NORMAL.
        switch (s.getTextSize()) {
            case SMALLEST:
                return WebSettings.TextSize.SMALLEST;
            case SMALLER:
                return WebSettings.TextSize.SMALLER;
            case LARGER:
                return WebSettings.TextSize.LARGER;
            case LARGEST:
                return WebSettings.TextSize.LARGEST;
            case NORMAL:
            default:
                return WebSettings.TextSize.NORMAL;
        }
    }

    @Override
    public void setDefaultZoom(WebSettings.ZoomDensity zoom) {
        // FAR and CLOSE map by name, and MEDIUM shares the default branch, so any other library
        // value is sent to the platform as MEDIUM.
        switch (zoom) {
            case FAR:
                s.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.FAR);
                break;
            case CLOSE:
                s.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.CLOSE);
                break;
            case MEDIUM:
            default:
                s.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.MEDIUM);
                break;
        }
    }

    @Override
    public WebSettings.ZoomDensity getDefaultZoom() {
        // Mirror of setDefaultZoom, with MEDIUM again serving as the fallback for unmatched
        // platform values.
        switch (s.getDefaultZoom()) {
            case FAR:
                return WebSettings.ZoomDensity.FAR;
            case CLOSE:
                return WebSettings.ZoomDensity.CLOSE;
            case MEDIUM:
            default:
                return WebSettings.ZoomDensity.MEDIUM;
        }
    }

    @Override
    public void setLightTouchEnabled(boolean enabled) {
        s.setLightTouchEnabled(enabled);
    }

    @Override
    public boolean getLightTouchEnabled() {
        return s.getLightTouchEnabled();
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        s.setUseWideViewPort(use);
    }

    @Override
    public boolean getUseWideViewPort() {
        return s.getUseWideViewPort();
    }

    @Override
    public void setSupportMultipleWindows(boolean support) {
        s.setSupportMultipleWindows(support);
    }

    @Override
    public boolean supportMultipleWindows() {
        return s.supportMultipleWindows();
    }

    @Override
    @SuppressLint("NewApi")
    public void setLayoutAlgorithm(WebSettings.LayoutAlgorithm l) {
        // NARROW_COLUMNS and SINGLE_COLUMN map directly; TEXT_AUTOSIZING needs special handling,
        // and everything else becomes NORMAL.
        switch (l) {
            case NARROW_COLUMNS:
                s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                break;
            case SINGLE_COLUMN:
                s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                break;
            case TEXT_AUTOSIZING:
                // The platform TEXT_AUTOSIZING constant exists only from API 19, and the
                // SuppressLint annotation above relies on this check to guard that reference.
                if (Build.VERSION.SDK_INT >= 19) {
                    try {
                        s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                    } catch (IllegalArgumentException ignored) {
                        // TEXT_AUTOSIZING rejected: fall back to NORMAL
                        s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
                    }
                } else {
                    // On devices below API 19 a TEXT_AUTOSIZING request is stored as NORMAL
                    // instead.
                    s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
                }
                break;
            case NORMAL:
            default:
                s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public WebSettings.LayoutAlgorithm getLayoutAlgorithm() {
        // From API 19 the platform can report TEXT_AUTOSIZING, so only this branch has a case for
        // it.
        if (Build.VERSION.SDK_INT >= 19) {
            switch (s.getLayoutAlgorithm()) {
                case NARROW_COLUMNS:
                    return WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
                case SINGLE_COLUMN:
                    return WebSettings.LayoutAlgorithm.SINGLE_COLUMN;
                case TEXT_AUTOSIZING:
                    return WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING;
                case NORMAL:
                default:
                    return WebSettings.LayoutAlgorithm.NORMAL;
            }
        }
        //noinspection deprecation
        switch (s.getLayoutAlgorithm()) {
            case NARROW_COLUMNS:
                return WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
            case SINGLE_COLUMN:
                return WebSettings.LayoutAlgorithm.SINGLE_COLUMN;
            case NORMAL:
            default:
                return WebSettings.LayoutAlgorithm.NORMAL;
        }
    }

    @Override
    public void setStandardFontFamily(String font) {
        s.setStandardFontFamily(font);
    }

    @Override
    public String getStandardFontFamily() {
        return s.getStandardFontFamily();
    }

    @Override
    public void setFixedFontFamily(String font) {
        s.setFixedFontFamily(font);
    }

    @Override
    public String getFixedFontFamily() {
        return s.getFixedFontFamily();
    }

    @Override
    public void setSansSerifFontFamily(String font) {
        s.setSansSerifFontFamily(font);
    }

    @Override
    public String getSansSerifFontFamily() {
        return s.getSansSerifFontFamily();
    }

    @Override
    public void setSerifFontFamily(String font) {
        s.setSerifFontFamily(font);
    }

    @Override
    public String getSerifFontFamily() {
        return s.getSerifFontFamily();
    }

    @Override
    public void setCursiveFontFamily(String font) {
        s.setCursiveFontFamily(font);
    }

    @Override
    public String getCursiveFontFamily() {
        return s.getCursiveFontFamily();
    }

    @Override
    public void setFantasyFontFamily(String font) {
        s.setFantasyFontFamily(font);
    }

    @Override
    public String getFantasyFontFamily() {
        return s.getFantasyFontFamily();
    }

    @Override
    public void setMinimumFontSize(int size) {
        s.setMinimumFontSize(size);
    }

    @Override
    public int getMinimumFontSize() {
        return s.getMinimumFontSize();
    }

    @Override
    public void setMinimumLogicalFontSize(int size) {
        s.setMinimumLogicalFontSize(size);
    }

    @Override
    public int getMinimumLogicalFontSize() {
        return s.getMinimumLogicalFontSize();
    }

    @Override
    public void setDefaultFontSize(int size) {
        s.setDefaultFontSize(size);
    }

    @Override
    public int getDefaultFontSize() {
        return s.getDefaultFontSize();
    }

    @Override
    public void setDefaultFixedFontSize(int size) {
        s.setDefaultFixedFontSize(size);
    }

    @Override
    public int getDefaultFixedFontSize() {
        return s.getDefaultFixedFontSize();
    }

    @Override
    public void setLoadsImagesAutomatically(boolean flag) {
        s.setLoadsImagesAutomatically(flag);
    }

    @Override
    public boolean getLoadsImagesAutomatically() {
        return s.getLoadsImagesAutomatically();
    }

    @Override
    public void setBlockNetworkImage(boolean flag) {
        s.setBlockNetworkImage(flag);
    }

    @Override
    public boolean getBlockNetworkImage() {
        return s.getBlockNetworkImage();
    }

    @Override
    public void setBlockNetworkLoads(boolean flag) {
        s.setBlockNetworkLoads(flag);
    }

    @Override
    public boolean getBlockNetworkLoads() {
        return s.getBlockNetworkLoads();
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {
        s.setJavaScriptEnabled(flag);
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        // Below API 16 the flag is ignored; the matching getter then reports true regardless of
        // what was passed.
        if (Build.VERSION.SDK_INT >= 16) {
            s.setAllowUniversalAccessFromFileURLs(flag);
        }
    }

    @Override
    public void setAllowFileAccessFromFileURLs(boolean flag) {
        if (Build.VERSION.SDK_INT >= 16) {
            s.setAllowFileAccessFromFileURLs(flag);
        }
    }

    @Override
    public void setPluginState(WebSettings.PluginState state) {
        // ON and OFF map by name; ON_DEMAND and any other value go to the platform as ON_DEMAND.
        switch(state) {
            case ON:
                s.setPluginState(android.webkit.WebSettings.PluginState.ON);
                break;
            case OFF:
                s.setPluginState(android.webkit.WebSettings.PluginState.OFF);
                break;
            case ON_DEMAND:
            default:
                s.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);
                break;
        }
    }

    @Override
    public void setDatabasePath(String databasePath) {
        s.setDatabasePath(databasePath);
    }

    @Override
    public void setGeolocationDatabasePath(String databasePath) {
        s.setGeolocationDatabasePath(databasePath);
    }

    @Override
    public void setAppCacheEnabled(boolean flag) {
        s.setAppCacheEnabled(flag);
    }

    @Override
    public void setAppCachePath(String appCachePath) {
        s.setAppCachePath(appCachePath);
    }

    @Override
    public void setAppCacheMaxSize(long appCacheMaxSize) {
        s.setAppCacheMaxSize(appCacheMaxSize);
    }

    @Override
    public void setDatabaseEnabled(boolean flag) {
        s.setDatabaseEnabled(flag);
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {
        s.setDomStorageEnabled(flag);
    }

    @Override
    public boolean getDomStorageEnabled() {
        return s.getDomStorageEnabled();
    }

    @Override
    public String getDatabasePath() {
        return s.getDatabasePath();
    }

    @Override
    public boolean getDatabaseEnabled() {
        return s.getDatabaseEnabled();
    }

    @Override
    public void setGeolocationEnabled(boolean flag) {
        s.setGeolocationEnabled(flag);
    }

    @Override
    public boolean getJavaScriptEnabled() {
        return s.getJavaScriptEnabled();
    }

    @Override
    public boolean getAllowUniversalAccessFromFileURLs() {
        // Returns true below API 16 without consulting the platform object. For example, after
        // setAllowUniversalAccessFromFileURLs(false) on API 15 the setter does nothing and this
        // still yields true.
        return Build.VERSION.SDK_INT >= 16 ? s.getAllowUniversalAccessFromFileURLs() : true;
    }

    @Override
    public boolean getAllowFileAccessFromFileURLs() {
        // Same API 16 fallback as the universal-access getter: true below that level, the platform
        // value from 16 up.
        return Build.VERSION.SDK_INT >= 16 ? s.getAllowFileAccessFromFileURLs() : true;
    }

    @Override
    public WebSettings.PluginState getPluginState() {
        // Reverse of setPluginState, with ON_DEMAND as the result for unmatched platform values.
        android.webkit.WebSettings.PluginState state = s.getPluginState();
        switch (state) {
            case ON:
                return WebSettings.PluginState.ON;
            case OFF:
                return WebSettings.PluginState.OFF;
            case ON_DEMAND:
            default:
                return WebSettings.PluginState.ON_DEMAND;
        }
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        s.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    @Override
    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return s.getJavaScriptCanOpenWindowsAutomatically();
    }

    @Override
    public void setDefaultTextEncodingName(String encoding) {
        s.setDefaultTextEncodingName(encoding);
    }

    @Override
    public String getDefaultTextEncodingName() {
        return s.getDefaultTextEncodingName();
    }

    @Override
    public void setUserAgentString(String ua) {
        s.setUserAgentString(ua);
    }

    @Override
    public String getUserAgentString() {
        return s.getUserAgentString();
    }

    @Override
    public void setNeedInitialFocus(boolean flag) {
        s.setNeedInitialFocus(flag);
    }

    @Override
    public void setRenderPriority(WebSettings.RenderPriority priority) {
        // The platform constant is chosen first and then applied with a single call, so every
        // branch, including the default, ends in exactly one setRenderPriority.
        android.webkit.WebSettings.RenderPriority p;
        switch (priority) {
            case HIGH:
                p = android.webkit.WebSettings.RenderPriority.HIGH;
                break;
            case LOW:
                p = android.webkit.WebSettings.RenderPriority.LOW;
                break;
            case NORMAL:
            default:
                p = android.webkit.WebSettings.RenderPriority.NORMAL;
                break;
        }
        // No getter pairs with this setter, so the applied priority cannot be read back through
        // this class.
        s.setRenderPriority(p);
    }

    @Override
    public void setCacheMode(int mode) {
        // The integer mode is forwarded as given, with no range check at this level.
        s.setCacheMode(mode);
    }

    @Override
    public int getCacheMode() {
        return s.getCacheMode();
    }

    @Override
    public void setMixedContentMode(int mode) {
        // Below API 21 the mode is dropped silently.
        if (Build.VERSION.SDK_INT >= 21) {
            s.setMixedContentMode(mode);
        }
    }

    @Override
    public int getMixedContentMode() {
        // Below API 21 the getter returns 0 without consulting the platform object.
        return Build.VERSION.SDK_INT >= 21 ? s.getMixedContentMode() : 0;
    }

    @Override
    public void setOffscreenPreRaster(boolean enabled) {
        // Pre-raster exists from API 23; on older devices the call has no effect.
        if (Build.VERSION.SDK_INT >= 23) {
            s.setOffscreenPreRaster(enabled);
        }
    }

    @Override
    public boolean getOffscreenPreRaster() {
        // Reports false below API 23, which matches the setter doing nothing there.
        return Build.VERSION.SDK_INT >= 23 ? s.getOffscreenPreRaster() : false;
    }

    @Override
    public void setDisabledActionModeMenuItems(int menuItems) {
        // Below API 24 the flags are ignored.
        if (Build.VERSION.SDK_INT >= 24) {
            s.setDisabledActionModeMenuItems(menuItems);
        }
    }

    @Override
    public int getDisabledActionModeMenuItems() {
        // The threshold is written as < 24 here but is the same boundary as the setter: 0 below
        // API 24, the platform value from 24 up.
        return Build.VERSION.SDK_INT < 24 ? 0 : s.getDisabledActionModeMenuItems();
    }

    // android.webkit.WebSettings private method

    @Override
    public void setNavDump(boolean enabled) {
        // The Class array names the primitive boolean parameter type, which Java reflection treats
        // as distinct from Boolean. Unlike the getters below, the reflective setters add no
        // try/catch of their own.
        InvokeHelper.invoke(s, "setNavDump", new Class[] {boolean.class}, enabled);
    }

    @Override
    public boolean getNavDump() {
        boolean ret = false;
        try {
            // The invoke result is cast to Boolean and unboxed. A failed lookup, a wrong result
            // type, or a null result (which throws NullPointerException on unboxing) all land in
            // the catch and leave ret false.
            ret = (Boolean) InvokeHelper.invoke(s, "getNavDump");
        } catch (Throwable ignored) {
            // The failure is only printed; the caller cannot tell a real false from a failed
            // reflective call.
            ignored.printStackTrace();
        }
        return ret;
    }

    @Override
    public void setUseWebViewBackgroundForOverscrollBackground(boolean view) {
        // Same reflective pattern as setNavDump: method name plus a single primitive boolean
        // parameter type.
        InvokeHelper.invoke(s, "setUseWebViewBackgroundForOverscrollBackground", new Class[] {boolean.class}, view);
    }

    @Override
    public boolean getUseWebViewBackgroundForOverscrollBackground() {
        boolean ret = false;
        try {
            // Casting the Object result to primitive boolean unboxes through Boolean, so a null or
            // non-Boolean result throws inside the try and the method returns false.
            ret = (boolean) InvokeHelper.invoke(s, "getUseWebViewBackgroundForOverscrollBackground");
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return ret;
    }

    @Override
    public void setAcceptThirdPartyCookies(boolean accept) {
        // Forwarded by reflection by name only; whether the wrapped object declares this method
        // depends on the platform at run time.
        InvokeHelper.invoke(s, "setAcceptThirdPartyCookies", new Class[] {boolean.class}, accept);
    }

    @Override
    public boolean getAcceptThirdPartyCookies() {
        boolean ret = false;
        try {
            ret = (boolean) InvokeHelper.invoke(s, "getAcceptThirdPartyCookies");
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return ret;
    }

    @Override
    public void setUserAgent(int ua) {
        // Here the parameter type is the primitive int, so the lookup targets an int-taking
        // method, not one taking Integer.
        InvokeHelper.invoke(s, "setUserAgent", new Class[] {int.class}, ua);
    }

    @Override
    public int getUserAgent() {
        // 0 is what callers get back whenever the reflective read fails, as in the boolean getters
        // where false plays that role.
        int ret = 0;
        try {
            ret = (int) InvokeHelper.invoke(s, "getUserAgent");
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        return ret;
    }

    @Override
    public void setPluginsEnabled(boolean flag) {
        // Another reflective boolean setter; any exception InvokeHelper lets through reaches the
        // caller directly.
        InvokeHelper.invoke(s, "setPluginsEnabled", new Class[] {boolean.class}, flag);
    }

    @Override
    public boolean getPluginsEnabled() {
        boolean ret = false;
        try {
            ret = (boolean) InvokeHelper.invoke(s, "getPluginsEnabled");
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        return ret;
    }

    @Override
    public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean flag) {
        // Reflective boolean setter following the same pattern as the others in this group.
        InvokeHelper.invoke(s, "setVideoOverlayForEmbeddedEncryptedVideoEnabled", new Class[] {boolean.class}, flag);
    }

    @Override
    public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() {
        boolean ret = false;
        try {
            // Unboxing failures and lookup errors are caught below, so this getter never throws
            // and yields false whenever the call does not succeed.
            ret = (boolean) InvokeHelper.invoke(s, "getVideoOverlayForEmbeddedEncryptedVideoEnabled");
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return ret;
    }
}
