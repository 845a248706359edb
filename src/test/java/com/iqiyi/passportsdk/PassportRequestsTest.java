/*
 * Each test drives one request builder of the passport SDK the way a screen would and reads what
 * reaches the screen's callback. Requests go to a StubServer with PassportServerStub installed,
 * over the network stack HttpManagerTest.initNetworkAsMyApp sets up. Where it matters, the tests
 * also check the parameters the server recorded. Answers come back on the main looper, so send and
 * Screen.next both poll by idling it for up to ten seconds. Tests that need a user go through
 * signIn, and setUp clears the current user so each test starts signed out.
 */
package com.iqiyi.passportsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.api2.PassportApi;
import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.bean.VerifyCenterInfo;
import com.iqiyi.passportsdk.http.ApiProxy;
import com.iqiyi.passportsdk.http.ParamsHelper;
import com.iqiyi.passportsdk.http.PassportHttpProxy;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.multiaccount.MultiAccountContract;
import com.iqiyi.passportsdk.multiaccount.MultiAccountPresenter;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.parser.CheckEnvParser;
import com.iqiyi.passportsdk.parser.UserBindInfoParser;
import com.iqiyi.passportsdk.parser.VerifyCenterInitParser;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.CloseAccountRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.SwitchConfig;
import com.iqiyi.passportsdk.register.ExtendedAuthCallback;
import com.iqiyi.passportsdk.register.RegionListCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RegisterView;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyRequests;
import com.iqiyi.passportsdk.thirdparty.sns.XiaomiOpenIdTask;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.net.HttpManagerTest;
import org.velreren.net.exception.HttpException;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each request family of the passport SDK: the request builder (RegisterManager, MdeviceRequests,
 * CloseAccountRequests, ThirdpartyRequests, SwitchConfig, PassportManager) sends its request
 * through PassportManager's HttpProxy over the app's network stack (set up as MyApp does) to the
 * passport stand-in, and its parser turns the answer into the bean or callback the screens use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PassportRequestsTest {

    private StubServer server;
    private PassportServerStub passport;
    /**
     * send uses this proxy for requests the tests build themselves through ApiProxy or
     * HttpRequest2, outside the request builders.
     */
    private final PassportHttpProxy http = new PassportHttpProxy();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        // The network is set up as the app does it before any request is made.
        HttpManagerTest.initNetworkAsMyApp();
        // PassportManager is used through static calls, so a user signed in by an earlier test is
        // cleared here.
        PassportManager.setCurrentUser(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends the request with a callback that records what the SDK hands to the screens. */
    private Object send(HttpRequest2 request) {
        // Slot 0 holds the data, slot 1 the error and slot 2 the done flag. A null error is stored
        // as "error" so that a failure still leaves slot 1 non-null.
        final Object[] out = new Object[3];
        request.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                out[0] = data;
                out[2] = true;
            }

            @Override
            public void onError(Object error) {
                out[1] = error == null ? "error" : error;
                out[2] = true;
            }
        });
        http.send(request);
        long end = System.currentTimeMillis() + 10000;
        // Spins without sleeping, idling the main looper until a callback sets the flag or ten
        // seconds pass.
        while (out[2] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Any error fails the test and shows its value. A timeout leaves every slot null, so it
        // also returns null without failing here.
        assertNull("transport error: " + out[1], out[1]);
        return out[0];
    }

    /** Records what a request builder hands to the screen's callback, one event at a time. */
    @SuppressWarnings("rawtypes")
    private static class Screen implements ExtendedAuthCallback, HttpCallback, RegisterView, RegionListCallback,
            ThirdpartyLoginCallback {
        /**
         * Events queue in arrival order and next removes the oldest, so a test that reads one
         * event per request keeps answers in step with calls.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Holds the payload of the latest event that carries data; each new one overwrites it.
         */
        Object data;

        /** The next event, waiting on the main looper for the answer. */
        String next() {
            // Polls the main looper for up to ten seconds. A missing answer fails with "no answer"
            // instead of returning null.
            long end = System.currentTimeMillis() + 10000;
            while (events.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse("no answer", events.isEmpty());
            return events.remove(0);
        }

        /**
         * Many callbacks across several interfaces map onto a few event words so that tests
         * compare plain strings. Failures with a code become "failed <code>", deliveries set data
         * and add "data", and a network error counts as "cancel".
         */
        public void onSuccess() { events.add("success"); }
        public void onFailed(String code, String msg) { events.add("failed " + code); }
        public void onCancel() { events.add("cancel"); }
        public void onComplete() { events.add("complete"); }
        public void onSuccess(Object d) { data = d; events.add("data"); }
        public void onError(Object e) { events.add("error " + e); }
        /**
         * An image-verify request is recorded as an error carrying its message.
         */
        public void onNeedImageVerify(String msg) { events.add("error " + msg); }
        public void onNetworkError() { events.add("cancel"); }
        public void onSendLimited() { events.add("limited"); }
        public void onNeedSlideVerify() { events.add("captcha"); }
        public void onRegionsLoaded(List<Region> regions) { data = regions; events.add("data"); }
        public void onError() { events.add("error"); }
        /**
         * Start notices are ignored so that next only ever sees outcomes.
         */
        public void onStart() { }
        public void onToast(String msg) { events.add("toast " + msg); }
        public void onCodeError(String code, String msg) { events.add("failed " + code); }
        public void onCodeFailure(String code, String msg) { events.add("failed " + code); }
        public void onFailure() { events.add("failure"); }
        public void onNeedVerify() { events.add("verify"); }
        public void onNeedBind() { events.add("bind"); }
        public void onNeedRegister() { events.add("register"); }
    }

    @Test
    public void startSetsTheBaseParamsAndStoresTheSwitches() {
        passport.setSwitch("dev_admin", 0);
        PassportManager.getInstance().init();
        // After init, completeParams adds the base params to an empty map, so agenttype is already
        // set for later requests.
        assertEquals("21", ParamsHelper.completeParams(new HashMap<String, String>()).get("agenttype"));
        SwitchConfig.fetchSwitches();
        long end = System.currentTimeMillis() + 10000;
        // fetchSwitches returns before its answer arrives, so the test idles until the
        // master-device switch reads open.
        while (!SwitchConfig.isMasterDeviceOpen() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(SwitchConfig.isMasterDeviceOpen());
        assertFalse(SwitchConfig.isAccountProtectOpen());
        assertFalse(SwitchConfig.isAppealSysOpen());
        // The switch fetch is the first request recorded on its own host, and its key parameter is
        // compared exactly.
        assertEquals("passport-{switch-[all]}", server.recorded("puma-api.iqiyi.com").get(0).param("key"));
    }

    @Test
    public void registerFamilySendsTheSmsCodeChecksItAndSignsInWithIt() {
        Screen screen = new Screen();
        RegisterManager.getInstance().fetchRegions(screen);
        assertEquals("data", screen.next());
        assertEquals("Canada", ((List<Region>) screen.data).get(3).regionName);

        String phone = "13800000000";
        // The region fetch is the first request on the passport host, so the code send is read
        // below at index 1.
        RegisterManager.getInstance().sendPhoneAuthCode(RegisterManager.REQUESTTYPE_CHANGEPHONE, phone, "86", screen);
        assertEquals("success", screen.next());
        // The phone number went encrypted.
        assertFalse(phone.equals(server.recorded(PassportServerStub.PASSPORT).get(1).param("cellphoneNumber")));
        // A wrong code gets a failure carrying the server's code. The right code, read back with
        // smsCodeFor, then succeeds.
        RegisterManager.getInstance().verifyPhoneAuthCode("86", "000000x", phone, RegisterManager.REQUESTTYPE_CHANGEPHONE, screen);
        assertEquals("failed P00180", screen.next());
        RegisterManager.getInstance().verifyPhoneAuthCode("86", passport.smsCodeFor(phone), phone,
                RegisterManager.REQUESTTYPE_CHANGEPHONE, screen);
        assertEquals("success", screen.next());
        // A successful change-phone check leaves a replace-phone token in RegisterManager.
        assertTrue(RegisterManager.getInstance().getReplacePhoneToken().length() > 0);

        // The issued code is used once more, this time to sign in, and the session then holds the
        // phone and the area code.
        RegisterManager.getInstance().loginByPhoneCode("86", phone, passport.smsCodeFor(phone), screen);
        assertEquals("success", screen.next());
        assertTrue(PassportManager.isLogin());
        assertEquals(phone, PassportSession.getUserPhone());
        assertEquals("86", PassportManager.getCurrentUser().getAreaCode());
    }

    @Test
    public void modifyPasswordNeedsTheSmsCheckedTokenAndRenewsTheAuthcookie() {
        String phone = "13400000000";
        signIn(phone);
        String cookie = PassportSession.getAuthCookie();
        Screen screen = new Screen();
        // With no modify-password token the change does not go through. The callback gets complete
        // instead of success, and a captcha token is left for the SMS path.
        RegisterManager.getInstance().setModifyPwdToken(null);
        RegisterManager.getInstance().changePasswordByToken("pass1234", screen);
        assertEquals("complete", screen.next());
        assertTrue(RegisterManager.getInstance().getModifyPwdByCaptchaToken().length() > 0);

        // The SMS path, a MODIFYPWD code sent and checked, supplies what the second change needs
        // to succeed.
        RegisterManager.getInstance().sendPhoneAuthCode(RegisterManager.REQUESTTYPE_MODIFYPWD, phone, "86", screen);
        assertEquals("success", screen.next());
        RegisterManager.getInstance().verifyPhoneAuthCode("86", passport.smsCodeFor(phone), phone,
                RegisterManager.REQUESTTYPE_MODIFYPWD, screen);
        assertEquals("success", screen.next());
        RegisterManager.getInstance().changePasswordByToken("pass1234", screen);
        assertEquals("success", screen.next());
        assertTrue(PassportManager.isLogin());
        // The user stays signed in, but under a new auth cookie.
        assertFalse(cookie.equals(PassportSession.getAuthCookie()));
    }

    @Test
    public void avatarUploadSendsThePictureAndGivesItsUrl() throws Exception {
        signIn("13300000000");
        File picture = File.createTempFile("avatar", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Screen screen = new Screen();
        // A stale cookie still reaches onSuccess: the server's refusal arrives as JSON data with
        // its code, not through onError.
        PassportUtils.uploadHeadPic(picture.getPath(), "stale", screen);
        assertEquals("data", screen.next());
        assertEquals("P00001", ((JSONObject) screen.data).getString("code"));
        PassportUtils.uploadHeadPic(picture.getPath(), PassportSession.getAuthCookie(), screen);
        assertEquals("data", screen.next());
        // With the current cookie the returned picture URL is built from the signed-in user's id.
        assertEquals("https://upload.video.example/headpic/" + PassportSession.getUserId() + ".jpg",
                ((JSONObject) screen.data).getJSONObject("data").getString("picurl"));
    }

    @Test
    public void signInByAuthcookieSetsTheCurrentUserAndLogoutClearsIt() {
        Screen screen = new Screen();
        // A rejected cookie leaves the user signed out and the stored cookie empty rather than
        // stale.
        PassportManager.loginByAuthCookie("stale", screen);
        assertEquals("failed P00001", screen.next());
        assertFalse(PassportManager.isLogin());
        assertEquals("", PassportSession.getAuthCookie());

        String cookie = passport.signIn("86", "13600000000");
        PassportManager.loginByAuthCookie(cookie, screen);
        assertEquals("success", screen.next());
        assertTrue(PassportManager.isLogin());
        assertEquals(cookie, PassportSession.getAuthCookie());
        assertTrue(PassportSession.getUserId().length() > 0);
        // A sign-in also records the user as the last user, which logout leaves in place.
        assertEquals(PassportSession.getUserId(), PassportSession.getLastUserUid());

        PassportManager.logout();
        assertFalse(PassportManager.isLogin());
        assertEquals("", PassportSession.getAuthCookie());
        // The last user stays known after sign-out.
        assertEquals("13600000000", PassportSession.getLastUserPhoneNum());
        List<StubServer.Request> sent = server.recorded(PassportServerStub.PASSPORT);
        long end = System.currentTimeMillis() + 10000;
        // logout returns before its request is recorded, so the test polls until the last recorded
        // request is the logout call.
        while (!sent.get(sent.size() - 1).path.endsWith("logout.action") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sent = server.recorded(PassportServerStub.PASSPORT);
        }
        // The logout request carries the cookie that was current before logout cleared it from the
        // session.
        assertEquals(cookie, sent.get(sent.size() - 1).param("authcookie"));
    }

    @Test
    public void verificationPagesReadTheEnvCheckAndTheVerifyCenter() {
        // ApiProxy builds an implementation of the api2 PassportApi interface. Each method returns
        // a request that send runs with the parser attached to it.
        PassportApi api = ApiProxy.create(PassportApi.class);
        EnvCheckResult env = (EnvCheckResult) send(api.checkEnv(null, "1.1", "13800000000", 1, "86", 1L, 1, "21", "d1")
                .setParser(new CheckEnvParser()));
        assertEquals("A00000", env.getCode());
        assertEquals(1, env.getAuthType());
        VerifyCenterInfo verify = (VerifyCenterInfo) send(api.initVerifyPage(1L, null, "d1", "21", "android",
                env.getToken(), "1.0").setParser(new VerifyCenterInitParser()));
        assertEquals("SMS", verify.getCaptchaType());
        // The verify page is opened with the env check's token and hands that same token back.
        assertEquals(env.getToken(), verify.getToken());
    }

    @Test
    public void baseParamsGoWithTheEndpointsMarkedForThemAndNullArgumentsStayOut() {
        Map<String, String> base = new HashMap<>();
        base.put("agenttype", "21");
        // Base params are static, so the finally block resets them and later tests see none.
        ParamsHelper.setBaseParams(base);
        try {
            PassportApi api = ApiProxy.create(PassportApi.class);
            send(api.isTokenLogin("t1"));
            send(api.logout(null));
        } finally {
            ParamsHelper.setBaseParams(null);
        }
        List<StubServer.Request> sent = server.recorded(PassportServerStub.PASSPORT);
        assertEquals("21", sent.get(0).param("agenttype"));
        assertEquals("t1", sent.get(0).param("token"));
        // logout is not marked for base params, so agenttype is absent. Its null cookie leaves the
        // authcookie key out entirely instead of sending it empty.
        assertNull(sent.get(1).param("agenttype"));
        assertFalse(sent.get(1).params().containsKey("authcookie"));
    }

    @Test
    public void aFailedTransportReachesOnErrorOnTheSendingWorkerThread() throws Exception {
        // Slot 0 gets the outcome and slot 1 the thread onError ran on.
        final Object[] seen = new Object[2];
        Thread worker = new Thread(() -> {
            HttpRequest2<JSONObject> request = HttpRequest2.create(JSONObject.class)
                    .setUrl("https://nowhere.example/apis/x.action");
            request.setCallback(new HttpCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    seen[0] = data;
                }

                @Override
                public void onError(Object error) {
                    seen[0] = error;
                    seen[1] = Thread.currentThread();
                }
            });
            // send runs on the worker itself. The assertions show onError is called on that same
            // thread, without any main-looper idle.
            http.send(request);
        });
        worker.start();
        // The join is bounded. If the worker hangs, the instanceof check below fails.
        worker.join(10000);
        assertTrue(seen[0] instanceof HttpException);
        assertEquals(worker, seen[1]);
    }

    @Test
    public void mdeviceFamilyReadsTheDevicesAndKicksOne() {
        signIn("13900000000");
        Screen screen = new Screen();
        MdeviceRequests.requestMdeviceInfo(screen);
        assertEquals("data", screen.next());
        assertTrue(((MdeviceInfo) screen.data).hasPhone);
        MdeviceRequests.requestTrustDevices(screen);
        assertEquals("data", screen.next());
        OnlineDeviceInfo trusted = (OnlineDeviceInfo) screen.data;
        assertEquals(2, trusted.numItem.mba);
        MdeviceRequests.requestDeviceProtectStatus(screen);
        assertEquals("data", screen.next());
        assertEquals("1", screen.data);

        OnlineDeviceInfo.Device device = trusted.devices.get(0);
        // The first kick of a trusted device succeeds. Repeating the same kick is refused with a
        // code.
        MdeviceRequests.requestKickDevice(screen, device, null, null, null, "28");
        assertEquals("success", screen.next());
        MdeviceRequests.requestKickDevice(screen, device, null, null, null, "28");
        assertEquals("failed P00950", screen.next());
        // The bind guide of the same account, through the passport table.
        UserBindInfo bind = (UserBindInfo) send(PassportManager.getPassportApi().getBindType(PassportSession.getAuthCookie())
                .setParser(new UserBindInfoParser()));
        assertEquals("1", bind.bindType);
    }

    @Test
    public void closeAccountFamilyAsksForVerificationThenApplies() {
        signIn("13700000000");
        Screen screen = new Screen();
        // Applying without an inspect token is refused and leaves a token in RegisterManager.
        // After the SMS code is verified, a second apply with that token succeeds.
        CloseAccountRequests.applyCloseAccount(1, null, screen);
        assertEquals("failed G00000", screen.next());
        String token = RegisterManager.getInstance().getInspectToken1();
        assertTrue(token.length() > 0);
        // Written fully qualified because PassportApi in this file is imported from api2, a
        // different type with the same name.
        com.iqiyi.passportsdk.PassportApi.verifyInspectCode(passport.issueSmsCode("13700000000"), screen);
        assertEquals("success", screen.next());
        CloseAccountRequests.applyCloseAccount(1, token, screen);
        assertEquals("success", screen.next());
        // Detecting the result and confirming complete the close, each answered with success.
        CloseAccountRequests.detectCloseAccountResult(screen);
        assertEquals("success", screen.next());
        CloseAccountRequests.confirmCloseAccount(screen);
        assertEquals("success", screen.next());
    }

    @Test
    public void thirdPartyFamilySignsInWithTheXiaomiOpenId() {
        XiaomiOpenIdTask task = new XiaomiOpenIdTask();
        // The task both builds the URL and parses the answer. With a token it yields the open id
        // that is used below.
        String openId = (String) send(HttpRequest2.create(String.class)
                .setUrl(task.buildOpenIdUrl("client", "xm-token")).setParser(task));
        // An empty token gives a null result from send.
        assertNull(send(HttpRequest2.create(String.class).setUrl(task.buildOpenIdUrl("client", "")).setParser(task)));

        Screen screen = new Screen();
        // Without the token the open-id sign-in fails and no user is set.
        ThirdpartyRequests.loginByOpenId(openId, "", screen);
        assertEquals("failure", screen.next());
        assertFalse(PassportManager.isLogin());
        ThirdpartyRequests.loginByOpenId(openId, "xm-token", screen);
        assertEquals("success", screen.next());
        assertTrue(PassportManager.isLogin());
        // The session's cookie is the one LoginFlow keeps from the third-party response.
        assertEquals(LoginFlow.getInstance().getThirdpartyResponse().authcookie, PassportSession.getAuthCookie());
    }

    @Test
    public void multiAccountListsThePhonesAccountsAndSwitchesToOne() {
        signIn("13500000000");
        String firstUid = PassportSession.getUserId();
        final Screen screen = new Screen();
        // The presenter holds its view weakly, as a page it must not keep alive.
        final MultiAccountContract.View2 view = new MultiAccountContract.View2() {
            @Override
            public void onAccountsLoaded(MultiAccountResult result) {
                screen.onSuccess(result);
            }

            @Override
            public void onError(String code, String msg, String authCookie) {
                // The error path also carries an auth cookie. It is kept as data so that
                // exchangeAuthCookie can use it afterwards.
                screen.data = authCookie;
                screen.events.add("answer " + code);
            }
        };
        MultiAccountPresenter presenter = new MultiAccountPresenter(view);
        presenter.loadAccounts();
        assertEquals("data", screen.next());
        MultiAccountResult accounts = (MultiAccountResult) screen.data;
        assertEquals("13500000000", accounts.phone);
        // An unknown switch token is answered through onError with a refusal code.
        presenter.loginWithToken("switch-none");
        assertEquals("answer P00950", screen.next());
        // The answer for a real account token also arrives through onError, carrying its code and
        // the cookie that the exchange below consumes.
        presenter.loginWithToken(accounts.accounts.get(0).token);
        assertEquals("answer A00000", screen.next());
        presenter.exchangeAuthCookie((String) screen.data, screen);
        assertEquals("success", screen.next());
        // After the exchange the session holds the other account, whose uid here is the first uid
        // with "2" appended.
        assertEquals(firstUid + "2", PassportSession.getUserId());
        // Keeps the view reachable up to this point, so the presenter's weak reference cannot be
        // cleared while the test runs.
        assertNotNull(view);
    }

    /** Signs the phone's user in through the SDK, as the login page ends. */
    private void signIn(String phone) {
        Screen screen = new Screen();
        // passport.signIn issues the cookie on the server side only. loginByAuthCookie is what
        // puts it into the SDK's session.
        PassportManager.loginByAuthCookie(passport.signIn("86", phone), screen);
        assertEquals("success", screen.next());
    }
}
