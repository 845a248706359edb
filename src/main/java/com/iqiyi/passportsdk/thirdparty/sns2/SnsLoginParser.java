/*
 * Turns the response text of a third-party login into a LoginResponse that carries only the
 * server's code and msg. Based on that code, it pushes the rest of the payload into the LoginFlow
 * singleton. On "A00000", the user id, cookie, nickname, phone and optional guide fields go into a
 * separate LoginResponse that is handed to LoginFlow. Several verification codes store a token and
 * contact details there instead. parse(JSONObject) passes to parseJson, which returns null, so
 * parseLoginResponse is the entry that works.
 */
package com.iqiyi.passportsdk.thirdparty.sns2;

import com.iqiyi.passportsdk.http.JsonResponseParser;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：解析结果类
 * */
public class SnsLoginParser extends JsonResponseParser {

    private static final String TAG = "SNSLoginParser---->";
    @Override
    public Object parse(JSONObject json) {
        return parseJson(json);
    }

    public UserInfo.LoginResponse parseJson(JSONObject json) {
        return null;
    }

    /**
     * If result is null, the returned object has no fields set. If a JSONException occurs, the
     * exception is logged and the object keeps whatever code and msg were set before the failure.
     */
    public UserInfo.LoginResponse parseLoginResponse(String result) {
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        if (result != null) {
            try {
                // This second object collects the user details and is given only to LoginFlow,
                // never returned to the caller.
                UserInfo.LoginResponse mLoginResponse = new UserInfo.LoginResponse();
                JSONObject checkResObj = new JSONObject(result);
                String code = readString(checkResObj, "code"); //接口级别返回的code
                String msg = readString(checkResObj, "msg"); //接口级别返回的采标信息
                response.code = code;
                response.msg = msg;

                JSONObject checkDataObj = readObject(checkResObj, "data");
                switch (code){
                    case "A00000":
                        JSONObject cookieObj = readObject(checkDataObj, "cookie_qencry");
                        JSONObject userinfoObj = readObject(checkDataObj, "userinfo");
                        JSONObject guidResultObj = readObject(checkDataObj, "guidResult");
                        mLoginResponse.setUserId(
                                readString(userinfoObj, "uid"));
                        mLoginResponse.cookieQencry = readString(cookieObj, "value");

                        mLoginResponse.nickname = readString(userinfoObj, "nickname");
                        mLoginResponse.phone = readString(userinfoObj, "phoneno");

                        // guidResult is optional. When it is absent, the four guide fields stay
                        // unset.
                        if (guidResultObj != null) {
                            mLoginResponse.privilegeContent = readString(guidResultObj, "privilege_content");
                            mLoginResponse.chooseContent = readString(guidResultObj, "choose_content");
                            mLoginResponse.acceptNotice = readString(guidResultObj, "accept_notice");
                            mLoginResponse.bindType = readString(guidResultObj, "bind_type");
                        }
                        LoginFlow.getInstance().setLoginResponse(mLoginResponse);
                        break;
                    // On this code, LoginFlow receives the token (passed with true), the phone and
                    // the area code, each defaulting to "" when missing.
                    case "P00801":
                        // Without a data object, this code and the three that follow leave
                        // LoginFlow unchanged.
                        if (checkDataObj == null) {
                            break;
                        }
                        LoginFlow.getInstance().setVerifyToken(readString(checkDataObj, "token", ""), true);
                        LoginFlow.getInstance().setVerifyPhone(readString(checkDataObj, "phone", ""));
                        LoginFlow.getInstance().setAreaCode(readString(checkDataObj, "area_code", ""));
                        break;
                    // This code stores the token the same way as P00801, but stores an email
                    // address in place of the phone and area code.
                    case "P00803":
                        if (checkDataObj == null) {
                            break;
                        }
                        LoginFlow.getInstance().setVerifyToken(readString(checkDataObj, "token", ""), true);
                        LoginFlow.getInstance().setVerifyEmail(readString(checkDataObj, "email", ""));
                        break;
                    // P00807 and P01118 each store only a token, each in its own LoginFlow setter.
                    case "P00807":
                        if (checkDataObj == null) {
                            break;
                        }
                        LoginFlow.getInstance().setP00807Token(readString(checkDataObj, "token", ""));
                        break;
                    case "P01118":
                        if (checkDataObj == null) {
                            break;
                        }
                        LoginFlow.getInstance().setP01118Token(readString(checkDataObj, "token", ""));
                        break;
                    // Any other code only reports its code and msg to the caller.
                    default :
                        break;
                }
            } catch (JSONException e) {
                // A parse failure is logged rather than rethrown.
                LogBuffer.log(TAG, e.getMessage());
            }
        }
        return response;
    }
}
