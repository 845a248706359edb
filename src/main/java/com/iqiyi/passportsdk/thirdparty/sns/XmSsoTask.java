/*
 * Signs in with an openid and access token from an external account, building the sign-on URL and
 * parsing its reply like the other third-party login tasks. On success only the authcookie is
 * stored in LoginFlow. The verification codes store their tokens there. The caller gets back code
 * and msg.
 */
package com.iqiyi.passportsdk.thirdparty.sns;

import com.iqiyi.passportsdk.http.JsonResponseParser;
import com.iqiyi.passportsdk.http.ParamsHelper;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.StringUtils;

import org.json.JSONObject;

public class XmSsoTask extends JsonResponseParser {

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseLoginResponse(jsonObject);
    }

    /**
     * Both values go through StringUtils.encoding, so tokens with reserved characters survive the
     * query; the trailing ampersand is passed on to ParamsHelper.completeUrl.
     */
    public String buildXmSsoUrl(String openId, String accessToken) {
        StringBuffer requestUrl = new StringBuffer("https://passport.iqiyi.com/apis/thirdparty/xm_sso.action?");
        requestUrl.append("openid=").append(StringUtils.encoding(openId)).append("&");
        requestUrl.append("access_token=").append(StringUtils.encoding(accessToken)).append("&");
        requestUrl.append("verifyPhone=").append(1).append("&");
        requestUrl.append("is_reg_confirm=").append(1).append("&");
        return ParamsHelper.completeUrl(requestUrl.toString());
    }

    public UserInfo.LoginResponse parseLoginResponse(JSONObject jsonObject) {
        UserInfo.LoginResponse mLoginResponse = new UserInfo.LoginResponse();
        // A null reply returns an empty response and changes nothing in LoginFlow.
        if (jsonObject != null) {
            //服务端返回码.
            String code = readString(jsonObject, "code", null);
            // Both code and msg use readString with a null default, so missing keys yield null.
            String msg = readString(jsonObject, "msg", null);
            mLoginResponse.code = code;
            mLoginResponse.msg = msg;
            JSONObject dataObject =
                    getJSONObject(jsonObject, "data");
            switch (code) {
                case "A00000":
                    // No user id or nickname is read here; the stored response carries only the
                    // authcookie, which is null when data lacks it.
                    String authcookie = readString(dataObject, "authcookie", null);
                    UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
                    loginResponse.authcookie = authcookie;
                    LoginFlow.getInstance().setLoginResponse(loginResponse);
                    break;
                // Token, phone and area code for P00801, token and email for P00803, and separate
                // tokens for P00807 and P01118, each stored only when data is present.
                case "P00801":
                    if (dataObject != null) {
                        LoginFlow.getInstance().setVerifyToken(readString(dataObject, "token", ""), true);
                        LoginFlow.getInstance().setVerifyPhone(readString(dataObject, "phone", ""));
                        LoginFlow.getInstance().setAreaCode(readString(dataObject, "area_code", ""));
                    }
                    break;
                case "P00803":
                    if (dataObject != null) {
                        LoginFlow.getInstance().setVerifyToken(readString(dataObject, "token", ""), true);
                        LoginFlow.getInstance().setVerifyEmail(readString(dataObject, "email", ""));
                    }
                    break;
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
                // Any other code changes nothing in LoginFlow.
                default:
                    break;
            }
        }
        return mLoginResponse;
    }

}
