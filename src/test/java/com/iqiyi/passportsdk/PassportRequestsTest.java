package com.iqiyi.passportsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.iqiyi.passportsdk.mdevice.CloseAccountApi;
import com.iqiyi.passportsdk.mdevice.MdeviceApi;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.mdevice.parser.AddTrustDeviceParser;
import com.iqiyi.passportsdk.mdevice.parser.MdeviceInfoParser;
import com.iqiyi.passportsdk.mdevice.parser.OnlineDeviceInfoParser;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.parser.CheckEnvParser;
import com.iqiyi.passportsdk.parser.RegionParser;
import com.iqiyi.passportsdk.parser.UserBindInfoParser;
import com.iqiyi.passportsdk.parser.VerifyCenterInitParser;
import com.iqiyi.passportsdk.thirdparty.sns.XiaomiOpenIdTask;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each request family of the passport SDK: the request is built from its endpoint table through
 * ApiProxy (the proxy behind createApi), sent through the SDK's HttpProxy over the app's network
 * stack (set up as MyApp does) to the passport stand-in,
 * and the answer is turned by the family's parser into the bean the screens use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PassportRequestsTest {

    private StubServer server;
    private PassportServerStub passport;
    private final PassportHttpProxy http = new PassportHttpProxy();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        passport = PassportServerStub.install(server);
        HttpManagerTest.initNetworkAsMyApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends the request with a callback that records what the SDK hands to the screens. */
    private Object send(HttpRequest2 request) {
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
        while (out[2] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull("transport error: " + out[1], out[1]);
        return out[0];
    }

    @Test
    public void registerFamilyLoadsRegionsAndChecksTheSmsCode() throws Exception {
        PassportApi api = ApiProxy.create(PassportApi.class);
        @SuppressWarnings("unchecked")
        List<Region> regions = (List<Region>) send(api.getSupportAreaCodes(1).setParser(new RegionParser()));
        assertEquals(4, regions.size());
        assertEquals("Canada", regions.get(regions.size() - 1).regionName);
        assertEquals("1", regions.get(regions.size() - 1).regionCode);

        JSONObject sent = (JSONObject) send(api.sendCellphoneAuthCode("1", "13800000000", "86", null, "qc5",
                "zh", "1", null, null, null, null));
        assertEquals("A00000", sent.getString("code"));
        JSONObject wrong = (JSONObject) send(api.verifyMobileAuthCode("86", "000000x", "13800000000", "1", null, "1", null));
        assertEquals("P00180", wrong.getString("code"));
        JSONObject right = (JSONObject) send(api.verifyMobileAuthCode("86", passport.smsCodeFor("13800000000"),
                "13800000000", "1", null, "1", null));
        assertEquals("A00000", right.getString("code"));

        EnvCheckResult env = (EnvCheckResult) send(api.checkEnv(null, "1.1", "13800000000", 1, "86", 1L, 1, "21", "d1")
                .setParser(new CheckEnvParser()));
        assertEquals("A00000", env.getCode());
        assertEquals(1, env.getAuthType());
        assertTrue(env.getToken().length() > 0);

        VerifyCenterInfo verify = (VerifyCenterInfo) send(api.initVerifyPage(1L, null, "d1", "21", "android",
                env.getToken(), "1.0").setParser(new VerifyCenterInitParser()));
        assertEquals("SMS", verify.getCaptchaType());
        assertEquals(2, verify.getAvailableCaptchaList().size());
        assertEquals(env.getToken(), verify.getToken());
    }

    @Test
    public void baseParamsGoWithTheEndpointsMarkedForThemAndNullArgumentsStayOut() {
        Map<String, String> base = new HashMap<>();
        base.put("agenttype", "21");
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
        assertNull(sent.get(1).param("agenttype"));
        assertFalse(sent.get(1).params().containsKey("authcookie"));
    }

    @Test
    public void aFailedTransportReachesOnErrorOnTheSendingWorkerThread() throws Exception {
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
            http.send(request);
        });
        worker.start();
        worker.join(10000);
        assertTrue(seen[0] instanceof HttpException);
        assertEquals(worker, seen[1]);
    }

    @Test
    public void mdeviceFamilyReadsTheAccountDeviceState() {
        String cookie = passport.signIn("86", "13900000000");
        MdeviceApi api = ApiProxy.create(MdeviceApi.class);
        MdeviceInfo info = (MdeviceInfo) send(api.fetchMdeviceInfo(cookie).setParser(new MdeviceInfoParser()));
        assertEquals(1, info.deviceState);
        assertTrue(info.hasPhone);
        assertEquals("86", info.areaCode);
        OnlineDeviceInfo trusted = (OnlineDeviceInfo) send(api.fetchTrustDevices(cookie).setParser(new OnlineDeviceInfoParser()));
        assertEquals(1, trusted.devices.size());
        assertEquals(2, trusted.numItem.mba);
        OnlineDeviceInfo addable = (OnlineDeviceInfo) send(api.fetchOnlineDevicesForTrust(cookie, "env")
                .setParser(new AddTrustDeviceParser()));
        assertEquals("dev-new", addable.devices.get(0).deviceId);
        // A signed-out cookie gives no device info.
        assertNull(send(api.fetchMdeviceInfo("stale").setParser(new MdeviceInfoParser())));
        // The bind guide of the same account, through the passport table.
        UserBindInfo bind = (UserBindInfo) send(ApiProxy.create(PassportApi.class).getBindType(cookie)
                .setParser(new UserBindInfoParser()));
        assertEquals("1", bind.bindType);
    }

    @Test
    public void closeAccountFamilyAsksForVerificationThenApplies() throws Exception {
        String cookie = passport.signIn("86", "13700000000");
        CloseAccountApi api = ApiProxy.create(CloseAccountApi.class);
        JSONObject first = (JSONObject) send(api.applyCloseAccount(cookie, "1", 1, null));
        assertEquals("P00223", first.getString("code"));
        String token = first.getJSONObject("data").getString("token");
        assertEquals("A00000", ((JSONObject) send(api.applyCloseAccount(cookie, "1", 1, token))).getString("code"));
        JSONObject detect = (JSONObject) send(api.detectCloseAccountResult(cookie));
        assertEquals(1, detect.getJSONObject("data").getInt("status"));
    }

    @Test
    public void thirdPartyFamilyGetsTheXiaomiOpenId() {
        XiaomiOpenIdTask task = new XiaomiOpenIdTask();
        HttpRequest2<String> request = HttpRequest2.create(String.class)
                .setUrl(task.buildOpenIdUrl("client", "xm-token")).setParser(task);
        String openId = (String) send(request);
        assertTrue(openId.startsWith("xm"));
        assertNull(send(HttpRequest2.create(String.class).setUrl(task.buildOpenIdUrl("client", "")).setParser(task)));
    }

    @Test
    public void switchFamilyFetchesTheSwitchValues() throws Exception {
        passport.setSwitch("dev_admin", 0);
        HttpRequest2<JSONObject> request = HttpRequest2.create(JSONObject.class).setMethod(0)
                .setUrl("https://puma-api.iqiyi.com/kestrel/fetch?key=passport-{switch-[all]}");
        JSONObject answer = (JSONObject) send(request);
        JSONObject value = new JSONObject(answer.getString("value"));
        assertEquals(1, value.getInt("master_dev"));
        assertEquals(0, value.getInt("dev_admin"));
        assertEquals("passport-{switch-[all]}", server.recorded("puma-api.iqiyi.com").get(0).param("key"));
    }
}
