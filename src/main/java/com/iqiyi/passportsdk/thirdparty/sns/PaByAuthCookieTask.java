/*
 * Builds a URL carrying the session authcookie, and parse returns the reply's data object, or
 * whatever getJSONObject yields when data is absent.
 */
package com.iqiyi.passportsdk.thirdparty.sns;

import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.http.JsonResponseParser;
import com.iqiyi.passportsdk.http.ParamsHelper;

import org.json.JSONObject;

public class PaByAuthCookieTask extends JsonResponseParser {

	@Override
	public Object parse(JSONObject jsonObject) {
		return parseDataObject(jsonObject);
	}

	public String requestPaByAuthCookie() {
		StringBuffer reqUrl = new StringBuffer("https://passport.iqiyi.com/apis/user/get_pa_by_authcookie.action?");
		// The cookie is appended as stored, without encoding, and completeUrl receives the query
		// with its trailing ampersand.
		reqUrl.append("authcookie").append("=").append(PassportSession.getAuthCookie()).append("&");
		return ParamsHelper.completeUrl(reqUrl.toString());
	}

	public JSONObject parseDataObject(JSONObject jsonObject) {
		JSONObject dataObject =
				getJSONObject(jsonObject, "data");
		return dataObject;
	}

}
