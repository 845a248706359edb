/*
 * Builds the URL for a token login with phone and auth code, and parses its reply. On the success
 * code "A00000" the parser fills a LoginResponse from the nested cookie, user info and guide
 * objects and stores it in LoginFlow; the caller gets only the code string. A verify token already
 * held by LoginFlow is appended to the URL.
 */
package com.iqiyi.passportsdk.thirdparty.sns;

import com.iqiyi.passportsdk.http.JsonResponseParser;
import com.iqiyi.passportsdk.http.ParamsHelper;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.StringUtils;

import org.json.JSONObject;

public class MobileTokenLoginTask extends JsonResponseParser {

	private static final String url = "https://passport.iqiyi.com/apis/phone/mobile_thirdparty_token_login.action";

	@Override
	public Object parse(JSONObject jsonObject) {
		return parseLoginCode(jsonObject);
	}

	/**
	 * areaCode, number and authCode are appended unencoded; only the token goes through
	 * StringUtils.encoding, and ParamsHelper.completeUrl finishes the query.
	 */
	public String buildMobileLoginUrl(String areaCode, String number, String authCode) {
		StringBuilder uriBuilder = new StringBuilder(url);

		uriBuilder.append("?");
		uriBuilder.append("requestType=").append(18).append("&");
		uriBuilder.append("area_code=").append(areaCode).append("&");

		uriBuilder.append("cellphoneNumber=").append(number).append("&");
		uriBuilder.append("authCode=").append(authCode).append("&");
		uriBuilder.append("serviceId=").append(1).append("&");
		uriBuilder.append("new_device_login=").append(1);

		// Set when an earlier reply such as P00801 or P00803, handled in the other login tasks,
		// stored a verify token in LoginFlow.
		if (LoginFlow.getInstance().hasVerifyToken()) {
			uriBuilder.append("&").append("token=").append(StringUtils.encoding(LoginFlow.getInstance().getVerifyToken()));
		}

		return ParamsHelper.completeUrl(uriBuilder.toString());
	}

	/**
	 * Returns null for null input, and otherwise the raw code even when it is an error code.
	 */
	public String parseLoginCode(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		JSONObject resObj = jsonObject;
		UserInfo.LoginResponse mLoginResponse = new UserInfo.LoginResponse();
		String code = getString(resObj, "code");
		JSONObject dataObject =
				getJSONObject(resObj, "data");
		JSONObject cookieObject =
				null;
		JSONObject userinfoObject = null;
		JSONObject guidResult =
				null;
		// Read before the code check, so imgType is taken from failure replies too.
		mLoginResponse.imgType = readInt(dataObject, "imgtype");

		if ("A00000".equals(code)) {
			//授权码.
			cookieObject = getJSONObject(dataObject, "cookie_qencry");
			//用户信息.
			userinfoObject = getJSONObject(dataObject, "userinfo");
			guidResult = getJSONObject(dataObject, "guidResult");

			//用户ID.
			mLoginResponse.setUserId(getString(userinfoObject, "uid"));
			//authcookie.
			mLoginResponse.authcookie = getString(cookieObject, "value");
			//用户昵称.
			mLoginResponse.nickname = getString(userinfoObject, "nickname");
			// Here the authcookie is cookie_qencry.value and the phone key is phoneno, unlike the
			// save-token task's flat authcookie and phone.
			mLoginResponse.phone = getString(userinfoObject, "phoneno");
			// Guide fields are optional; without guidResult they keep their defaults.
			if (guidResult != null) {
				// 特权引导信息.
				mLoginResponse.privilegeContent = getString(guidResult, "privilege_content");
				mLoginResponse.chooseContent = getString(guidResult, "choose_content");
				mLoginResponse.acceptNotice = getString(guidResult, "accept_notice");
				mLoginResponse.bindType = getString(guidResult, "bind_type");
			}

			LoginFlow.getInstance().setLoginResponse(mLoginResponse);
		}

		return code;
	}

}
