/*
 * Parses a two-step verification init response into VerifyCenterInfo. The code is always stored.
 * On A00000 with a data object, it reads captchaType, the names in availableCaptchaList, and the
 * token, secondToken, content, serviceNum and upToken strings from data.initData. Any other code
 * stores msg instead.
 */
package com.iqiyi.passportsdk.parser;

import java.util.ArrayList;

import com.iqiyi.passportsdk.bean.VerifyCenterInfo;
import com.iqiyi.passportsdk.http.JsonResponseParser;
import com.iqiyi.passportsdk.utils.LogBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.JsonUtil;

/**
 * 二步验证初始化
 */
public class VerifyCenterInitParser extends JsonResponseParser{

	@Override
	public Object parse(JSONObject jsonObject) {
		return parseVerifyCenterInit(jsonObject);
	}
	
	public VerifyCenterInfo parseVerifyCenterInit(JSONObject jsonObject) {
		VerifyCenterInfo usernameCheck = new VerifyCenterInfo();
		String code = readString(jsonObject, "code");
		usernameCheck.setCode(code);
		boolean res = "A00000".equals(usernameCheck.getCode());
		
		if (res) {
			JSONObject data = readObject(jsonObject, "data");
			if (data != null) {

				usernameCheck.setCaptchaType(readString(data, "captchaType"));
				JSONArray captchaArray = JsonUtil.readArray(data, "availableCaptchaList");
				// The list is replaced with a fresh one before filling, then entries are appended
				// one by one.
				usernameCheck.setAvailableCaptchaList(new ArrayList<String>());
				for (int i = 0; i < captchaArray.length(); i++) {
					// Each entry has its own try, so one that getString rejects is logged and
					// skipped while later entries are still added.
					try {
						usernameCheck.getAvailableCaptchaList().add(captchaArray.getString(i));
					} catch (JSONException e) {
						LogBuffer.log("VerifyCenterInitParser ", e.getMessage());
					}
				}
				
				JSONObject initData = readObject(data, "initData");
				usernameCheck.setToken(readString(initData, "token"));
				usernameCheck.setSecondToken(readString(initData, "secondToken"));
				usernameCheck.setContent(readString(initData, "content"));
				usernameCheck.setServiceNum(readString(initData, "serviceNum"));
				usernameCheck.setUpToken(readString(initData, "upToken"));
				
			}
		} else {
			usernameCheck.setMsg(readString(jsonObject, "msg"));
		}
		
		return usernameCheck;
	}
	
}
