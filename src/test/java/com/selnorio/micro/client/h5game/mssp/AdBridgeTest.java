/*
 * Drives AdBridge on AdTestPage's activity, banner container and web view, and checks the sequence
 * of method codes it sends back. Every callback result is reduced to its method_code, with "
 * remove" added when the callback asks to be dropped, so each test compares ordered code lists.
 * Before every test the singletons are reset and AdSdkManager is initialised, so no ad state
 * carries over between tests.
 */
package com.selnorio.micro.client.h5game.mssp;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.gcbridge.common.ResultCallback;
import com.selnorio.micro.client.h5game.ads.AdTestPage;
import com.selnorio.micro.client.h5game.ads2.AdResultBuilder;
import com.selnorio.micro.client.h5game.ads2.AdSdkManager;
import com.selnorio.micro.client.h5game.ads2.BannerAd;
import com.selnorio.micro.client.h5game.ads2.BannerExpressAd;
import com.selnorio.micro.client.h5game.mssp.bridge.AdBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gcbridge ad calls (Baidu MSSP and Pangle) answer the page's callback with method codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdBridgeTest {
    private AdTestPage page;
    private AdBridge bridge;
    private final List<String> results = new ArrayList<>();
    private final ResultCallback cb = new ResultCallback() {
        @Override
        public void onResult(String result, boolean remove) {
            // The greedy pattern keeps the last method_code in the text:
            // {"method_code":22,"pos":1} becomes "22", and with remove set it becomes "22 remove".
            // A result with no method_code is not matched and is kept whole.
            results.add(result.replaceAll(".*\"method_code\":(\\d+).*", "$1") + (remove ? " remove" : ""));
        }
    };

    @Before
    public void setUp() throws Exception {
        // These classes keep singleton state, which would otherwise leak loaded ads and callbacks
        // from one test into the next.
        for (Class<?> c : Arrays.asList(AdResultBuilder.class, BannerAd.class, BannerExpressAd.class)) {
            AdTestPage.resetSingleton(c);
        }
        AdSdkManager.init(RuntimeEnvironment.getApplication());
        page = new AdTestPage();
        bridge = new AdBridge(page.activity, page.bannerContainer, page.webView);
    }

    /**
     * For example, pos("b1") gives {"params":{"pos_id":"b1"}}, the shape the bridge reads the
     * position id from.
     */
    private static String pos(String id) {
        return "{\"params\":{\"pos_id\":\"" + id + "\"}}";
    }

    /**
     * Idles the main looper first so posted callbacks have landed. It returns the live list, so
     * indexes keep growing across calls within a test.
     */
    private List<String> results() {
        AdTestPage.idle();
        return results;
    }

    @Test
    public void msspBannerReadyShownClickedAndDismissed() {
        bridge.showBannerAd(pos("b1"), cb);
        assertEquals(Arrays.asList("22", "23"), results());
        assertEquals(View.VISIBLE, page.bannerContainer.getVisibility());
        page.bannerContainer.getChildAt(0).performClick();
        assertEquals("24", results().get(2));

        // Dismissing both empties the container and hides it (GONE), while showing had left it
        // VISIBLE.
        bridge.dismissBannerAd("b1");
        AdTestPage.idle();
        assertEquals(0, page.bannerContainer.getChildCount());
        assertEquals(View.GONE, page.bannerContainer.getVisibility());
    }

    @Test
    public void msspRewardVideoCachedShownCompletedClosedAndPreloaded() {
        bridge.initRewardVideoAD(pos("r1"), cb);
        assertEquals(Arrays.asList("12"), results());
        bridge.showRewardVideoAD("r1");
        // Moving the clock on by the video's length lets playback complete. Dismissing the dialog
        // then closes it, and the trailing 12 is the next video cached after the close.
        AdTestPage.idleFor(com.baidu.mobads.rewardvideo.RewardVideoAd.VIDEO_MILLIS);
        ShadowDialog.getLatestDialog().dismiss();
        // after the close the next video is loaded into the cache
        assertEquals(Arrays.asList("12", "14", "17", "16", "12"), results());
    }

    @Test
    public void missingPosIdIsReportedPerAdKind() {
        // Input that is not JSON, an empty object, params without pos_id and an empty string are
        // all reported alike: reward calls give 10 and banner calls give 20 with remove.
        bridge.initRewardVideoAD("not json", cb);
        bridge.showBannerAd("{}", cb);
        bridge.requestRewardVideo("{\"params\":{}}", cb);
        bridge.requestBanner("", cb);
        assertEquals(Arrays.asList("10", "20 remove", "10", "20 remove"), results());
        assertEquals(0, page.bannerContainer.getChildCount());
    }

    @Test
    public void ttRewardVideoLoadedPlayedVerifiedClosed() {
        bridge.requestRewardVideo(pos("t1"), cb);
        assertEquals(Arrays.asList("9", "18"), results());
        bridge.playRewardVideo("t1");
        AdTestPage.idleFor(15000);
        ShadowDialog.getLatestDialog().dismiss();
        // A second play after the close adds no code, so the list still ends at 16.
        bridge.playRewardVideo("t1");
        assertEquals(Arrays.asList("9", "18", "14", "17", "19", "16"), results());
    }

    @Test
    public void ttBannerShownClickedAndDislikedAway() {
        bridge.requestBanner(pos("tb1"), cb);
        assertEquals(Arrays.asList("23"), results());
        ViewGroup banner = (ViewGroup) page.bannerContainer.getChildAt(0);
        banner.performClick();
        // The banner's first child opens the dislike dialog. Picking position 1 with id 1 yields
        // 27 and removes the banner from the container.
        banner.getChildAt(0).performClick();
        AlertDialog dislike = (AlertDialog) ShadowDialog.getLatestDialog();
        dislike.getListView().performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("23", "24", "27"), results());
        assertEquals(0, page.bannerContainer.getChildCount());
    }

    @Test
    public void ttExpressBannerRenderedShownAndDismissed() {
        // The express banner reports 30 before the 23 that the other banners send when shown.
        bridge.requestBannerExp(pos("te1"), cb);
        assertEquals(Arrays.asList("30", "23"), results());
        assertEquals(1, page.bannerContainer.getChildCount());
        bridge.dismissBannerExp("te1");
        AdTestPage.idle();
        assertEquals(0, page.bannerContainer.getChildCount());
    }
}
