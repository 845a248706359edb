/*
 * Unbinds one third-party account type from the logged-in user. It builds the unbind URL from the
 * session authcookie, the type and the device ids, and on success removes that type from the
 * current user's bind map.
 */
package com.iqiyi.passportsdk.thirdparty.sns;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.http.JsonResponseParser;
import com.iqiyi.passportsdk.http.ParamsHelper;

import org.json.JSONObject;

public class SnsUnbindTask extends JsonResponseParser {
	/**
	 * Used both as the source query value and, as decimal text, as the bind map key.
	 */
	private int snsType;

	public SnsUnbindTask(int sns_type) {
		snsType = sns_type;
	}

	@Override
	public Object parse(JSONObject jsonObject) {
		return parseUnbindResult(jsonObject);
	}

	/**
	 * Values are appended without encoding before ParamsHelper.completeUrl.
	 */
	public String buildUnbindUrl() {
		StringBuffer urlBuffer = new StringBuffer("https://passport.iqiyi.com/apis/sns/unbind.php?isapp=1");
		urlBuffer.append("&");
		urlBuffer.append("authcookie").append("=").append(PassportSession.getAuthCookie()).append("&");

		// 3rd snsType.
		urlBuffer.append("source").append("=").append(snsType).append("&");
		// android client need udid&openudid&uniqid.
		urlBuffer.append("udid").append("=").append(PassportManager.getClientParams().getUdid()).append("&");
		urlBuffer.append("openudid").append("=").append(PassportManager.getClientParams().getUdid()).append("&");
		urlBuffer.append("uniqid").append("=").append(PassportManager.getClientParams().getUniqueId());
		return ParamsHelper.completeUrl(urlBuffer.toString());
	}

	public String parseUnbindResult(JSONObject jsonObject) {
		String code = getString(jsonObject, "code");
		if (code.equals("A00000")) {
			// Keyed by the type's decimal text, e.g. type 2 removes key "2"; other codes leave the
			// map unchanged.
			PassportManager.getCurrentUser().mBindMap.remove(snsType + "");
		}
		return code;
	}

}
