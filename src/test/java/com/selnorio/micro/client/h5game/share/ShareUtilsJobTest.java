/*
 * Runs a share from the page through ShareUtils and the share panel, then checks the stats posts
 * it causes. ShareUtils.share starts SharePanelActivity; the test builds the panel from the
 * started Intent and clicks its WeChat item. The pick and the share's result are each posted to
 * the H5StatsCollector on a local StubServer. setUp resets the ShareHelper sharing flag and loads
 * the share config before any share is made.
 */
package com.selnorio.micro.client.h5game.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.selnorio.micro.client.h5game.utils.ShareUtils;
import com.velreren.share.ShareResource;
import com.velreren.share.helper.ShareHelper;
import com.velreren.share.helper.SharePanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.stubs.H5StatsCollector;
import org.velreren.stubs.StubServer;

import java.util.List;
import java.util.Map;

/**
 * The share from the page's side: JS share goes through ShareUtils (config from initShareConfig) to the
 * panel, and the pick and its result reach the stats server with the platform's code, over the
 * network stack MyApp sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsJobTest {

    private StubServer server;
    private H5StatsCollector stats;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        stats = new H5StatsCollector().registerOn(server);
        // The sharing flag is static, so it is cleared in case an earlier test in the process left
        // a share open.
        ShareHelper.setSharing(false);
        ShareUtils.initShareConfig();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aWeChatPickAndItsResultAreReportedWithTheWeChatCode() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        ShareUtils.share(page, "Star Puzzle", "Come and play", "", "https://h5.playhub.example/game");
        Intent started = shadowOf(page).getNextStartedActivity();
        SharePanelActivity panel = Robolectric.buildActivity(SharePanelActivity.class, started).setup().get();
        // The platform items are found inside the panel's items container by their tag.
        ViewGroup items = (ViewGroup) panel.findViewById(ShareResource.Id.share_panel_items);
        // WeChat is not installed here: the share ends as failed.
        items.findViewWithTag("wechat").performClick();

        List<Map<String, String>> events = stats.events();
        // Polls up to 750 rounds of 20 ms, about 15 seconds, and stops once both posts are in.
        for (int i = 0; i < 750 && events.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            events = stats.events();
        }
        // the pick and the result are posted on their own, so they may arrive in either order
        assertEquals(2, events.size());
        // The TreeSet orders the wd_func values as strings, so "11" sorts before "9" and the
        // expected text is "[11, 9]" whichever post arrived first.
        java.util.Set<String> funcs = new java.util.TreeSet<>();
        for (Map<String, String> event : events) {
            // Both posts carry share_qd "4" for the WeChat item, not the platform name.
            assertEquals("4", event.get("share_qd"));
            funcs.add(event.get("wd_func"));
        }
        assertEquals("[11, 9]", funcs.toString());
    }
}
