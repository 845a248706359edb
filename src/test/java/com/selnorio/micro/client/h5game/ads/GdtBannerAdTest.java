package com.selnorio.micro.client.h5game.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The GDT banner and unified banner in the page's bannerContainer, with their JS callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GdtBannerAdTest {
    private AdTestPage page;

    @Before
    public void setUp() throws Exception {
        AdTestPage.resetSingleton(BannerAdUtils.class);
        AdTestPage.resetSingleton(UnifiedBannerAdUtils.class);
        page = new AdTestPage();
    }

    @Test
    public void bannerLoadsShowsClicksAndCloses() {
        BannerAdUtils.getInstance().showBanner(page.activity, page.webView, "{\"posid\":\"p1\"}");
        AdTestPage.idle();
        String arg = "('\\u007b\\u0022posid\\u0022\\u003a\\u0022p1\\u0022\\u007d')";
        assertEquals(Arrays.asList("javascript:onBannerADReceiv" + arg, "javascript:onBannerADExposure" + arg),
                page.js());
        View banner = page.bannerContainer.getChildAt(0);
        banner.performClick();
        assertEquals("javascript:onBannerADClicked" + arg, page.js().get(2));

        // the same posid reloads the live banner; another one replaces it
        BannerAdUtils.getInstance().showBanner(page.activity, page.webView, "{\"posid\":\"p1\"}");
        AdTestPage.idle();
        assertEquals(1, page.bannerContainer.getChildCount());
        assertSame(banner, page.bannerContainer.getChildAt(0));
        BannerAdUtils.getInstance().showBanner(page.activity, page.webView, "{\"posid\":\"p2\"}");
        AdTestPage.idle();
        assertEquals(1, page.bannerContainer.getChildCount());
        assertNotSame(banner, page.bannerContainer.getChildAt(0));

        BannerAdUtils.getInstance().closeBanner(page.activity);
        AdTestPage.idle();
        assertEquals(0, page.bannerContainer.getChildCount());
    }

    @Test
    public void bannerParamsWithoutPosidAreReported() {
        BannerAdUtils.getInstance().showBanner(page.activity, page.webView, "");
        BannerAdUtils.getInstance().showBanner(page.activity, page.webView, "{\"id\":1}");
        AdTestPage.idle();
        assertEquals(Arrays.asList("javascript:onParamsError('params is error!')",
                "javascript:onParamsError('params is error!')"), page.js());
        assertEquals(0, page.bannerContainer.getChildCount());
    }

    @Test
    public void unifiedBannerReportsUnderItsOwnNamesAndCloses() {
        UnifiedBannerAdUtils.getInstance().showBanner(page.activity, page.webView, "{\"posid\":\"u1\"}");
        AdTestPage.idle();
        String arg = "('\\u007b\\u0022posid\\u0022\\u003a\\u0022u1\\u0022\\u007d')";
        assertEquals(Arrays.asList("javascript:onUnifiedBannerADReceive" + arg,
                "javascript:onUnifiedBannerADExposure" + arg), page.js());
        page.bannerContainer.getChildAt(0).performClick();
        assertEquals("javascript:onUnifiedBannerADClicked" + arg, page.js().get(2));

        UnifiedBannerAdUtils.getInstance().closeBanner(page.activity);
        AdTestPage.idle();
        assertEquals(0, page.bannerContainer.getChildCount());
    }
}
