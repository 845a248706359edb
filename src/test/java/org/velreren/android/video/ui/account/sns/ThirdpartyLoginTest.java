/*
 * Drives third-party sign-in and binding through the real pages while Robolectric plays the SDK
 * side. QQ's result is delivered to QQAuthActivity with receiveResult, the Weibo bind page's final
 * URL is fed to the web view client, and the Baidu web view is made to report failure or success.
 * setUp gives each test a fresh stub server, clears the current user and registers a tracker that
 * appends every user change to changes. tearDown releases that tracker. openLite, qqFrom, qqAnswer
 * and withText are public and static, so other test classes can call them.
 */
package org.velreren.android.video.ui.account.sns;

import static org.velreren.android.video.ui.account.mdevice.DeviceManagementTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiWebView;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.thirdparty.EzWebView;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyWebView;
import com.iqiyi.passportsdk.model.UserInfo;
import com.selnorio.micro.client.h5game.sdklogin.QQAuthActivity;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteReSnsLoginUI;
import org.velreren.android.video.ui.account.lite.LiteSmsLoginUI;
import org.velreren.android.video.ui.account.mdevice.DeviceManagementTest;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;
import org.velreren.video.module.event.core.BaseUserTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * QQ from the half-screen login page (its ThirdpartyHostImpl, the app's QQ sign-in and
 * QQAuthActivity; QQ's answer handed by the test as the QQ client would) signs the user in through
 * save_auth_token and tells the trackers, and the next half-screen login offers QQ again on its
 * re-login page; a cancelled QQ sign-in tells the page. The SNS bind list
 * of the account page binds Weibo through the passport's bind page (its result page handed by the
 * test) and unbinds it. The Baidu page (actionid 6) signs in with
 * the Baidu account its SDK hands over, or tells the SDK's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdpartyLoginTest {

    private StubServer server;
    private PassportServerStub passport;
    /**
     * User changes reported to the tracker in arrival order. Tests read the last entry or check
     * that the list is empty.
     */
    private final List<UserInfo> changes = new ArrayList<>();
    private BaseUserTracker tracker;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        // Starting with no current user makes the isLogin waits and the empty-changes check depend
        // only on this test's own flow.
        PassportManager.setCurrentUser(null);
        // recordUserChanges returns the tracker it registers, and this tracker must be released in
        // tearDown.
        tracker = DeviceManagementTest.recordUserChanges(changes);
    }

    @After
    public void tearDown() {
        tracker.release();
        server.stop();
    }

    /**
     * Resolves a string resource with format arguments. For example, the success toast is
     * formatted with the QQ title resolved the same way.
     */
    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The first view under view showing this text, or null. */
    public static View withText(View view, String text) {
        // Searches depth-first and checks the view before its children, in index order, so the
        // first match in that order wins. contentEquals compares the CharSequence text as it is.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a plain View skips the loop and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The half-screen login as the program opens it, with QQ installed. */
    public static LiteAccountActivity openLite() {
        // Installing a package named com.tencent.mobileqq in the shadow package manager makes the
        // app's package lookups find QQ before the lite page is built.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        // LiteAccountActivity.start needs a running activity to start from, and the resulting
        // intent is read back from that caller's shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LiteAccountActivity.start(caller, 1);
        LiteAccountActivity lite = Robolectric.buildActivity(LiteAccountActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Idling lets the dialog fragments the lite page posts on creation be added before callers
        // look them up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return lite;
    }

    /** Taps the view of the lite page's dialog tag and answers QQ's request with data. */
    public static void qqFrom(LiteAccountActivity lite, String tag, int viewId, int resultCode, Intent data) {
        DialogFragment page = (DialogFragment) lite.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", page);
        page.getDialog().findViewById(viewId).performClick();

        // Tapping the QQ control must start QQAuthActivity. Calling only create on it is enough
        // for it to issue its request for a result.
        Intent started = shadowOf(lite).getNextStartedActivity();
        assertEquals(QQAuthActivity.class.getName(), started.getComponent().getClassName());
        QQAuthActivity auth = Robolectric.buildActivity(QQAuthActivity.class, started).create().get();
        // The pending request must carry Tencent.REQUEST_LOGIN. receiveResult then answers it with
        // the given code and data, and the activity must finish afterwards.
        ShadowActivity.IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_LOGIN, request.requestCode);
        shadowOf(auth).receiveResult(request.intent, resultCode, data);
        assertTrue(auth.isFinishing());
    }

    private void qqFromTheLitePage(int resultCode, Intent data) {
        // rl_qq on the SMS login dialog is the QQ entry used for a first sign-in.
        qqFrom(openLite(), LiteSmsLoginUI.TAG, org.velreren.android.video.ui.account.R.id.rl_qq, resultCode, data);
    }

    /**
     * Builds QQ's result intent: KEY_RESPONSE holds JSON text with openid, a token derived from it
     * and expires_in. For "qq-open-18" the token is "token-qq-open-18".
     */
    public static Intent qqAnswer(String openid) throws Exception {
        return new Intent().putExtra(Tencent.KEY_RESPONSE, new JSONObject()
                .put("openid", openid).put("access_token", "token-" + openid).put("expires_in", "7776000").toString());
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void qqFromTheHalfScreenPageSignsInAndTellsTheTrackers() throws Exception {
        qqFromTheLitePage(Activity.RESULT_OK, qqAnswer("qq-open-18"));

        // After sign-in the test waits for the success toast and then for a user change. The last
        // change must carry the session's user id, and the stub must have recorded save_auth_token
        // with the openid as ouid.
        waitFor(PassportManager::isLogin);
        waitFor(() -> text(AccountRes.String.psdk_sns_login_success, text(AccountRes.String.psdk_sns_title_qq))
                .equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !changes.isEmpty());
        assertEquals(PassportSession.getUserId(), changes.get(changes.size() - 1).getLoginResponse().getUserId());
        assertTrue(server.recorded(PassportServerStub.PASSPORT).stream().anyMatch(r ->
                r.path.equals("/apis/thirdparty/save_auth_token.action") && "qq-open-18".equals(r.param("ouid"))));
        PassportManager.logout();

        // the next half-screen login offers QQ again on the re-login page
        LiteAccountActivity again = openLite();
        // After logout, a new lite page must show the re-login fragment. assertTappable checks its
        // window, and its rl_submit then runs the same QQ path.
        waitFor(() -> again.getSupportFragmentManager().findFragmentByTag(LiteReSnsLoginUI.TAG) != null);
        DeviceManagementTest.assertTappable(((DialogFragment) again.getSupportFragmentManager()
                .findFragmentByTag(LiteReSnsLoginUI.TAG)).getDialog().getWindow().getDecorView());
        qqFrom(again, LiteReSnsLoginUI.TAG, AccountRes.Id.rl_submit, Activity.RESULT_OK, qqAnswer("qq-open-18"));
        waitFor(PassportManager::isLogin);
        PassportManager.logout();
    }

    @Test
    public void aCancelledQQSignInIsToldOnThePage() throws Exception {
        // With RESULT_CANCELED and no data, the failure toast must show and no user change may be
        // reported.
        qqFromTheLitePage(Activity.RESULT_CANCELED, null);

        assertEquals(text(AccountRes.String.psdk_sns_login_fail, text(AccountRes.String.psdk_sns_title_qq)),
                ShadowToast.getTextOfLatestToast());
        assertFalse(PassportManager.isLogin());
        assertTrue(changes.isEmpty());
    }

    @Test
    public void theBindListBindsAndUnbindsWeibo() throws Exception {
        // The callback is null, so the sign-in is awaited by polling isLogin.
        PassportManager.loginByAuthCookie("86", "13800000181", passport.signIn("86", "13800000181"), null);
        waitFor(PassportManager::isLogin);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Action id 0 opens the account page that holds the SNS bind entry.
        PassportHelper.startPhoneAccount(caller, 0, false, -1);
        PhoneAccountActivity account = Robolectric.buildActivity(PhoneAccountActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        account.findViewById(org.velreren.android.video.ui.account.R.id.bind3rd_layout).performClick();
        // btn_bind_weibo exists only once the list opened by bind3rd_layout has loaded.
        waitFor(() -> account.findViewById(AccountRes.Id.btn_bind_weibo) != null);
        account.findViewById(AccountRes.Id.btn_bind_weibo).performClick();

        waitFor(() -> account.findViewById(AccountRes.Id.thirdpartyWebView) != null);
        ThirdpartyWebView page = account.findViewById(AccountRes.Id.thirdpartyWebView);
        // The web view's last loaded URL must be mobile_bind.action, carrying the session's auth
        // cookie as the authcookie parameter.
        Uri opened = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/apis/thirdparty/mobile_bind.action", opened.getPath());
        assertEquals(PassportSession.getAuthCookie(), opened.getQueryParameter("authcookie"));
        // the passport's bind page ends on its result page
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                EzWebView.RESULT_PAGE + "?code=A00000&ouid=wb-1&ouname=Ann");
        // The toast is asserted with no wait, so the result URL handed to shouldOverrideUrlLoading
        // is handled within that call.
        assertEquals(text(AccountRes.String.psdk_sns_bind_success, text(AccountRes.String.psdk_sns_title_weibo)),
                ShadowToast.getTextOfLatestToast());
        // The button label switching to the bound text shows that the list was refreshed.
        waitFor(() -> account.findViewById(AccountRes.Id.btn_bind_weibo) != null && text(AccountRes.String.psdk_snslist_bound).contentEquals(
                ((TextView) account.findViewById(AccountRes.Id.btn_bind_weibo)).getText()));

        // Tapping a bound entry asks for confirmation. The OK button is found by its label through
        // withText, because only its text is known here.
        account.findViewById(AccountRes.Id.btn_bind_weibo).performClick();
        View ok = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(AccountRes.String.psdk_sns_unbind_btn_ok));
        assertNotNull(ok);
        ok.performClick();
        waitFor(() -> text(AccountRes.String.psdk_sns_unbind_success, text(AccountRes.String.psdk_sns_title_weibo))
                .equals(ShadowToast.getTextOfLatestToast()));
        // The stub must have recorded unbind.php with source 1.
        assertTrue(server.recorded(PassportServerStub.PASSPORT).stream().anyMatch(r ->
                r.path.equals("/apis/sns/unbind.php") && "1".equals(r.param("source"))));
        // Read without a wait, because the label is checked only after the unbind toast has shown.
        assertEquals(text(AccountRes.String.psdk_snslist_bind),
                ((TextView) account.findViewById(AccountRes.Id.btn_bind_weibo)).getText().toString());
        PassportManager.logout();
    }

    @Test
    public void theBaiduPageSignsInWithTheBaiduAccountOrTellsARefusal() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Action id 6 opens the page holding the Baidu SapiWebView.
        PassportHelper.startPhoneAccount(caller, 6, false, -1);
        PhoneAccountActivity account = Robolectric.buildActivity(PhoneAccountActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SapiWebView sapi = account.findViewById(AccountRes.Id.sapi_webview);

        // Baidu's sign-in page answers a refusal, then a signed-in Baidu account
        sapi.deliverFailure(-1, null, "refused");
        // A failure from deliverFailure must give the Baidu failure toast and leave the user
        // signed out.
        assertEquals(text(AccountRes.String.psdk_sns_login_fail, text(AccountRes.String.psdk_sns_title_baidu)),
                ShadowToast.getTextOfLatestToast());
        assertFalse(PassportManager.isLogin());
        // A SapiAccount with uid, username and token is delivered as success. Its uid must reach
        // save_auth_token as ouid together with source 1.
        SapiAccount baidu = new SapiAccount();
        baidu.uid = "bd-18";
        baidu.username = "Ann";
        baidu.token = "token-bd-18";
        sapi.deliverSuccess(baidu, null, "Ann");

        waitFor(() -> text(AccountRes.String.psdk_sns_login_success, text(AccountRes.String.psdk_sns_title_baidu))
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PassportManager.isLogin());
        assertTrue(server.recorded(PassportServerStub.PASSPORT).stream().anyMatch(r ->
                r.path.equals("/apis/thirdparty/save_auth_token.action") && "1".equals(r.param("source"))
                        && "bd-18".equals(r.param("ouid"))));
        // The tracker must also be told of the Baidu sign-in.
        waitFor(() -> !changes.isEmpty());
        PassportManager.logout();
    }
}
