/*
 * Turns a JSON response into a MultiAccountResult. success becomes true only when the top-level
 * code equals "A00000". Only then does it copy the message, the data object's phone and area code,
 * and one Account per list entry. The shared phone is copied onto each account. Any exception
 * stops parsing and returns the result as filled so far, so success may already be true with a
 * partial account list.
 */
package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.http.JsonResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiAccountParser extends JsonResponseParser {
	@Override
	public Object parse(JSONObject json) {
		return parseMultiAccount(json);
	}

	/**
	 * {
	 * "code": "A00000",
	 * "msg": "success",
	 * "data": {
	 * "phone": "...",
	 * "area_code": "...",
	 * "list": [
	 * {
	 * "name": "...",
	 * "token": "...",
	 * "vipType": "",
	 * }
	 * ]
	 * }*/
	public MultiAccountResult parseMultiAccount(JSONObject json) {
		MultiAccountResult multiAccountResult = new MultiAccountResult();
		// Starts as a failure, so a response with any other code comes back with only success set.
		multiAccountResult.success = false;
		try {
			String code = readString(json, "code");
			if ("A00000".equals(code)) {
				multiAccountResult.success = true;
				multiAccountResult.message = readString(json, "msg");

				JSONObject data = readObject(json, "data");
				multiAccountResult.areaCode = readString(data, "area_code");
				multiAccountResult.phone = readString(data, "phone");

				JSONArray list = readArray(data, "list");
				// If the list is absent, accounts stays null rather than becoming an empty list,
				// so callers must check for null.
				if (list != null) {
					multiAccountResult.accounts = new ArrayList<MultiAccountResult.Account>();
					for (int i = 0; i < list.length(); ++i) {
						MultiAccountResult.Account accountItem = new MultiAccountResult.Account();
						JSONObject account = readArrayObject(list, i);
						accountItem.name = readString(account, "name");
						accountItem.token = readString(account, "token");
						accountItem.vipType = readString(account, "vipType");
						// Entries carry no phone of their own, so each account takes the one phone
						// from the data object.
						accountItem.phone = multiAccountResult.phone;

						multiAccountResult.accounts.add(accountItem);
					}
				}
			}
		}catch (Exception e) {
			return multiAccountResult;
		}

		return multiAccountResult;
	}
}
