/*
 * Exchanges a third-party authorization code for a login at a fixed callback endpoint.
 * buildWeixinParams assembles the form. parseLoginResponse returns code and msg while writing the
 * outcome into LoginFlow: a user profile with VIP data on success, or the token data for the
 * verification codes. A null reply yields an empty LoginResponse.
 */
package com.iqiyi.passportsdk.thirdparty.sns;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.http.JsonResponseParser;
import com.iqiyi.passportsdk.http.ParamsHelper;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.LogBuffer;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class WeixinLoginTask extends JsonResponseParser {

	@Override
	public Object parse(JSONObject jsonObject) {
		return parseLoginResponse(jsonObject);
	}

	public String getWeixinCallbackUrl() {
		StringBuilder uriBuilder = new StringBuilder("https://passport.iqiyi.com/apis/thirdparty/weixin_callback.action");

		// Returns the fixed endpoint with no query; the parameters travel in the map from
		// buildWeixinParams.
		return uriBuilder.toString();
	}

	/**
	 * type 29, isapp, verifyPhone and is_reg_confirm are fixed, and code is the authorization code
	 * passed in; the sorted map goes through ParamsHelper.completeParams before return.
	 */
	public Map<String, String> buildWeixinParams(String code) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("type", 29 + "");
		params.put("isapp", "1");
		params.put("verifyPhone", "1");
		params.put("code", code);
		params.put("envinfo", PassportManager.getClientParams().getEnvInfo());
		params.put("union_app", PassportManager.getClientParams().getUnionApp());
		params.put("is_reg_confirm", 1 + "");

		ParamsHelper.completeParams(params);

		return params;
	}

	public UserInfo.LoginResponse parseLoginResponse(JSONObject jsonObject) {
		UserInfo.LoginResponse mLoginResponse = new UserInfo.LoginResponse();
		if (jsonObject != null) {
			//服务端返回码.
			String code = getString(jsonObject, "code");
			String msg = getString(jsonObject, "msg");
			mLoginResponse.code = code;
			mLoginResponse.msg = msg;
			JSONObject dataObject =
					getJSONObject(jsonObject, "data");
			// Codes are first mapped to 0 to 4, with -1 for any other code, and the second switch
			// acts on that number; e.g. "P00807" gives 3 and stores only the P00807 token.
			int resultNo = 0;
			switch (code) {
				case "A00000":
					resultNo = 0;
					break;
				case "P00801":
					resultNo = 1;
					break;
				case "P00803":
					resultNo = 2;
					break;
				case "P00807":
					resultNo = 3;
					break;
				case "P01118":
					resultNo = 4;
					break;
				default:
					resultNo = -1;
					break;
			}
			switch (resultNo) {
				case 0: {
					UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
					//用户ID.
					loginResponse.setUserId(getString(dataObject, "uid"));
					//用户昵称.
					loginResponse.nickname = getString(dataObject, "uname");
					//cookie.
					loginResponse.authcookie = getString(dataObject, "cookie_qencry");
					// Profile fields are read flat from data, unlike the save-token task's nested
					// userinfo, and the authcookie is the plain string under cookie_qencry.
					loginResponse.loginState = getString(dataObject, "login_state");
					loginResponse.icon = getString(dataObject, "icon");
					loginResponse.accountType = getString(dataObject, "accountType");
					// email is set only when data holds the key; otherwise it keeps its default.
					if (dataObject != null && dataObject.has("email")) {
						loginResponse.email = getString(dataObject, "email");
					}

					// A Vip object is attached even when qiyi_vip_info is absent, so callers get
					// empty fields rather than null; if parsing throws, the error is logged and
					// vip stays unset.
					UserInfo.Vip mVip = new UserInfo.Vip();
					try {
						//用户VIP信息.
						JSONObject vipObj =
								getJSONObject(dataObject, "qiyi_vip_info");
						if (vipObj != null) {
							mVip.level = getString(vipObj, "level");
							mVip.status = getString(vipObj, "status");
							mVip.payType = getString(vipObj, "pay_type");
							// name, deadline, surplus, channel and autoRenew default to "" when
							// missing.
							mVip.name = readString(vipObj, "name", "");
							mVip.vType = getString(vipObj, "v_type");
							mVip.type = getString(vipObj, "type");
							mVip.deadline = readString(vipObj, "deadline", "");
							mVip.surplus = readString(vipObj, "surplus", "");
							mVip.channel = readString(vipObj, "channel", "");
							mVip.autoRenew = readString(vipObj, "autoRenew", "");
						}
						loginResponse.vip = mVip;
					} catch (Exception e) {
						LogBuffer.logFormat("IfaceWeixinLoginTask", "parse:%s", e.getMessage());
					}

					// Stored even when the VIP block failed, so the login does not depend on VIP
					// data.
					LoginFlow.getInstance().setLoginResponse(loginResponse);
				}
				break;
				// Tokens default to "" and are stored only when data is present.
				case 1:
					if (dataObject != null) {
						LoginFlow.getInstance().setVerifyToken(readString(dataObject, "token", ""), true);
						LoginFlow.getInstance().setVerifyPhone(readString(dataObject, "phone", ""));
						LoginFlow.getInstance().setAreaCode(readString(dataObject, "area_code", ""));
					}
					break;
				case 2:
					if (dataObject != null) {
						LoginFlow.getInstance().setVerifyToken(readString(dataObject, "token", ""), true);
						LoginFlow.getInstance().setVerifyEmail(readString(dataObject, "email", ""));
					}
					break;
				case 3:
					if (dataObject != null) {
						LoginFlow.getInstance().setP00807Token(readString(dataObject, "token", ""));
					}
					break;
				case 4:
					if (dataObject != null) {
						LoginFlow.getInstance().setP01118Token(readString(dataObject, "token", ""));
					}
					break;
				default:
					break;
			}
		}

		// Only code and msg are set on this object; the profile sits in LoginFlow.
		return mLoginResponse;
	}

}
