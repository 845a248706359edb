/*
 * A web view subclass that restyles the inherited progress bar and does not load links itself. It
 * forwards each URL to the passport client as a "webview" action bundle with a null title. Both
 * constructors apply the background after the superclass constructor returns.
 */
package org.velreren.android.video.ui.account.login.logout;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.thirdparty.EzWebView;

import org.velreren.android.video.ui.account.AccountRes;

public class PassportPotocolWebview extends EzWebView {

    public PassportPotocolWebview(Context context) {
        super(context);
        applyProgressBackground();
    }

    public PassportPotocolWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyProgressBackground();
    }

    private void applyProgressBackground() {
        progressBar.setBackgroundResource(AccountRes.Drawable.psdk_logout_progress_bg);
    }

    /**
     * Nothing is loaded into the passed view; the client's startAction receives the action, title
     * and url keys.
     */
    @Override
    protected void loadUrlInView(WebView view, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "webview");
        bundle.putString("title", null);
        bundle.putString("url", url);
        PassportManager.getClient().startAction(bundle);
    }
}
