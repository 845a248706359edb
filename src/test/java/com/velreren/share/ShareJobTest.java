/*
 * Holds the setup that both share test classes use, plus one end-to-end share. configureAsMyApp
 * points ContextHelper at the Robolectric Application, clears the sharing flag and the events
 * list, and initialises ShareDelegate. pageShare builds ShareParams whose listeners append
 * "click:", "result:" and "dismiss" entries to events. openPanel and install let a test start the
 * panel from the launcher's intent and register a package as installed. The test installs
 * com.tencent.mm, launches from an Activity, clicks the "wechat" item and checks the intent and
 * extras sent to that package.
 */
package com.velreren.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import com.selnorio.micro.client.h5game.share.ShareDebugLogger;
import com.selnorio.micro.client.h5game.share.ShareImageLoader;
import com.selnorio.micro.client.h5game.share.ShareToast;
import com.velreren.share.delegate.ShareDelegate;
import com.velreren.share.helper.ShareHelper;
import com.velreren.share.helper.SharePanelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velreren.context.ContextHelper;
import org.velreren.share.bean.ShareParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's share goes through ShareLauncher to the share panel, and the chosen platform
 * (here WeChat, through the served open SDK) gets the request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareJobTest {

    /**
     * The list is static and imported by SharePanelBranchesTest, and only configureAsMyApp clears
     * it, so every test must call that first; entries keep the order in which the listeners fired.
     */
    static final List<String> events = new ArrayList<>();

    /** The share config as MyApp.initShare builds it. */
    static void configureAsMyApp() {
        ContextHelper.context = RuntimeEnvironment.getApplication();
        // This clears a flag an earlier test may have left set; SharePanelBranchesTest sets it to
        // true to check that a second share is dropped.
        ShareHelper.setSharing(false);
        events.clear();
        // The value given to setAppSecret, "wx-app-1", is the appid that the request to
        // com.tencent.mm carries in the test below.
        ShareConfig configure = new ShareConfig.Builder()
                .setDebugLog(new ShareDebugLogger())
                .setToast(new ShareToast())
                .setImageLoader(new ShareImageLoader())
                .setAppId("qq-app-1")
                .setAppSecret("wx-app-1")
                .setAccessKey("")
                .setRedirectUrl("")
                .setScope("")
                .build();
        ShareDelegate.getInstance().init(configure);
    }

    /** The params as the h5game ShareUtils.share builds them, with listeners that record. */
    static ShareParams.Builder pageShare(String url) {
        // Each call makes new listener objects, all writing to the static events list; imgUrl is
        // empty unless a test overrides it on the returned builder.
        return new ShareParams.Builder()
                .title("Star Puzzle")
                .description("Come and play")
                .shareResultListener(new ShareParams.IOnShareResultListener() {
                    @Override
                    public void onShareResult(String platform, String result) {
                        events.add("result:" + platform + ":" + result);
                    }
                })
                .shareItemClickListener(new ShareParams.IOnShareItemClickListener() {
                    @Override
                    public void onShareItemClick(String platform) {
                        events.add("click:" + platform);
                    }
                })
                .dismissListener(new ShareParams.IOnDismissListener() {
                    @Override
                    public void onDismiss() {
                        events.add("dismiss");
                    }
                })
                .imgUrl("")
                .url(url)
                .shareType("webpage");
    }

    /** Starts the panel the launcher asked for, as the system would. */
    static SharePanelActivity openPanel(Intent started) {
        // The method fails unless the launcher's intent names SharePanelActivity. setup() then
        // brings the panel to resumed with that intent.
        assertEquals(SharePanelActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SharePanelActivity.class, started).setup().get();
    }

    /**
     * Registers a package with the shadow PackageManager so the share code sees it as installed;
     * metaData goes into its ApplicationInfo and may be null.
     */
    static void install(String packageName, String versionName, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Before
    public void setUp() {
        configureAsMyApp();
    }

    @Test
    public void pageShareReachesWeChatThroughThePanel() {
        Bundle wxInfo = new Bundle();
        wxInfo.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        install("com.tencent.mm", "8.0.0", wxInfo);
        // A real Activity serves as the page, so the launcher starts the panel from it and the
        // started intent is read from that Activity's shadow.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        // Four targets are ordered, but only those that pass the install checks get an item.
        ShareLauncher.launch(page, pageShare("https://h5.playhub.example/game?id=7")
                .orderPlatfroms("qq", "qqzone", "wechat", "wechat_pyq").build());
        SharePanelActivity panel = openPanel(shadowOf(page).getNextStartedActivity());

        // QQ is not installed, so the panel offers the two WeChat targets only.
        ViewGroup items = (ViewGroup) panel.findViewById(ShareResource.Id.share_panel_items);
        assertEquals(2, items.getChildCount());
        // Items are found by their platform tag.
        items.findViewWithTag("wechat").performClick();

        // The request to the other app is read from the Application's shadow, not the panel's.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(toWeChat);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        Bundle request = toWeChat.getExtras();
        // The link gets social_platform=wechat_friend appended with '&' because it already has a
        // query. The "wechat" item gives scene 0, while "wechat_pyq" gives 1 in
        // SharePanelBranchesTest.
        assertEquals("weixin://sendreq?appid=wx-app-1", request.getString("_mmessage_content"));
        assertEquals("https://h5.playhub.example/game?id=7&social_platform=wechat_friend",
                request.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("Star Puzzle", request.getString("_wxobject_title"));
        assertEquals(0, request.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertTrue(panel.isFinishing());
        // Only the click is recorded by this point: no result or dismiss event has fired, although
        // the panel is already finishing.
        assertEquals("[click:wechat]", events.toString());
    }
}
