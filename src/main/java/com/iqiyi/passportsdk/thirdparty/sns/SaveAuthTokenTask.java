/*
 * Sends a third-party account token to the save-token endpoint and parses the reply into two
 * places. The returned LoginResponse carries only the server code and msg. On success the user
 * data go into a second LoginResponse stored in LoginFlow. For P00801, P00803, P00807 and P01118
 * the token and contact fields go into LoginFlow instead. Callers therefore read the outcome from
 * the returned code and the data from LoginFlow.
 */
package com.iqiyi.passportsdk.thirdparty.sns;

import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.http.JsonResponseParser;
import com.iqiyi.passportsdk.http.ParamsHelper;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SaveAuthTokenTask extends JsonResponseParser {

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseLoginResponse(jsonObject);
    }

    /**
     * The TreeMap keeps keys sorted, and the map goes through ParamsHelper.completeParams before
     * it is returned, so anything that call adds lands in the same map; verifyPhone and
     * is_reg_confirm are fixed at 1.
     */
    public Map<String, String> buildSaveTokenParams(int source, String ouid, String ouname, String atoken, String expire, String iconUri) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("source", source + "");
        params.put("ouid", ouid);
        params.put("atoken", atoken);
        params.put("ouname", ouname);
        params.put("expire", expire);
        params.put("verifyPhone", "1");
        params.put("is_reg_confirm", "1");
        params.put("union_app", PassportManager.getClientParams().getUnionApp());

        // icon is left out, rather than sent blank, when iconUri is null or empty.
        if (!TextUtils.isEmpty(iconUri)) {
            params.put("icon", iconUri);
        }

        params.put("envinfo", PassportManager.getClientParams().getEnvInfo());

        ParamsHelper.completeParams(params);

        return params;
    }

    public String getSaveTokenUrl() {
        return "https://passport.iqiyi.com/apis/thirdparty/save_auth_token.action";
    }

    public UserInfo.LoginResponse parseLoginResponse(JSONObject jsonObject) {
        UserInfo.LoginResponse mLoginResponse = new UserInfo.LoginResponse();
        //服务端返回码.
        String code = getString(jsonObject, "code");
        // Message from server.
        String msg = getString(jsonObject, "msg");
        // Copied before the switch, so every reply, failures included, returns its code and msg.
        mLoginResponse.code = code;
        mLoginResponse.msg = msg;

        JSONObject dataObject =
                getJSONObject(jsonObject, "data");
        JSONObject userinfoObject =
                null;
        JSONObject guidResult =
                null;
        switch (code) {
            case "A00000":
                //用户信息.
                userinfoObject = getJSONObject(dataObject, "userinfo");
                // This endpoint puts the guide under the key guid and the authcookie directly in
                // data, unlike the phone token task's guidResult and cookie_qencry.
                guidResult = getJSONObject(dataObject, "guid");
                UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
                //用户ID.
                loginResponse.setUserId(getString(userinfoObject, "uid"));
                //authcookie.
                loginResponse.authcookie = getString(dataObject, "authcookie");
                //用户昵称.
                loginResponse.nickname = getString(userinfoObject, "uname");
                loginResponse.phone = getString(userinfoObject, "phone");
                if (guidResult != null) {
                    // 特权引导信息.
                    loginResponse.privilegeContent = getString(guidResult, "privilege_content");
                    loginResponse.chooseContent = getString(guidResult, "choose_content");
                    loginResponse.acceptNotice = getString(guidResult, "accept_notice");
                    loginResponse.bindType = getString(guidResult, "bind_type");
                }

                LoginFlow.getInstance().setLoginResponse(loginResponse);
                break;
            // Verification by phone: the token is stored with the true flag along with phone and
            // area code, in LoginFlow, where MobileTokenLoginTask looks for a verify token.
            case "P00801":
                if (dataObject != null) {
                    // Missing fields become "" rather than null, and nothing is stored when data
                    // is absent.
                    LoginFlow.getInstance().setVerifyToken(readString(dataObject, "token", ""), true);
                    LoginFlow.getInstance().setVerifyPhone(readString(dataObject, "phone", ""));
                    LoginFlow.getInstance().setAreaCode(readString(dataObject, "area_code", ""));
                }
                break;
            // Same token handling as P00801, but paired with an email instead of a phone.
            case "P00803":
                if (dataObject != null) {
                    LoginFlow.getInstance().setVerifyToken(readString(dataObject, "token", ""), true);
                    LoginFlow.getInstance().setVerifyEmail(readString(dataObject, "email", ""));
                }
                break;
            // P00807 and P01118 each keep their token in a slot of their own, apart from the
            // verify token.
            case "P00807":
                if (dataObject != null) {
                    LoginFlow.getInstance().setP00807Token(readString(dataObject, "token", ""));
                }
                break;
            case "P01118":
                if (dataObject != null) {
                    LoginFlow.getInstance().setP01118Token(readString(dataObject, "token", ""));
                }
                break;
            // Any other code leaves LoginFlow untouched.
            default:
                break;
        }

        // Returns the first object, not the one stored in LoginFlow on success.
        return mLoginResponse;
    }

}
