/*
 * Maps a response code to one string: "success" for A00000 and a fixed Chinese message for A00006.
 * Every other code, P00600 included, yields msg when present, otherwise the server-error default.
 * For P00181 the result gains a "P00181#" prefix, e.g. msg "m" gives "P00181#m".
 */
package com.iqiyi.passportsdk.parser;

import com.iqiyi.passportsdk.http.JsonResponseParser;

import org.json.JSONObject;

public class SimpleResultMessageParser extends JsonResponseParser{

	@Override
	public Object parse(JSONObject jsonObject) {
		return parseSimpleResultMessage(jsonObject);
	}

	/**
	 * parse <code,msg>
	 */
	public String parseSimpleResultMessage(JSONObject jsonObject) {
		String result = "服务器异常";
		String code = readString(jsonObject, "code");
		switch(code) {
			case "A00000":
				result = "success";
				break;
			case "A00006":
				result = "输入的昵称或个性签名不合法";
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
