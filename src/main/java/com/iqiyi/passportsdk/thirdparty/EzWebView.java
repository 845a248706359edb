package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * The passport's web view: a thin progress bar along its top while a page loads, links opened by
 * loadUrlInView, and the passport's result page (RESULT_PAGE, whose query carries the outcome:
 * code, msg and, after a sign-in, authcookie; after a bind, the bound ouid and ouname) handed to
 * onResult instead of being shown.
 */
public class EzWebView extends WebView {

    /** Where the passport's web flows end. */
    public static final String RESULT_PAGE = "https://passport.iqiyi.com/pages/h5/result.html";

    protected ProgressBar progressBar;

    public EzWebView(Context context) {
        this(context, null);
    }

    public EzWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal style so that setProgress draws a bar. Its height is 3 dp in pixels, e.g. 9
        // px at density 3.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * context.getResources().getDisplayMetrics().density)));
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix match catches the result page with any query string, and that page is
                // never loaded.
                if (url.startsWith(RESULT_PAGE)) {
                    onResult(Uri.parse(url));
                } else {
                    loadUrlInView(view, url);
                }
                // True on both branches, so the view itself handles every link, through
                // loadUrlInView or onResult.
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden once progress reaches 100 and shown again as soon as a new load reports
                // less.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /** Opens a link of the page; here, in this view. */
    protected void loadUrlInView(WebView view, String url) {
        // Subclasses may override this to open links elsewhere.
        view.loadUrl(url);
    }

    /** The flow's outcome (the result page's address); the plain view has no flow. */
    protected void onResult(Uri result) {
    }
}
