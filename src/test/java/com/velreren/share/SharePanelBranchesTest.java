/*
 * Covers the branches of the share panel. Each test launches from the Application, so the started
 * intent must carry FLAG_ACTIVITY_NEW_TASK, and then builds the panel from that intent. Installed
 * packages decide which items appear and which platform activity is started, and a chosen item is
 * clicked by its tag. The tests check the clipboard, toasts, started intents, the order of
 * listener events in ShareJobTest.events, and ShareHelper's in-progress flag. That flag must be
 * cleared when a share ends, or the next share is dropped.
 */
package com.velreren.share;

import static com.velreren.share.ShareJobTest.events;
import static com.velreren.share.ShareJobTest.install;
import static com.velreren.share.ShareJobTest.pageShare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.velreren.share.helper.ShareHelper;
import com.velreren.share.helper.SharePanelActivity;
import com.velreren.share.model.ShareQQActivity;
import com.velreren.share.model.ShareReporter;
import com.velreren.share.model.ShareSinaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.corejar.log.CoreLog;
import org.velreren.share.bean.ShareParams;
import org.velreren.stubs.ImageHostHandler;
import org.velreren.stubs.StubServer;

/**
 * The branches the share rests on: each platform's checks and result, no network, and a panel closed
 * without a choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharePanelBranchesTest {

    private Application app;

    @Before
    public void setUp() {
        ShareJobTest.configureAsMyApp();
        app = RuntimeEnvironment.getApplication();
    }

    /** Launches from a non-activity context, as the launcher does for a service or receiver. */
    private ActivityController<SharePanelActivity> launch(ShareParams params) {
        ShareLauncher.launch(app, params);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // setup() runs the panel to resumed, so its checks (network, params, a running share, a
        // preset platform) have already acted when launch returns.
        return Robolectric.buildActivity(SharePanelActivity.class, started).setup();
    }

    /**
     * Finds the item by its platform tag under share_panel_items; a missing item makes
     * performClick throw a NullPointerException.
     */
    private static void click(SharePanelActivity panel, String platform) {
        ViewGroup items = (ViewGroup) panel.findViewById(ShareResource.Id.share_panel_items);
        items.findViewWithTag(platform).performClick();
    }

    @Test
    public void copyLinkPutsTheTaggedUrlOnTheClipboard() {
        ActivityController<SharePanelActivity> panel = launch(pageShare("https://h5.playhub.example/game").build());
        // No order given: the default one, less QQ and Weibo, which are not installed.
        assertEquals(3, ((ViewGroup) panel.get().findViewById(ShareResource.Id.share_panel_items)).getChildCount());

        // Destroying the panel is what fires the dismiss event.
        click(panel.get(), "copylink");
        panel.destroy();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link has no query, so social_platform=link is appended after '?'; a link that has
        // one, as in the QQ test, gets '&'.
        assertEquals("https://h5.playhub.example/game?social_platform=link",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(ShareResource.Strings.sns_copy_success), ShadowToast.getTextOfLatestToast());
        // For copylink the result event is logged before the click event, and dismiss only after
        // destroy.
        assertEquals("[result:copylink:success, click:copylink, dismiss]", events.toString());
        assertFalse(ShareHelper.isShareInProgress());
    }

    @Test
    public void thePageImageIsLoadedForTheWeChatThumbnail() throws Exception {
        // An image host on the stub server answers the thumbnail request.
        StubServer server = StubServer.start().register("img.example", new ImageHostHandler());
        try {
            Bundle wxInfo = new Bundle();
            wxInfo.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
            install("com.tencent.mm", "8.0.0", wxInfo);
            ActivityController<SharePanelActivity> panel = launch(pageShare("https://h5.playhub.example/game")
                    .imgUrl("http://img.example/cover.png?w=300&h=200").build());

            click(panel.get(), "wechat_pyq");
            Intent toWeChat = null;
            // The intent is not started at once here, so the loop idles the main looper and polls
            // every 20 ms, up to 250 times, about 5 s.
            for (int i = 0; i < 250 && toWeChat == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                toWeChat = shadowOf(app).getNextStartedActivity();
            }

            // Only the path is compared; the w and h query is not part of it.
            assertEquals("/cover.png", server.recorded("img.example").get(0).path);
            assertEquals(1, toWeChat.getExtras().getInt("_wxapi_sendmessagetowx_req_scene"));
            // The wechat_pyq item gives scene 1, and the thumbnail bytes must be at most 32 * 1024
            // = 32768.
            assertTrue(toWeChat.getExtras().getByteArray("_wxobject_thumbdata").length <= 32 * 1024);
        } finally {
            server.stop();
        }
    }

    @Test
    public void weChatMissingEndsTheShareAsFailed() {
        // No package is installed in this test, yet the WeChat items still appear; the install
        // check happens on click.
        ActivityController<SharePanelActivity> panel = launch(pageShare("https://h5.playhub.example/game").build());

        click(panel.get(), "wechat_pyq");

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(ShareResource.Strings.weixin_dialog_msg_no_weixin_app), ShadowToast.getTextOfLatestToast());
        // Here the failed result comes before the click event, and the panel finishes without
        // starting any intent.
        assertEquals("[result:wechat_pyq:failed, click:wechat_pyq]", events.toString());
        assertTrue(panel.get().isFinishing());
    }

    @Test
    public void qqShareGetsQqLengthsAndTagThenTheSdkAnswer() {
        // Installing the QQ package makes the "qq" item appear; its metadata is null.
        install("com.tencent.mobileqq", "4.1.2", null);
        ActivityController<SharePanelActivity> panel = launch(pageShare("https://h5.playhub.example/game?id=7")
                .title("A title that is longer than thirty characters").build());

        click(panel.get(), "qq");

        // The QQ path starts ShareQQActivity from the panel, with the params as the "bean" extra.
        Intent toQq = shadowOf(panel.get()).getNextStartedActivity();
        assertEquals(ShareQQActivity.class.getName(), toQq.getComponent().getClassName());
        ShareParams sent = toQq.getParcelableExtra("bean");
        // The title is cut to 30 characters: "A title that is longer than th" is exactly its first
        // 30.
        assertEquals("A title that is longer than th", sent.getTitle());
        assertEquals("https://h5.playhub.example/game?id=7&social_platform=qq_friend", sent.getUrl());

        // No QQ client answers behind the SDK stand-in: the share ends as failed.
        assertTrue(Robolectric.buildActivity(ShareQQActivity.class, toQq).setup().get().isFinishing());
        // The click comes first here, and the failed result follows from ShareQQActivity after the
        // panel.
        assertEquals("[click:qq, result:qq:failed]", events.toString());
    }

    @Test
    public void weiboShareCarriesTheTaggedLinkInItsText() {
        install("com.sina.weibo", "9.0", null);
        ActivityController<SharePanelActivity> panel = launch(pageShare("https://h5.playhub.example/game").build());

        click(panel.get(), "sina");

        Intent toWeibo = shadowOf(panel.get()).getNextStartedActivity();
        assertEquals(ShareSinaActivity.class.getName(), toWeibo.getComponent().getClassName());
        ShareParams sent = toWeibo.getParcelableExtra("bean");
        // The tagged link is appended straight after the description with no separator: "Come and
        // play" followed by the link with social_platform=weibo.
        assertEquals("Come and playhttps://h5.playhub.example/game?social_platform=weibo", sent.getDescription());
        assertTrue(Robolectric.buildActivity(ShareSinaActivity.class, toWeibo).setup().get().isFinishing());
        // ShareSinaActivity finishes at once, and its failed result follows the click.
        assertEquals("[click:sina, result:sina:failed]", events.toString());
    }

    @Test
    public void aPlatformGivenInTheParamsSharesWithoutThePanel() {
        ActivityController<SharePanelActivity> panel = launch(pageShare("https://h5.playhub.example/game")
                .platfrom("copylink").build());

        // With platfrom set, the panel builds no item list: it copies the link itself and
        // finishes, so no click or dismiss event fires.
        assertNull(panel.get().findViewById(ShareResource.Id.share_panel_items));
        assertTrue(panel.get().isFinishing());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://h5.playhub.example/game?social_platform=link",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("[result:copylink:success]", events.toString());
    }

    @Test
    public void withoutNetworkNoPanelIsShown() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting a null active network makes the share see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        ActivityController<SharePanelActivity> panel = launch(pageShare("https://h5.playhub.example/game").build());

        // The panel shows the network toast, finishes without items and leaves no share in
        // progress.
        assertEquals(app.getString(ShareResource.Strings.sns_net_error), ShadowToast.getTextOfLatestToast());
        assertTrue(panel.get().isFinishing());
        assertNull(panel.get().findViewById(ShareResource.Id.share_panel_items));
        assertFalse(ShareHelper.isShareInProgress());
    }

    @Test
    public void panelCancelledClearsTheListenersAndFreesTheNextShare() {
        ActivityController<SharePanelActivity> panel = launch(pageShare("https://h5.playhub.example/game").build());
        // A share counts as in progress from launch until the panel ends.
        assertTrue(ShareHelper.isShareInProgress());

        // Cancel followed by destroy fires only dismiss, and the reporter no longer holds a result
        // listener.
        panel.get().findViewById(ShareResource.Id.share_panel_cancel).performClick();
        panel.destroy();

        assertEquals("[dismiss]", events.toString());
        assertNull(ShareReporter.getInstance().getShareResultListener());
        assertFalse(ShareHelper.isShareInProgress());
    }

    @Test
    public void inDebugBadParamsShowTheErrorInsteadOfThePanel() {
        // Debug is switched off again in finally, so later tests run without it even if an
        // assertion here fails.
        CoreLog.setDebug(true);
        try {
            // "game.html" is not a full link; with debug on, this brings an alert instead of the
            // panel, and the panel finishes once the alert is dismissed.
            ActivityController<SharePanelActivity> panel = launch(pageShare("game.html").build());

            assertNull(panel.get().findViewById(ShareResource.Id.share_panel_items));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.dismiss();
            assertTrue(panel.get().isFinishing());
        } finally {
            CoreLog.setDebug(false);
        }
    }

    @Test
    public void aSecondShareWhileOneRunsIsDropped() {
        // A share is marked as already running, so this launch is dropped: the panel finishes at
        // once and shows no items.
        ShareHelper.setSharing(true);

        ActivityController<SharePanelActivity> panel = launch(pageShare("https://h5.playhub.example/game").build());

        assertTrue(panel.get().isFinishing());
        assertNull(panel.get().findViewById(ShareResource.Id.share_panel_items));
    }
}
