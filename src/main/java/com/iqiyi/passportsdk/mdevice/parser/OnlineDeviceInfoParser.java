/*
 * Builds an OnlineDeviceInfo from an online-device response: a protection flag, device limits, an
 * alert message, an optional per-type limit item and the device list. The result is null unless
 * code is A00000 and a data object exists. Otherwise the devices list is always created, so an
 * absent device_list gives an empty list rather than null.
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
 * parse the response json data into OnlineDeviceInfo
 * 
 */
public class OnlineDeviceInfoParser extends JsonResponseParser {
	public static final String TAG = "OnlineDeviceInfoParser--->";

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseOnlineDeviceInfo(jsonObject);
    }
    
    public OnlineDeviceInfo parseOnlineDeviceInfo(JSONObject jsonObject) {
        String mCode = readString(jsonObject, "code");
        JSONObject mDataJsonObj = readObject(jsonObject, "data");
        OnlineDeviceInfo mOnlineDeviceInfo = null;
        if ("A00000".equals(mCode) && mDataJsonObj != null) {
        	mOnlineDeviceInfo = new OnlineDeviceInfo();
        	mOnlineDeviceInfo.openProtect = readBoolean(mDataJsonObj, "open_protect", false);
        	mOnlineDeviceInfo.maxSafeNum =  readInt(mDataJsonObj, "max_safe_num");
        	mOnlineDeviceInfo.maxNum = readInt(mDataJsonObj, "max_num");
        	mOnlineDeviceInfo.alertMsg =  readString(mDataJsonObj, "alert_msg");
        	JSONArray deviceList = readArray(mDataJsonObj, "device_list");
            JSONObject itemJsonObj = readObject(mDataJsonObj, "max_num_item");
            // numItem is set only when max_num_item is an object, so it can be null while devices
            // is not.
            if (itemJsonObj != null) {
            	OnlineDeviceInfo.NumItem numItem = new OnlineDeviceInfo.NumItem();
            	numItem.all = readInt(itemJsonObj, "all");
            	numItem.mba = readInt(itemJsonObj, "mba");
            	numItem.pad = readInt(itemJsonObj, "pad");
            	numItem.pca = readInt(itemJsonObj, "pca");
            	mOnlineDeviceInfo.numItem = numItem;
            }
            // The list is created before the null check on deviceList, so callers can iterate
            // devices without a null test whenever the result itself is non-null.
            mOnlineDeviceInfo.devices = new ArrayList<OnlineDeviceInfo.Device>();
            if (deviceList != null) {
            	for (int i = 0; i < deviceList.length(); i++) {
            		JSONObject item = null;
            		try {
            			item = deviceList.getJSONObject(i);
            		} catch (JSONException e) {
            			LogBuffer.log(TAG, e.getMessage());
            		}
            		if (item != null) {
            			OnlineDeviceInfo.Device device = new OnlineDeviceInfo.Device();
            			device.deviceId =  readString(item, "deviceId");
            			device.agentType = readString(item, "agenttype");
            			device.deviceName = readString(item, "deviceName");
            			device.deviceType = readString(item, "deviceType");

            			device.location = readString(item, "location");
            			device.platform = readString(item, "platform");
            			device.isSafe = readString(item, "isSafe");
            			device.isMaster = readString(item, "isMaster");
            			device.picType = readString(item, "picType");
            			// This parser reads addTime and isPlaying for each device, whereas
            			// AddTrustDeviceParser reads isCurrent instead; fields not read here are
            			// not set by this parser.
            			device.addTime = readInt(item, "addTime");
            			device.isPlaying = readString(item, "isPlaying");



            			mOnlineDeviceInfo.devices.add(device);
            		}
            	}
            }
        }
        return mOnlineDeviceInfo;
    }
    
}
