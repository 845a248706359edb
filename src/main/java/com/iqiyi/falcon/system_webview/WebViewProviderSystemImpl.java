/*
 * Backs the library's WebView with a platform android.webkit.WebView held in innerWebView, and
 * serves as its provider, view delegate and scroll delegate at once. Most calls go straight to the
 * inner view. Library listeners, callbacks and result types are wrapped in small adapter classes
 * so platform and library types meet in both directions. Calls that need newer platform APIs are
 * guarded by SDK level and fall back to doing nothing, null or false, and a few members are
 * reached by name through InvokeHelper. The inner view is added to the wrapper on window attach or
 * on the single-argument loadUrl and removed on detach, with mIsAttached tracking which.
 */
package com.iqiyi.falcon.system_webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsoluteLayout;

import com.iqiyi.falcon.utils.InvokeHelper;
import com.iqiyi.falcon.webkit.DownloadListener;
import com.iqiyi.falcon.webkit.ValueCallback;
import com.iqiyi.falcon.webkit.WebBackForwardList;
import com.iqiyi.falcon.webkit.WebChromeClient;
import com.iqiyi.falcon.webkit.WebMessage;
import com.iqiyi.falcon.webkit.WebMessagePort;
import com.iqiyi.falcon.webkit.WebSettings;
import com.iqiyi.falcon.webkit.WebView;
import com.iqiyi.falcon.webkit.WebViewClient;
import com.iqiyi.falcon.webkit.WebViewProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Map;

/**
 * Each instance pairs one wrapper WebView with one inner platform view for its whole life; every
 * field but the attach flag is final.
 */
