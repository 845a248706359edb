/*
 * Inflates the falcon_webview layout in a Robolectric activity and checks that the falcon WebView
 * forwards to the platform WebView held as its first child. Clients registered on the falcon view
 * must receive start, progress and finish callbacks with the falcon view itself as the argument.
 * Settings and JavaScript interfaces set on it must appear on the platform view. The falcon
 * CookieManager and CookieSyncManager must act on the platform cookie store, which the test reads
 * directly.
 */
package com.iqiyi.falcon.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.selnorio.micro.client.h5game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** A falcon WebView from a layout runs on the Android WebView. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FalconWebViewTest {

    @Test
    public void layoutWebViewLoadsPageAndPassesEventsSettingsAndCookies() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.falcon_webview);
        final WebView webView = activity.findViewById(R.id.webview);
        final List<String> events = new ArrayList<>();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each event starts with whether the callback got the falcon view rather than the
                // platform child. The later "true ..." checks therefore fail if the inner view is
                // passed through unchanged.
                events.add((view == webView) + " started " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                events.add((view == webView) + " finished " + url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                events.add((view == webView) + " progress " + newProgress);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Appends to the current agent instead of replacing it, so the endsWith check below shows
        // the setter reached the platform settings.
        settings.setUserAgentString(settings.getUserAgentString() + " gameclient/h5game");
        // A bare object is enough, since only its identity is checked later through assertSame.
        Object bridge = new Object();
        webView.addJavascriptInterface(bridge, "JavaExecutor");

        // the platform WebView is the falcon WebView's child once it is in a window
        android.webkit.WebView system = (android.webkit.WebView) webView.getChildAt(0);
        ShadowWebView shadow = shadowOf(system);
        // Makes the shadow fire the usual start, progress and finish client callbacks on the next
        // load. Without it no events would be recorded for loadUrl.
        shadow.performSuccessfulPageLoadClientCallbacks();
        String url = "https://h5.playhub.example/game?id=8327";
        webView.loadUrl(url);
        // Runs whatever the load posted to the main looper before the events are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals(url, webView.getUrl());
        assertTrue(events.toString(), events.contains("true started " + url));
        assertTrue(events.toString(), events.contains("true progress 100"));
        assertTrue(events.toString(), events.contains("true finished " + url));
        assertTrue(system.getSettings().getJavaScriptEnabled());
        assertTrue(system.getSettings().getUserAgentString().endsWith(" gameclient/h5game"));
        assertSame(bridge, shadow.getJavascriptInterface("JavaExecutor"));

        CookieManager cookies = CookieManager.getInstance();
        android.webkit.CookieManager platform = android.webkit.CookieManager.getInstance();
        // Turning acceptance off is checked on the platform manager. It is switched back on before
        // the cookie is set so that setCookie is not refused.
        cookies.setAcceptCookie(false);
        assertFalse(platform.acceptCookie());
        cookies.setAcceptCookie(true);
        cookies.setCookie(url, "P00001=token42; path=/");
        // createInstance with a context has to come before getInstance, or the sync manager has no
        // instance to return.
        CookieSyncManager.createInstance(activity);
        CookieSyncManager.getInstance().sync();
        // getCookie returns only the name=value pair, so the path attribute set above does not
        // appear.
        assertEquals("P00001=token42", platform.getCookie(url));
    }
}
