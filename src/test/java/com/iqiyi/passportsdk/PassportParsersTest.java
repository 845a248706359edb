package com.iqiyi.passportsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.bean.VerifyCenterInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.mdevice.parser.AddTrustDeviceParser;
import com.iqiyi.passportsdk.mdevice.parser.MdeviceInfoParser;
import com.iqiyi.passportsdk.mdevice.parser.OnlineDeviceInfoParser;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.multiaccount.MultiAccountParser;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.parser.CheckEnvParser;
import com.iqiyi.passportsdk.parser.LoginResponseParser;
import com.iqiyi.passportsdk.parser.RegionParser;
import com.iqiyi.passportsdk.parser.ResultMessageParser;
import com.iqiyi.passportsdk.parser.SimpleResultMessageParser;
import com.iqiyi.passportsdk.parser.UserBindInfoParser;
import com.iqiyi.passportsdk.parser.VerifyCenterInitParser;
import com.iqiyi.passportsdk.parser.VipInfoParser;
import com.iqiyi.passportsdk.thirdparty.sns.MobileTokenLoginTask;
import com.iqiyi.passportsdk.thirdparty.sns.XmSsoTask;
import com.iqiyi.passportsdk.thirdparty.sns2.SnsLoginParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The error and edge branches of the passport parsers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PassportParsersTest {

    /**
     * org.json reads single quotes and unquoted keys, which keeps the inputs short.
     */
    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void resultMessagesMapCodesToTheTextsShown() throws Exception {
        ResultMessageParser full = new ResultMessageParser();
        SimpleResultMessageParser simple = new SimpleResultMessageParser();
        // The full parser gives "success" for A00000, the bare code for P00600, code#msg for
        // P00181 and the fixed text for an unknown code. The simple parser gives msg, or the fixed
        // text when msg is absent.
        assertEquals("success", full.parse(json("{code:'A00000'}")));
        assertEquals("P00600", full.parse(json("{code:'P00600',msg:'m'}")));
        assertEquals("m", simple.parse(json("{code:'P00600',msg:'m'}")));
        assertEquals("P00181#locked", full.parse(json("{code:'P00181',msg:'locked'}")));
        assertEquals("服务器异常", full.parse(json("{code:'P00999'}")));
        assertEquals("服务器异常", simple.parse(json("{}")));
    }

    @Test
    public void failedAnswersGiveNoBeanOrOnlyTheirCode() throws Exception {
        // A failed answer gives no list even when it carries data.
        assertNull(new RegionParser().parse(json("{code:'P00001',data:{'86':'China'}}")));
        // Success without data gives no bean either.
        assertNull(new MdeviceInfoParser().parse(json("{code:'A00000'}")));
        EnvCheckResult env = (EnvCheckResult) new CheckEnvParser().parse(json("{code:'P00223',msg:'risk'}"));
        assertEquals("risk", env.getMsg());
        // A refused check keeps its message, and its level stays at 0.
        assertEquals(0, env.getLevel());
        UserBindInfo bind = (UserBindInfo) new UserBindInfoParser().parse(json("{code:'P00001',msg:'m',data:{guid:{bind_type:'1'}}}"));
        assertEquals("P00001", bind.code);
        // A refused bind answer keeps only its code; the data is not read.
        assertNull(bind.bindType);
        assertNull(new UserBindInfoParser().parse(null));
        VerifyCenterInfo refused = (VerifyCenterInfo) new VerifyCenterInitParser().parse(json("{code:'P00223',msg:'no'}"));
        assertEquals("no", refused.getMsg());
        // Refused gives a null list, while success with empty data gives an empty list. Callers
        // can tell the two apart.
        assertNull(refused.getAvailableCaptchaList());
        VerifyCenterInfo bare = (VerifyCenterInfo) new VerifyCenterInitParser().parse(json("{code:'A00000',data:{}}"));
        assertEquals(0, bare.getAvailableCaptchaList().size());
        MultiAccountResult multi = (MultiAccountResult) new MultiAccountParser().parse(json("{code:'P00001'}"));
        assertFalse(multi.success);
    }

    @Test
    public void deviceListsSkipEntriesThatAreNotObjects() throws Exception {
        OnlineDeviceInfo online = (OnlineDeviceInfo) new OnlineDeviceInfoParser().parse(
                json("{code:'A00000',data:{device_list:[{deviceId:'a',addTime:5},'x']}}"));
        // The string entry 'x' is skipped; the object beside it is kept.
        assertEquals(1, online.devices.size());
        assertEquals(5, online.devices.get(0).addTime);
        // Absent from the answer, so it stays null rather than zero.
        assertNull(online.numItem);
        // Success without any device data gives no bean.
        assertNull(new AddTrustDeviceParser().parse(json("{code:'A00000',data:{}}")));
    }

    @Test
    public void regionNamesSplitOnlyAfterTheFirstCharacter() throws Exception {
        @SuppressWarnings("unchecked")
        List<Region> regions = (List<Region>) new RegionParser().parse(json("{code:'A00000',data:{'1':'/a'}}"));
        assertEquals(1, regions.size());
        assertEquals("/a", regions.get(0).regionName);
    }

    @Test
    public void vipInfoTellsFailedFromMissingMemberships() throws Exception {
        UserInfo.LoginResponse failed = (UserInfo.LoginResponse) new VipInfoParser().parse(json("{code:'P00001'}"));
        // A failed answer marks every membership with A00301. A successful one leaves absent
        // memberships with a null code.
        assertEquals("A00301", failed.vip.code);
        assertEquals("A00301", failed.sportVip.code);
        UserInfo.LoginResponse partial = (UserInfo.LoginResponse) new VipInfoParser().parse(
                json("{code:'A00000',data:{qiyi_vip_info:{level:'3',deadline:{date:'2030-01-01'}}}}"));
        assertEquals("A00000", partial.vip.code);
        assertEquals("2030-01-01", partial.vip.deadline);
        assertNull(partial.tennisVip.code);
    }

    @Test
    public void loginAnswersNeedTheirUserOrLeaveTheNextVerificationInTheFlow() throws Exception {
        // A new-device login answer without its login_userinfo gives no user, a non-boolean
        // profile flag spoils the whole answer; a refusal still carries its code.
        LoginResponseParser newDevice = new LoginResponseParser(LoginResponseParser.ACTION_VERIFY_NEWDEVICE);
        assertNull(newDevice.parse(json("{code:'A00000',data:{authcookie:'c'}}")));
        assertNull(new LoginResponseParser(0).parse(json("{code:'A00000',data:{update_items:{NICK:'x'}}}")));
        // A refusal still gives a response, holding the server's code.
        assertEquals("P00117", ((UserInfo.LoginResponse) newDevice.parse(json("{code:'P00117',data:{needcode:1}}"))).code);

        // A third-party login refused for a new device leaves the verify token, which the
        // operator token login then sends on.
        UserInfo.LoginResponse verify = (UserInfo.LoginResponse) new XmSsoTask().parse(
                json("{code:'P00801',data:{token:'t 1',phone:'138',area_code:'86'}}"));
        assertEquals("P00801", verify.code);
        assertTrue(LoginFlow.getInstance().hasVerifyToken());
        // The stored token goes out form-encoded, with its space as '+'.
        assertTrue(new MobileTokenLoginTask().buildMobileLoginUrl("86", "138", "1234").contains("&token=t+1"));
        // The same code from the SNS login keeps the token in the same place.
        new SnsLoginParser().parseLoginResponse("{code:'P00801',data:{token:'t2'}}");
        // The newer token replaces the one left above.
        assertEquals("t2", LoginFlow.getInstance().getVerifyToken());
        // Text that is not JSON still gives a response object, with no code.
        assertNull(new SnsLoginParser().parseLoginResponse("not json").code);
    }
}
