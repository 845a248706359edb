package org.velreren.android.video.ui.account.inspection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The passport's web page screen: the captcha and slide verification pages (started for a result)
 * and the account security pages. Extras: H5URL, the page; H5TITLE, the title; H5TYPE, 2 for a
 * page without title bar. A verification page hands its token to
 * {@code window.PassportH5.onVerifySuccess(token)}, which ends the screen with RESULT_OK and the
 * extra {@code token} (plus the {@code inspect_request_type} it was started with).
 */
public class PWebViewActivity extends Activity {
    public static final String JS_NAME = "PassportH5";

    private WebView webView;

    public static void start(Context context, String url) {
        // Without a title no title bar is shown.
        start(context, url, null);
    }

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, PWebViewActivity.class);
        intent.putExtra("H5URL", url);
        intent.putExtra("H5TITLE", title);
        // A context that is not an activity (such as the application) has no task to start into,
        // and startActivity throws without NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        String title = intent.getStringExtra("H5TITLE");
        // The title bar needs both a type other than 2 and a non-empty title.
        if (intent.getIntExtra("H5TYPE", 0) != 2 && !TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(this);
            titleView.setText(title);
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain client keeps link loads inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // The page calls window.PassportH5, so this name must stay as it is.
        webView.addJavascriptInterface(new VerifyBridge(), JS_NAME);
        // Height 0 with weight 1: the page takes the height left under the title.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(intent.getStringExtra("H5URL"));
    }

    /**
     * Ends the screen with the token a verification page gave.
     */
    void onVerifySuccess(String token) {
        Intent data = new Intent();
        data.putExtra("token", token);
        // Returns the request type the screen was started with, so the caller can tell which check
        // this token answers; 0 when none was given.
        data.putExtra("inspect_request_type", getIntent().getIntExtra("inspect_request_type", 0));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only from the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    private class VerifyBridge {
        @JavascriptInterface
        public void onVerifySuccess(final String token) {
            // Calls from the page arrive on a WebView thread, not the main one, so the result and
            // finish() are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PWebViewActivity.this.onVerifySuccess(token);
                }
            });
        }
    }
}
