/*
 * Turns a device-list response into an OnlineDeviceInfo that holds only the device list; this
 * parser sets none of the other OnlineDeviceInfo fields. The result is null unless the top-level
 * code is A00000 and data is read as an array.
 */
package com.iqiyi.passportsdk.mdevice.parser;

import com.iqiyi.passportsdk.http.JsonResponseParser;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.utils.LogBuffer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加信任设备返回json数据解析
 *
 */

public class AddTrustDeviceParser extends JsonResponseParser {

	@Override
	public Object parse(JSONObject jsonObject) {
		return parseDeviceList(jsonObject);
	}

	public OnlineDeviceInfo parseDeviceList(JSONObject jsonObject) {
		String mCode = readString(jsonObject, "code");
		JSONArray data = readArray(jsonObject, "data");
		OnlineDeviceInfo mOnlineDeviceInfo = null;
		// When data is absent, the method returns null even on a success code, while an empty
		// array gives an empty list.
		if ("A00000".equals(mCode) && data != null) {
			mOnlineDeviceInfo = new OnlineDeviceInfo();
			mOnlineDeviceInfo.devices = new ArrayList<OnlineDeviceInfo.Device>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = null;
				try {
					item = data.getJSONObject(i);
				} catch (JSONException e){
					LogBuffer.logFormat("AddTrustDeviceParser", "getJSONObject:%s", e.getMessage());
				}
				if (item != null) {
					OnlineDeviceInfo.Device device = new OnlineDeviceInfo.Device();
					device.deviceId = readString(item, "deviceId");
					device.agentType = readString(item, "agenttype");
					device.deviceName = readString(item, "deviceName");
					device.deviceType = readString(item, "deviceType");

					device.location = readString(item, "location");
					device.platform = readString(item, "platform");
					device.isSafe = readString(item, "isSafe");
					device.isMaster = readString(item, "isMaster");
					device.picType = readString(item, "picType");
					// isCurrent is read as an int, while the other flags such as isSafe and
					// isMaster stay strings.
					device.isCurrent = readInt(item, "isCurrent");

					mOnlineDeviceInfo.devices.add(device);
				}
			}
		}
		return mOnlineDeviceInfo;
	}
	
}
