/*
 * Maps a response code to one string: "success" for A00000, a fixed Chinese message for A00006,
 * and the code itself for P00600. Any other code gives msg when present, otherwise the
 * server-error default. P00181 is prefixed with "P00181#".
 */
package com.iqiyi.passportsdk.parser;

import com.iqiyi.passportsdk.http.JsonResponseParser;

import org.json.JSONObject;

public class ResultMessageParser extends JsonResponseParser{

	@Override
	public Object parse(JSONObject jsonObject) {
		return parseResultMessage(jsonObject);
	}

	/**
	 * parse <code,msg>
	 */
	public String parseResultMessage(JSONObject jsonObject) {
		String result = "服务器异常";
		String code = readString(jsonObject, "code");
		switch(code) {
			case "A00000":
				result = "success";
				break;
			case "A00006":
				result = "输入的昵称或个性签名不合法";
				break;
			case "P00600":
				result = "P00600";
				break;
			default:
				if(jsonObject.has("msg")) {
					result = readString(jsonObject, "msg");
				}
				if("P00181".equals(code)) {
					result = "P00181" + "#" + result;
				}
				break;
		}
		
		return result;
	}
	
}
