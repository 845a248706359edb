/*
 * Asks an external account service for the openid tied to a client id and token, and extracts it
 * from the reply.
 */
package com.iqiyi.passportsdk.thirdparty.sns;

import org.json.JSONObject;

import com.iqiyi.passportsdk.http.JsonResponseParser;

public class XiaomiOpenIdTask extends JsonResponseParser {

	@Override
	public Object parse(JSONObject jsonObject) {

		return parseOpenId(jsonObject);
	}

	/**
	 * Values are appended raw, and the URL does not go through ParamsHelper, unlike the passport
	 * requests.
	 */
	public String buildOpenIdUrl(String clientId, String token) {
		StringBuilder requestUrl = new StringBuilder("https://open.account.xiaomi.com/user/openidV2?");
		requestUrl.append("agenttype=21&");
		requestUrl.append("clientId=").append(clientId).append("&");
		requestUrl.append("token=").append(token);
		return requestUrl.toString();
	}

	public String parseOpenId(JSONObject jObj) {
		String openid = null;
		// A missing code reads as -1, so only an explicit 0 succeeds; every other case returns
		// null.
		if (readLong(jObj, "code", -1L) == 0) {
			JSONObject data = getJSONObject(jObj, "data");
			if (data != null) {
				openid = readString(data, "openId", null);
			}
		}

		return openid;
	}

}
