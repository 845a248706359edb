package com.selnorio.micro.client.h5game.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.iqiyi.falcon.webkit.WebView;
import com.iqiyi.falcon.webkit.WebViewClient;
import com.selnorio.micro.client.h5game.R;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A game page for the ad tests: a falcon WebView and the bannerContainer; records the JS the ads inject. */
public final class AdTestPage {
    public final Activity activity;
    public final WebView webView;
    public final RelativeLayout bannerContainer;
    private final List<String> urls = new ArrayList<>();

    public AdTestPage() {
        // The activity is created and resumed before its content is replaced.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.falcon_webview);
        // The layout must hold a falcon WebView with this id, or the assignment fails with
        // ClassCastException.
        webView = activity.findViewById(R.id.webview);
        bannerContainer = new RelativeLayout(activity);
        // With this id, lookups by R.id.bannerContainer in the activity find it.
        bannerContainer.setId(R.id.bannerContainer);
        ((ViewGroup) webView.getParent()).addView(bannerContainer,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
        // the platform view's shadow reports every loaded URL to the page's client
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                urls.add(url);
            }
        });
        // The cast fails unless the first child is the platform WebView.
        shadowOf((android.webkit.WebView) webView.getChildAt(0)).performSuccessfulPageLoadClientCallbacks();
    }

    /** The javascript: URLs injected so far, in order. */
    public List<String> js() {
        // Runs the main looper first, so injected JS that was posted there is included.
        idle();
        // A live list; later injections keep growing it.
        return urls;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Moves the clock forward, so delayed tasks within that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The ad utils are lazy singletons; each test starts them anew. */
    public static void resetSingleton(Class<?> type) throws Exception {
        Field f = type.getDeclaredField("instance");
        f.setAccessible(true);
        // The field is static, so it is read and set with a null receiver.
        f.set(null, null);
    }
}