class WebViewProviderSystemImpl implements WebViewProvider,
        WebViewProvider.ScrollDelegate, WebViewProvider.ViewDelegate {

    /**
     * True while innerWebView is a child of mWebView; ensureAttached sets it and
     * onDetachedFromWindow clears it, so the next attach or load adds the view again.
     */
    private boolean mIsAttached = false;

    /**
     * The platform view that does the real work; it is created once in the constructor and never
     * replaced.
     */
    private final InnerWebView innerWebView;
    /**
     * The library-side wrapper view that hosts innerWebView and is handed to the client and
     * listener adapters.
     */
    private final WebView mWebView;
    /**
     * The same access object is given to InnerWebView, which routes touch and over-scroll input
     * through it.
     */
    private final WebView.PrivateAccess mPrivateAccess;

    /**
     * Exposes the platform view itself, so callers can use platform APIs this provider does not
     * forward.
     */
    public android.webkit.WebView getSystemWebView()
    {
        return innerWebView;
    }

    /**
     * Builds the inner view from the wrapper's context but does not add it to the wrapper here. It
     * is only given AbsoluteLayout params of -1 by -1 (MATCH_PARENT) at position 0,0, so that once
     * added it fills the wrapper.
     */
    WebViewProviderSystemImpl(WebView webView, WebView.PrivateAccess privateAccess)
    {
        mWebView = webView;
        mPrivateAccess = privateAccess;

        innerWebView = new InnerWebView(webView.getContext(), privateAccess);
        innerWebView.setLayoutParams(new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));

    }

    /**
     * Both arguments are ignored; JavaScript interfaces reach the page only through
     * addJavascriptInterface.
     */
    @Override
    public void init(Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {

    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean overlay) {
        innerWebView.setHorizontalScrollbarOverlay(overlay);
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
        innerWebView.setVerticalScrollbarOverlay(overlay);
    }

    @Override
    public boolean overlayHorizontalScrollbar() {
        return innerWebView.overlayHorizontalScrollbar();
    }

    @Override
    public boolean overlayVerticalScrollbar() {
        return innerWebView.overlayVerticalScrollbar();
    }

    /**
     * Always 0, so callers see no title bar height above the content.
     */
    @Override
    public int getVisibleTitleHeight() {
        return 0;
    }

    @Override
    public SslCertificate getCertificate() {
        return innerWebView.getCertificate();
    }

    @Override
    public void setCertificate(SslCertificate certificate) {
        innerWebView.setCertificate(certificate);
    }

    @Override
    public void savePassword(String host, String username, String password) {
        innerWebView.savePassword(host, username, password);
    }

    @Override
    public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
        innerWebView.setHttpAuthUsernamePassword(host, realm, username, password);
    }

    @Override
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return innerWebView.getHttpAuthUsernamePassword(host, realm);
    }

    /**
     * Destroys only the inner view; mWebView and mIsAttached are left unchanged.
     */
    @Override
    public void destroy() {
        innerWebView.destroy();
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        innerWebView.setNetworkAvailable(networkUp);
    }

    /**
     * Wraps the platform back/forward list from saveState in the library type; restoreState and
     * copyBackForwardList follow the same pattern.
     */
    @Override
    public WebBackForwardList saveState(Bundle outState) {
        return new WebBackForwardListSysImpl(innerWebView.saveState(outState));
    }

    /**
     * savePicture is called by name through InvokeHelper with its Bundle and File parameter types;
     * the result is cast to Boolean and unboxed, so the call must yield a non-null Boolean.
     */
    @Override
    public boolean savePicture(Bundle b, File dest) {
        return (Boolean)InvokeHelper.invoke(innerWebView, "savePicture", new Class[] { Bundle.class, File.class }, b, dest);
    }

    /**
     * Same reflective pattern as savePicture, with the same need for a non-null Boolean result.
     */
    @Override
    public boolean restorePicture(Bundle b, File src) {
        return  (Boolean)InvokeHelper.invoke(innerWebView, "restorePicture", new Class[]{Bundle.class, File.class}, b, src);
    }

    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        return new WebBackForwardListSysImpl(innerWebView.restoreState(inState));
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        innerWebView.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * Adds the inner view to the wrapper first if it is not yet a child, so a load can start
     * before the wrapper reaches a window; the two-argument loadUrl above does not do this.
     */
    @Override
    public void loadUrl(String url) {
        ensureAttached();

        innerWebView.loadUrl(url);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        innerWebView.postUrl(url, postData);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        innerWebView.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        innerWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Below API 19 the script is not run and resultCallback is never called. On API 19+
     * a null resultCallback means the result is discarded when the value
     * arrives.
     */
    @Override
    public void evaluateJavaScript(String script, ValueCallback<String> resultCallback) {
        if(Build.VERSION.SDK_INT >= 19)
            innerWebView.evaluateJavascript(script, resultCallback == null ? null : new SystemValueCallback(resultCallback));
    }

    @Override
    public void saveWebArchive(String filename) {
        innerWebView.saveWebArchive(filename);
    }

    /**
     * Unlike evaluateJavaScript, the callback is always wrapped, and SystemValueCallback forwards
     * each value straight to it, so resultCallback must be non-null here.
     */
    @Override
    public void saveWebArchive(String basename, boolean autoname, ValueCallback<String> resultCallback) {
        innerWebView.saveWebArchive(basename, autoname, new SystemValueCallback(resultCallback));
    }

    @Override
    public void stopLoading() {
        innerWebView.stopLoading();
    }

    @Override
    public void reload() {
        innerWebView.reload();
    }

    @Override
    public boolean canGoBack() {
        return innerWebView.canGoBack();
    }

    @Override
    public void goBack() {
        innerWebView.goBack();
    }

    @Override
    public boolean canGoForward() {
        return innerWebView.canGoForward();
    }

    @Override
    public void goForward() {
        innerWebView.goForward();
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        return innerWebView.canGoBackOrForward(steps);
    }

    @Override
    public void goBackOrForward(int steps) {
        innerWebView.goBackOrForward(steps);
    }

    @Override
    public boolean isPrivateBrowsingEnabled() {
        return innerWebView.isPrivateBrowsingEnabled();
    }

    @Override
    public boolean pageUp(boolean top) {
        return innerWebView.pageUp(top);
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return innerWebView.pageDown(bottom);
    }

    /**
     * Visual state callbacks need API 23; on older platforms the request is dropped and the
     * callback never fires.
     */
    @Override
    public void insertVisualStateCallback(long requestId, WebView.VisualStateCallback callback) {
        if(Build.VERSION.SDK_INT >= 23)
            innerWebView.postVisualStateCallback(requestId, new SysVisualStateCallback(callback));
    }

    @Override
    public void clearView() {
        innerWebView.clearView();
    }

    @Override
    public Picture capturePicture() {
        return innerWebView.capturePicture();
    }

    /**
     * Returns the platform print adapter as a plain Object on API 21 and up, and null below.
     */
    @Override
    public Object createPrintDocumentAdapter(String documentName) {

        return Build.VERSION.SDK_INT >= 21 ? innerWebView.createPrintDocumentAdapter(documentName)
                : null;
    }

    @Override
    public float getScale() {
        return innerWebView.getScale();
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        innerWebView.setInitialScale(scaleInPercent);
    }

    @Override
    public void invokeZoomPicker() {
        innerWebView.invokeZoomPicker();
    }

    /**
     * Copies the platform hit-test type and extra into a new library HitTestResult, so callers
     * receive only the library type.
     */
    @Override
    public WebView.HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult sysResult = innerWebView.getHitTestResult();

        WebView.HitTestResult result =  new WebView.HitTestResult();
        result.setType(sysResult.getType());
        result.setExtra(sysResult.getExtra());
        return result;
    }

    @Override
    public void requestFocusNodeHref(Message hrefMsg) {
        innerWebView.requestFocusNodeHref(hrefMsg);
    }

    @Override
    public void requestImageRef(Message msg) {
        innerWebView.requestImageRef(msg);
    }

    @Override
    public String getUrl() {
        return innerWebView.getUrl();
    }

    @Override
    public String getOriginalUrl() {
        return innerWebView.getOriginalUrl();
    }

    @Override
    public String getTitle() {
        return innerWebView.getTitle();
    }

    @Override
    public Bitmap getFavicon() {
        return innerWebView.getFavicon();
    }

    /**
     * getTouchIconUrl is reached by name through InvokeHelper and the result is cast to String, so
     * a null result passes through as null.
     */
    @Override
    public String getTouchIconUrl() {
        return (String)InvokeHelper.invoke(innerWebView, "getTouchIconUrl");
    }

    @Override
    public int getProgress() {
        return innerWebView.getProgress();
    }

    @Override
    public int getContentHeight() {
        return innerWebView.getContentHeight();
    }

    @Override
    public int getContentWidth() {
        // The reflective result is cast to Integer and unboxed, so the call must return a non-null
        // value.
        return (Integer)InvokeHelper.invoke(innerWebView, "getContentWidth");
    }

    @Override
    public void pauseTimers() {
        innerWebView.pauseTimers();
    }

    @Override
    public void resumeTimers() {
        innerWebView.resumeTimers();
    }

    @Override
    public void onPause() {
        innerWebView.onPause();
    }

    @Override
    public void onResume() {
        innerWebView.onResume();
    }

    @Override
    public boolean isPaused() {
        // As with getContentWidth, the reflective result is unboxed, here from Boolean.
        return (Boolean)InvokeHelper.invoke(innerWebView, "isPaused");
    }

    @Override
    public void freeMemory() {
        innerWebView.freeMemory();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        innerWebView.clearCache(includeDiskFiles);
    }

    @Override
    public void clearFormData() {
        innerWebView.clearFormData();
    }

    @Override
    public void clearHistory() {
        innerWebView.clearHistory();
    }

    @Override
    public void clearSslPreferences() {
        innerWebView.clearSslPreferences();
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        return new WebBackForwardListSysImpl(innerWebView.copyBackForwardList());
    }

    /**
     * Below API 16 the listener is not registered, so it receives no find results.
     */
    @Override
    public void setFindListener(WebView.FindListener listener) {
        if(Build.VERSION.SDK_INT >= 16)
            innerWebView.setFindListener(new FindListenerSystemImpl(listener));
    }

    @Override
    public void findNext(boolean forward) {
        innerWebView.findNext(forward);
    }

    @Override
    public int findAll(String find) {
        return innerWebView.findAll(find);
    }

    /**
     * Skipped below API 16; findAll remains the synchronous form on every level.
     */
    @Override
    public void findAllAsync(String find) {
        if(Build.VERSION.SDK_INT >= 16)
            innerWebView.findAllAsync(find);
    }

    @Override
    public boolean showFindDialog(String text, boolean showIme) {
        return innerWebView.showFindDialog(text,showIme);
    }

    @Override
    public void clearMatches() {
        innerWebView.clearMatches();
    }

    @Override
    public void documentHasImages(Message response) {
        innerWebView.documentHasImages(response);
    }

    /**
     * Each call wraps the client in a new adapter built with mWebView, the library wrapper view.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        innerWebView.setWebViewClient(new WebViewClientSysImpl(mWebView, client));
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        // Wraps the library listener so platform download events reach it.
        innerWebView.setDownloadListener(new DownloadListenerSysImpl(listener));
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // As with setWebViewClient, the chrome client adapter is built with mWebView.
        innerWebView.setWebChromeClient(new WebChromeClientSysImpl(mWebView, client));
    }

    /**
     * The forwarder swaps the platform view argument for mWebView before calling the library
     * listener.
     */
    @Override
    public void setPictureListener(WebView.PictureListener listener) {
        innerWebView.setPictureListener(new PictrueListenerSysForwarder(mWebView, listener));
    }

    @Override
    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    public void addJavascriptInterface(Object object, String name) {
        innerWebView.addJavascriptInterface(object, name);
    }

    @Override
    public void removeJavascriptInterface(String interfaceName) {
        innerWebView.removeJavascriptInterface(interfaceName);
    }

    /**
     * Needs API 23 and returns null below it. Each platform port is wrapped in order, so result[i]
     * wraps the i-th platform port; a platform channel of two ports gives a two-entry result.
     */
    @Override
    public WebMessagePort[] createWebMessageChannel() {
        if(Build.VERSION.SDK_INT >= 23)
        {
            android.webkit.WebMessagePort[] sysWebMessagePorts = innerWebView.createWebMessageChannel();

            WebMessagePortSystemWrapper result[] = new WebMessagePortSystemWrapper[sysWebMessagePorts.length];

            int i=0;
            for (android.webkit.WebMessagePort sysWebMessagePort : sysWebMessagePorts)
            {
                result[i] = new WebMessagePortSystemWrapper(sysWebMessagePort);
                i++;
            }

            return result;
        }

        return null;
    }

    /**
     * Only message.getData() is copied into the platform WebMessage, and below API 23 nothing is
     * posted.
     */
    @Override
    public void postMessageToMainFrame(WebMessage message, Uri targetOrigin) {
        if(Build.VERSION.SDK_INT >= 23)
        {
            innerWebView.postWebMessage(new android.webkit.WebMessage(message.getData()), targetOrigin);
        }
    }

    /**
     * A new settings wrapper is built on every call, so separate calls return distinct wrapper
     * objects.
     */
    @Override
    public WebSettings getSettings() {
        return new WebSettingsSystemImpl(innerWebView.getSettings());
    }

    @Override
    public void setMapTrackballToArrowKeys(boolean setMap) {
        innerWebView.setMapTrackballToArrowKeys(setMap);
    }

    @Override
    public void flingScroll(int vx, int vy) {
        innerWebView.flingScroll(vx, vy);
    }

    @Override
    public void onDrawVerticalScrollBar(Canvas canvas, Drawable scrollBar, int l, int t, int r, int b) {

    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {

    }

    /**
     * Reached by name through InvokeHelper on mWebView rather than innerWebView, with the result
     * cast to View.
     */
    @Override
    public View getZoomControls() {
        return (View)InvokeHelper.invoke(mWebView, "getZoomControls");
    }

    @Override
    public boolean canZoomIn() {
        return innerWebView.canZoomIn();
    }

    @Override
    public boolean canZoomOut() {
        return innerWebView.canZoomOut();
    }

    /**
     * On API 21 and up, the platform zoomBy returns nothing, so true is returned as soon as it is
     * called. Below 21 no zoom happens and false is returned.
     */
    @Override
    public boolean zoomBy(float zoomFactor) {

        if(Build.VERSION.SDK_INT >= 21)
        {
            innerWebView.zoomBy(zoomFactor);
            return true;
        }

        return false;
    }

    @Override
    public boolean zoomIn() {
        return innerWebView.zoomIn();
    }

    @Override
    public boolean zoomOut() {
        return innerWebView.zoomOut();
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public View findHierarchyView(String className, int hashCode) {
        return null;
    }

    /**
     * Both delegates are this object, so view and scroll callbacks share the same innerWebView and
     * attach state.
     */
    @Override
    public WebViewProvider.ViewDelegate getViewDelegate() {
        return this;
    }

    @Override
    public WebViewProvider.ScrollDelegate getScrollDelegate() {
        return this;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Replaces the fill-parent params set in the constructor.
        innerWebView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean performLongClick() {
        return innerWebView.performLongClick();

    }

    /**
     * Runs the platform base onConfigurationChanged through the inner view's super_ helper.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        innerWebView.super_onConfigurationChanged(newConfig);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return innerWebView.onCreateInputConnection(outAttrs);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return innerWebView.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return innerWebView.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return innerWebView.onKeyUp(keyCode, event);
    }

    /**
     * On platforms below API 14, false is reported without asking the inner view.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        if(Build.VERSION.SDK_INT >= 14)
            return innerWebView.shouldDelayChildPressedState();
        return false;
    }

    /**
     * Accessibility node setup is forwarded only on API 14 and up; the event setup below follows
     * the same guard.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        if(Build.VERSION.SDK_INT >= 14)
            innerWebView.onInitializeAccessibilityNodeInfo(info);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        if(Build.VERSION.SDK_INT >= 14)
            innerWebView.onInitializeAccessibilityEvent(event);
    }

    /**
     * Below API 16 there is no platform node provider to return, so null is returned.
     */
    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider() {
        if(Build.VERSION.SDK_INT >= 16)
            return innerWebView.getAccessibilityNodeProvider();
        return  null;
    }

    /**
     * Below API 16 the action is not performed and false is returned.
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if(Build.VERSION.SDK_INT >= 16)
            return innerWebView.performAccessibilityAction(action, arguments);

        return  false;
    }

    /**
     * Hover, generic motion and trackball events are not passed to the inner view; each of these
     * three methods returns false.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void setOverScrollMode(int mode) {
        innerWebView.setOverScrollMode(mode);
    }

    @Override
    public void setScrollBarStyle(int style) {
        innerWebView.setScrollBarStyle(style);
    }

    @Override
    public void notifyFindDialogDismissed() {
    }

    @Override
    public void dumpViewHierarchyWithProperties(BufferedWriter out, int level) {
    }

    /**
     * The scroll range, offset and extent methods use the platform base implementations through
     * super_ helpers on the inner view.
     */
    @Override
    public int computeHorizontalScrollRange() {
        return innerWebView.super_computeHorizontalScrollRange();
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return innerWebView.super_computeHorizontalScrollOffset();
    }

    @Override
    public int computeVerticalScrollRange() {
        return innerWebView.super_computeVerticalScrollRange();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return innerWebView.super_computeVerticalScrollOffset();
    }

    @Override
    public int computeVerticalScrollExtent() {
        return innerWebView.super_computeVerticalScrollExtent();
    }

    /**
     * Called on the inner view directly; InnerWebView does not override computeScroll, so the
     * platform version runs.
     */
    @Override
    public void computeScroll() {
        innerWebView.computeScroll();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public void scrollTo(int scrollX, int scrollY) {
        innerWebView.scrollTo(scrollX, scrollY);
    }

    @Override
    public void scrollBy(int x, int y) {
        innerWebView.scrollBy(x, y);
    }

    /**
     * Goes to the platform overScrollBy through super_overScrollBy. Calling
     * innerWebView.overScrollBy would route back to mPrivateAccess instead.
     */
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return innerWebView.super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * Feeds the event to the platform onTouchEvent via supper_onTouchEvent. This skips
     * InnerWebView.onTouchEvent, which would hand it to mPrivateAccess.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return innerWebView.supper_onTouchEvent(event);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return innerWebView.super_onDragEvent(event);
    }

    @Override
    public void onStartTemporaryDetach() {
        innerWebView.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        innerWebView.onFinishTemporaryDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        innerWebView.super_onAcitivityResult(requestCode, resultCode, data);
    }

    /**
     * originalHandler is ignored; the inner platform view's own Handler is returned.
     */
    @Override
    public Handler getHandler(Handler originalHandler) {
        return innerWebView.super_getHandler(originalHandler);
    }

    /**
     * originalFocusedView is ignored; focus is looked up from the inner platform view downward.
     */
    @Override
    public View findFocus(View originalFocusedView) {
        return innerWebView.super_findFocus(originalFocusedView);
    }

    /**
     * Adds the inner view on attach unless the single-argument loadUrl already did.
     */
    @Override
    public void onAttachedToWindow() {
        ensureAttached();
    }

    /**
     * Clears the flag as the view is removed, so the next onAttachedToWindow or loadUrl adds it
     * again.
     */
    @Override
    public void onDetachedFromWindow() {
        mIsAttached = false;
        mWebView.removeView(innerWebView);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        innerWebView.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return innerWebView.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return innerWebView.dispatchKeyEvent(event);
    }

    /**
     * Returns false; touch input reaches the page through dispatchTouchEvent instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    }

    /**
     * Requests for any other child are passed to the inner view; a request naming innerWebView
     * itself returns false without forwarding.
     */
    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        if (child != innerWebView) {
            return innerWebView.requestChildRectangleOnScreen(child, rect, immediate);
        }
        return false;
    }

    @Override
    public void setBackgroundColor(int color) {
        innerWebView.setBackgroundColor(color);
    }

    /**
     * TargetApi only affects lint; the runtime check keeps setLayerType from running below
     * Honeycomb (API 11).
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setLayerType(int layerType, Paint paint) {
        if(Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            innerWebView.setLayerType(layerType, paint);
        }
    }

    @Override
    public void preDispatchDraw(Canvas canvas) {
    }

    /** Adds the inner system WebView to the wrapper view once. */
    private void ensureAttached() {
        // The flag is set before addView, so repeated calls from loadUrl and onAttachedToWindow
        // add the view only once while it stays attached.
        if (!mIsAttached) {
            mIsAttached = true;
            mWebView.addView(innerWebView);
        }
    }

    /**
     * A platform WebView subclass that sends touch and over-scroll input to the wrapper through
     * mPrivateAccess. Its super_ helpers let the provider still run the base platform behaviour.
     */
    private class InnerWebView extends android.webkit.WebView {

        final WebView.PrivateAccess mPrivateAccess;

        public InnerWebView(Context context, WebView.PrivateAccess privateAccess) {
            super(context);
            this.mPrivateAccess = privateAccess;
        }

        /**
         * InnerWebView does not override the compute-scroll methods, so these helpers return the
         * plain platform values.
         */
        public int super_computeVerticalScrollRange() {
            return super.computeVerticalScrollRange();
        }

        public int super_computeVerticalScrollOffset() {
            return super.computeVerticalScrollOffset();
        }

        public int super_computeVerticalScrollExtent() {
            return super.computeVerticalScrollExtent();
        }

        public int super_computeHorizontalScrollRange() {
            return super.computeHorizontalScrollRange();
        }

        public int super_computeHorizontalScrollOffset() {
            return super.computeHorizontalScrollOffset();
        }

        /**
         * Over-scroll requests raised by the platform view go to the wrapper's PrivateAccess
         * instead of being handled here.
         */
        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            return mPrivateAccess.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        /**
         * Lets the provider reach the base platform over-scroll without passing through the
         * override above.
         */
        public boolean super_overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        /**
         * Touch events delivered to the platform view are handed to the wrapper's PrivateAccess;
         * the platform handling is reached only through supper_onTouchEvent.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return mPrivateAccess.onTouchEvent(event);
        }

        public boolean supper_onTouchEvent(MotionEvent event)
        {
            return super.onTouchEvent(event);
        }

        public void super_onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        /**
         * The platform method exists only from API 16, so on older levels this call does nothing.
         */
        public void super_onWindowSystemUiVisibilityChanged(int visibility) {
            if(Build.VERSION.SDK_INT >= 16)
                super.onWindowSystemUiVisibilityChanged(visibility);
        }

        public boolean super_onDragEvent(DragEvent event) {
            return super.onDragEvent(event);
        }

        /** Activity results are not forwarded to the system WebView. */
        public void super_onAcitivityResult(int requestCode, int resultCode, Intent data)
        {
        }

        /**
         * The platform getHandler takes no argument, so the parameter is not passed on.
         */
        public Handler super_getHandler(Handler originalHandler) {
            return super.getHandler();
        }

        public View super_findFocus(View originalFocusedView) {
            return super.findFocus();
        }

    }

    /**
     * Adapts a library ValueCallback to the platform callback type by forwarding each received
     * string unchanged.
     */
    private static final class SystemValueCallback implements android.webkit.ValueCallback<String>{

        private final ValueCallback<String> resultCallback;


        private SystemValueCallback(ValueCallback<String> resultCallback) {
            this.resultCallback = resultCallback;
        }


        @Override
        public void onReceiveValue(String value) {
            resultCallback.onReceiveValue(value);
        }
    }
    /**
     * Forwards the platform onComplete, with its request id, to the library callback; it is built
     * only on API 23 and up by insertVisualStateCallback.
     */
    @TargetApi(23)
    private static final class SysVisualStateCallback extends android.webkit.WebView.VisualStateCallback{

        private final WebView.VisualStateCallback callback;


        private SysVisualStateCallback(WebView.VisualStateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(long requestId) {
            callback.onComplete(requestId);
        }
    }

    /**
     * Passes the active match ordinal, match count and done flag through to the library listener
     * unchanged.
     */
    @TargetApi(16)
    private static final class FindListenerSystemImpl implements android.webkit.WebView.FindListener{

        private final WebView.FindListener listener;

        private FindListenerSystemImpl(WebView.FindListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
            listener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
        }
    }

    /**
     * Forwards every download start to the library listener with the same five arguments.
     */
    private static final class DownloadListenerSysImpl implements android.webkit.DownloadListener{

        private final DownloadListener listener;

        private DownloadListenerSysImpl(DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            listener.onDownloadStart(url, userAgent, contentDisposition, mimetype,contentLength);
        }
    }

    /**
     * Forwards new-picture events and replaces the platform view passed in with the library
     * wrapper.
     */
    private static final class PictrueListenerSysForwarder implements android.webkit.WebView.PictureListener{

        private final WebView.PictureListener listener;
        final WebView mWebView;


        private PictrueListenerSysForwarder(WebView webView, WebView.PictureListener listener) {
            this.listener = listener;
            mWebView = webView;
        }

        /**
         * The platform view argument is dropped, so the listener always sees mWebView.
         */
        @Override
        public void onNewPicture(android.webkit.WebView view, Picture picture) {
            listener.onNewPicture(mWebView,picture);
        }
    }




}
