/*
 * Host view bound for life to one engine provider, held in a final field, so a WebView never
 * switches engines after construction. Nearly every public method is a one-line forward to that
 * provider. Window attach and detach go to the provider's view delegate, and a PrivateAccess
 * created for each WebView gives the engine a path back into it.
 */
package com.iqiyi.falcon.webkit;

import android.content.Context;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

/**
 * A view that shows web pages. It hands its work to the {@link WebViewProvider} that
 * {@link WebViewFactory} gives it; the engine's own view becomes this layout's child.
 */
public class WebView extends AbsoluteLayout {

    /** The way back from the engine into this view, for the touch and over-scroll it hands up. */
    public class PrivateAccess {
        /**
         * PrivateAccess is an inner class, so it reads mProvider of the WebView that made it; that
         * field is set only after createWebView returns, so either method called during
         * createWebView would meet a null provider.
         */
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            return mProvider.getViewDelegate().overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        public boolean onTouchEvent(MotionEvent event) {
            // Touch events come back as dispatchTouchEvent on the delegate, not as onTouchEvent.
            return mProvider.getViewDelegate().dispatchTouchEvent(event);
        }
    }

    /** What is under a point of the page. */
    public static class HitTestResult {
        /**
         * Type starts at 0 and extra at null until the engine fills them through the setters; this
         * class has no getters for them.
         */
        private int mType;
        private String mExtra;

        public HitTestResult() {
        }

        public void setType(int type) {
            mType = type;
        }

        public void setExtra(String extra) {
            mExtra = extra;
        }
    }

    public abstract static class VisualStateCallback {
        public abstract void onComplete(long requestId);
    }

    public interface FindListener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }

    public interface PictureListener {
        void onNewPicture(WebView view, Picture picture);
    }

    private final WebViewProvider mProvider;

    public WebView(Context context) {
        // Each shorter constructor delegates with null attrs and style 0, so every path reaches
        // the three-argument one that builds the provider.
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // super must run first; the provider is then built from whichever one WebViewFactory holds
        // now, and that provider serves this view for its whole life.
        mProvider = WebViewFactory.getProvider().createWebView(this, new PrivateAccess());
        // init runs inside the constructor, before any client, setting or URL can reach the
        // provider.
        mProvider.init(null, false);
    }

    /**
     * Gives callers the engine object directly, for calls this wrapper does not forward.
     */
    public WebViewProvider getWebViewProvider() {
        return mProvider;
    }

    public void setWebViewClient(WebViewClient client) {
        mProvider.setWebViewClient(client);
    }

    public void setWebChromeClient(WebChromeClient client) {
        mProvider.setWebChromeClient(client);
    }

    public WebSettings getSettings() {
        // Each call asks the provider again; whether it returns the same object every time is up
        // to the provider.
        return mProvider.getSettings();
    }

    public void addJavascriptInterface(Object object, String name) {
        mProvider.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        mProvider.loadUrl(url);
    }

    public void reload() {
        mProvider.reload();
    }

    public void stopLoading() {
        mProvider.stopLoading();
    }

    public String getUrl() {
        return mProvider.getUrl();
    }

    public boolean canGoBack() {
        return mProvider.canGoBack();
    }

    public void goBack() {
        mProvider.goBack();
    }

    public void goBackOrForward(int steps) {
        mProvider.goBackOrForward(steps);
    }

    public WebBackForwardList copyBackForwardList() {
        return mProvider.copyBackForwardList();
    }

    public void clearHistory() {
        mProvider.clearHistory();
    }

    public void onResume() {
        mProvider.onResume();
    }

    public void onPause() {
        mProvider.onPause();
    }

    public void destroy() {
        mProvider.destroy();
    }

    @Override
    protected void onAttachedToWindow() {
        // The view attaches itself first and then tells the delegate, so the delegate sees an
        // already attached host.
        super.onAttachedToWindow();
        mProvider.getViewDelegate().onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detach runs in the opposite order: the delegate is told while this view is still
        // attached, and only then does the view detach.
        mProvider.getViewDelegate().onDetachedFromWindow();
        super.onDetachedFromWindow();
    }
}
