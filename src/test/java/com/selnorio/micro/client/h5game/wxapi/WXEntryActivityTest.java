/*
 * Sends WXEntryActivity the answers WeChat would send and checks what follows. wechatAnswers turns
 * a BaseResp into the extras IWXAPI reads, sends them to this app with MMessageActV2, and builds
 * the activity from the Intent that send starts. setUp clears the passport user, installs
 * PassportServerStub and registers a tracker that adds every user change to changes; tearDown
 * releases that tracker so it stops adding to the list. Auth answers are checked against the
 * passport requests recorded on the server and the toast shown; a share answer is checked against
 * the stats post.
 */
package com.selnorio.micro.client.h5game.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.model.UserInfo;
import com.selnorio.micro.client.h5game.utils.ShareUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.stubs.H5StatsCollector;
import org.velreren.android.video.ui.account.mdevice.DeviceManagementTest;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;
import org.velreren.video.module.event.core.BaseUserTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat answers the app's WXEntryActivity with the Intent its SDK
 * sends (MMessageActV2, the checksummed extras IWXAPI.handleIntent reads). An auth result's code
 * signs the user in through the passport's weixin_callback and the registered trackers are told;
 * a refused auth signs nobody in; a share result reaches the share's result listener.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private StubServer server;
    private final List<UserInfo> changes = new ArrayList<>();
    private BaseUserTracker tracker;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        PassportServerStub.install(server);
        PassportManager.setCurrentUser(null);
        // changes receives each UserInfo the trackers are told about; an empty list means no
        // sign-in was reported.
        tracker = DeviceManagementTest.recordUserChanges(changes);
    }

    @After
    public void tearDown() {
        tracker.release();
        server.stop();
    }

    /** Sends resp to the app as WeChat does and opens the WXEntryActivity it starts. */
    private static WXEntryActivity wechatAnswers(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // wx_token_key is put into the extras beside the fields written by toBundle.
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The content names the WeChat app id that the passport's account ops report for this app.
        args.content = "weixin://sendresp?appid=" + PassportManager.getClient().getAccountOps().getWeixinAppId();
        args.bundle = extras;
        // The test stops unless MMessageActV2 reports the Intent as sent.
        assertTrue(MMessageActV2.send(app, args));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), started.getComponent().getClassName());
        // Creating the activity is enough for it to handle the answer, as the finishing checks
        // that follow show.
        return Robolectric.buildActivity(WXEntryActivity.class, started).create().get();
    }

    /**
     * Reports whether the passport received any request on path.
     */
    private boolean asked(String path) {
        for (StubServer.Request r : server.recorded(PassportServerStub.PASSPORT)) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anAuthCodeSignsInThroughThePassportAndTellsTheTrackers() throws Exception {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "wx-code-1";
        auth.state = "video";
        final WXEntryActivity activity = wechatAnswers(auth);

        // Sign-in goes over the network, so the test waits until the activity finishes.
        waitFor(activity::isFinishing);
        assertTrue(PassportManager.isLogin());
        assertFalse(PassportSession.getUserId().isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getString(AccountRes.String.psdk_login_success),
                ShadowToast.getTextOfLatestToast());
        String code = null;
        // Keeps the last weixin_callback request; its code must be the one WeChat returned.
        for (StubServer.Request r : server.recorded(PassportServerStub.PASSPORT)) {
            if (r.path.equals("/apis/thirdparty/weixin_callback.action")) {
                code = r.param("code");
            }
        }
        assertEquals("wx-code-1", code);
        // The trackers hear of the new user later; the last change must be the signed-in user.
        waitFor(() -> !changes.isEmpty());
        assertEquals(PassportSession.getUserId(), changes.get(changes.size() - 1).getLoginResponse().getUserId());
        // Signs out so the login does not outlast this test.
        PassportManager.logout();
    }

    @Test
    public void aRefusedAuthSignsNobodyIn() {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        WXEntryActivity activity = wechatAnswers(auth);
        // A single idle is enough here: the refused auth finishes with its toast and sends no
        // weixin_callback request.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(AccountRes.String.psdk_auth_err),
                ShadowToast.getTextOfLatestToast());
        assertFalse(asked("/apis/thirdparty/weixin_callback.action"));
        assertFalse(PassportManager.isLogin());
        assertTrue(changes.isEmpty());
    }

    @Test
    public void aShareResultReachesTheSharesListener() throws Exception {
        // This collector is registered only for this test, the one that reads stats posts.
        H5StatsCollector stats = new H5StatsCollector().registerOn(server);
        ShareUtils.initShareConfig();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The share sets up the result listener that the WeChat answer is delivered to; the panel
        // it starts is never opened.
        ShareUtils.share(page, "Star Puzzle", "Come and play", "", "https://h5.playhub.example/game");

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        WXEntryActivity activity = wechatAnswers(shared);

        assertTrue(activity.isFinishing());
        waitFor(() -> !stats.events().isEmpty());
        // A successful WeChat share is posted as wd_func 10, the same value
        // StatsReporter.reportShare posts for SHARE_SUCCESS.
        assertEquals("10", stats.events().get(0).get("wd_func"));
    }
}
