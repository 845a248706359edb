package com.selnorio.micro.client.h5game.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import com.selnorio.micro.client.h5game.R;
import com.selnorio.micro.client.h5game.ads.AdTestPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The Pangle native interstitial (dialog) and full-screen video with their JS callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PangleInterstitialAndFullScreenTest {
    private static final String PARAMS = "{\"posid\":\"t1\"}";
    private static final String ARG = "('{\\u0022posid\\u0022:\\u0022t1\\u0022}')";
    private AdTestPage page;

    @Before
    public void setUp() throws Exception {
        AdTestPage.resetSingleton(NativeInterstitialAd.class);
        AdTestPage.resetSingleton(FullScreenVideoAd.class);
        AdSdkManager.init(RuntimeEnvironment.getApplication());
        page = new AdTestPage();
    }

    @Test
    public void nativeInterstitialLoadsShowsItsImageAndCloses() throws Exception {
        NativeInterstitialAd.getInstance().loadAd(page.activity, page.webView, PARAMS);
        assertEquals(Arrays.asList("javascript:onTTInterADLoad" + ARG), page.js());

        NativeInterstitialAd.getInstance().showAd(page.activity, page.webView, PARAMS);
        Dialog dialog = null;
        for (int i = 0; i < 100 && (dialog == null || !dialog.isShowing()); i++) {
            Thread.sleep(50);
            AdTestPage.idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue("the dialog shows once the ad image is decoded", dialog.isShowing());
        assertEquals("javascript:onTTInterADShow" + ARG, page.js().get(1));

        dialog.findViewById(R.id.native_insert_close_icon_img).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("javascript:onTTInterADClosed" + ARG, page.js().get(2));
    }

    @Test
    public void nativeInterstitialParamErrorsAreReported() {
        NativeInterstitialAd.getInstance().loadAd(page.activity, page.webView, "");
        NativeInterstitialAd.getInstance().loadAd(page.activity, page.webView, "{\"posid\":\"\"}");
        assertEquals(Arrays.asList("javascript:onParamsError('params is null!')",
                "javascript:onParamsError('posid is null!')"), page.js());
    }

    @Test
    public void fullScreenVideoLoadsPlaysClosesAndShowsOnce() {
        FullScreenVideoAd.getInstance().showAd(page.activity, page.webView, PARAMS);
        FullScreenVideoAd.getInstance().loadAd(page.activity, page.webView, PARAMS);
        assertEquals(Arrays.asList("javascript:onTTFullScreenADLoad" + ARG,
                "javascript:onTTFullScreenVideoCached" + ARG), page.js());

        FullScreenVideoAd.getInstance().showAd(page.activity, page.webView, PARAMS);
        AdTestPage.idleFor(15000);
        ShadowDialog.getLatestDialog().dismiss();
        FullScreenVideoAd.getInstance().showAd(page.activity, page.webView, PARAMS);
        List<String> js = page.js();
        assertEquals(Arrays.asList("javascript:onTTFullScreenADShow" + ARG,
                "javascript:onTTFullScreenVideoComplete" + ARG, "javascript:onTTFullScreenADClosed" + ARG),
                js.subList(2, js.size()));
    }
}
