/*
 * Reads a binding-guidance response into UserBindInfo, returning null only for a null input. code
 * and msg are copied for every other response. The four guid text fields are added from data.guid
 * when the call succeeded.
 */
package com.iqiyi.passportsdk.parser;

import com.iqiyi.passportsdk.http.JsonResponseParser;
import com.iqiyi.passportsdk.model.UserBindInfo;

import org.json.JSONObject;

public class UserBindInfoParser extends JsonResponseParser{

	@Override
	public Object parse(JSONObject jsonObject) {
		return parseUserBindInfo(jsonObject);
	}
	/**
	 * 绑定信息解析
	 */
	public UserBindInfo parseUserBindInfo(JSONObject jsonObject) {
		UserBindInfo bindInfo = null;
		if(jsonObject == null)
			return null;
		bindInfo = new UserBindInfo();
		JSONObject data = readObject(jsonObject, "data");
		String code = readString(jsonObject, "code");
		String msg = readString(jsonObject, "msg");
		
		bindInfo.code = code;
		bindInfo.msg = msg;
		boolean isSuccess = "A00000".equals(code);
		// A success code without data, or data without guid, still returns an object whose guid
		// fields stay at their defaults.
		if (isSuccess && data != null) {
			JSONObject guid = readObject(data, "guid");
						
			if(guid!=null){
				
				bindInfo.privilegeContent = readString(guid,"privilege_content");
				bindInfo.chooseContent = readString(guid,"choose_content");
				bindInfo.acceptNotice = readString(guid,"accept_notice");
				bindInfo.bindType = readString(guid,"bind_type");
			}
			
		}
		return bindInfo;
	}
	
}
