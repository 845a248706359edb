package com.selnorio.micro.client.h5game.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The GDT interstitial (full screen and popup) and reward video with their JS callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GdtInterstitialAndRewardTest {
    private static final String ARG = "('\\u007b\\u0022posid\\u0022\\u003a\\u0022i1\\u0022\\u007d')";
    private AdTestPage page;

    @Before
    public void setUp() throws Exception {
        AdTestPage.resetSingleton(InterstitialAdUtils.class);
        AdTestPage.resetSingleton(RewardVideoUtils.class);
        page = new AdTestPage();
    }

    @Test
    public void interstitialShowsClicksAndCloses() {
        InterstitialAdUtils.getInstance().showInterstitial(page.activity, page.webView, "{\"posid\":\"i1\"}");
        List<String> js = page.js();
        assertEquals(Arrays.asList("javascript:onInterADReceiv" + ARG, "javascript:onInterADOpened" + ARG,
                "javascript:onInterADExposure" + ARG), js);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.dismiss();
        assertEquals(Arrays.asList("javascript:onInterADClicked" + ARG, "javascript:onInterADClosed" + ARG),
                page.js().subList(3, 5));
    }

    @Test
    public void popupInterstitialClosesFromThePage() {
        InterstitialAdUtils.getInstance().showInterstitialAsPopup(page.activity, page.webView, "{\"posid\":\"i1\"}");
        page.js();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        InterstitialAdUtils.getInstance().closePopup();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("javascript:onInterPopADReceiv" + ARG, "javascript:onInterPopADOpened" + ARG,
                "javascript:onInterPopADExposure" + ARG, "javascript:onInterPopADClosed" + ARG), page.js());
    }

    @Test
    public void interstitialParamErrorsAreReported() {
        InterstitialAdUtils.getInstance().showInterstitial(page.activity, page.webView, null);
        InterstitialAdUtils.getInstance().showInterstitialAsPopup(page.activity, page.webView, "{}");
        assertEquals(Arrays.asList("javascript:onParamsError('params is null!')",
                "javascript:onParamsError('posid is null!')"), page.js());
    }

    @Test
    public void rewardVideoLoadsPlaysRewardsAndIsShownOnce() throws Exception {
        String params = "{\"posid\":\"r1\"}";
        String arg = "('\\u007b\\u0022posid\\u0022\\u003a\\u0022r1\\u0022\\u007d')";
        RewardVideoUtils.getInstance().showRewardVideo(page.activity, page.webView, params);
        assertEquals("javascript:onRewardADneedInit" + arg, page.js().get(0));

        RewardVideoUtils.getInstance().loadRewardVideo(page.activity, page.webView, params);
        List<String> js = page.js();
        assertTrue(js.get(1), js.get(1).startsWith("javascript:onRewardADLoaded('\\u007b\\u0022posid\\u0022"
                + "\\u003a\\u0022r1\\u0022\\u002c\\u0022msg\\u0022\\u003a\\u0022load\\u0020ad\\u0020success"));
        assertEquals("javascript:onRewardVideoCached" + arg, js.get(2));

        // the page asks from its JS thread, as JsBridge2.showRewardVideoAD does
        Thread jsThread = new Thread(() -> RewardVideoUtils.getInstance().showRewardVideo(page.activity, page.webView, params));
        jsThread.start();
        jsThread.join();
        AdTestPage.idle();
        AdTestPage.idleFor(com.qq.e.ads.rewardvideo.RewardVideoAD.VIDEO_MILLIS);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(Arrays.asList("javascript:onRewardADShow" + arg, "javascript:onRewardADExpose" + arg,
                "javascript:onRewardADReward" + arg, "javascript:onRewardVideoComplete" + arg,
                "javascript:onRewardADClose" + arg), page.js().subList(3, 8));

        RewardVideoUtils.getInstance().showRewardVideo(page.activity, page.webView, params);
        assertEquals("javascript:onRewardADhasShown" + arg, page.js().get(8));
    }

    @Test
    public void rewardVideoExpiresOneSecondEarly() {
        String params = "{\"posid\":\"r2\"}";
        RewardVideoUtils.getInstance().loadRewardVideo(page.activity, page.webView, params);
        page.js();
        AdTestPage.idleFor(30 * 60 * 1000 - 1000);
        RewardVideoUtils.getInstance().showRewardVideo(page.activity, page.webView, params);
        assertEquals("javascript:onRewardADhasExpired('\\u007b\\u0022posid\\u0022\\u003a\\u0022r2\\u0022\\u007d')",
                page.js().get(2));
    }
}
