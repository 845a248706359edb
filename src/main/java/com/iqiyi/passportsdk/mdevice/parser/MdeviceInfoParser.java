/*
 * Maps a device-state response onto MdeviceInfo, returning null unless code is A00000 and a data
 * object is present.
 */
package com.iqiyi.passportsdk.mdevice.parser;

import com.iqiyi.passportsdk.http.JsonResponseParser;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;

import org.json.JSONObject;

/**
 * parse the response json data into MdeviceInfo
 * 
 */
public class MdeviceInfoParser extends JsonResponseParser {


    @Override
    public Object parse(JSONObject jsonObject) {
        return parseMdeviceInfo(jsonObject);
    }
    
    public MdeviceInfo parseMdeviceInfo(JSONObject jsonObject) {
        String mCode = readString(jsonObject, "code");
        JSONObject mDataJsonObj = readObject(jsonObject, "data");
        MdeviceInfo mMdeviceInfo = null;
        if ("A00000".equals(mCode) && mDataJsonObj != null) {
            mMdeviceInfo = new MdeviceInfo();
            // The explicit defaults mean a missing field gives state 0 and hasPhone false rather
            // than failing the parse.
            mMdeviceInfo.deviceState = readInt(mDataJsonObj, "device_state", 0);
            mMdeviceInfo.accountState =  readInt(mDataJsonObj, "account_state", 0);
            mMdeviceInfo.hasPhone =  readBoolean(mDataJsonObj, "has_phone", false);
            mMdeviceInfo.areaCode =  readString(mDataJsonObj, "area_code");
            JSONObject itemJsonObj = readObject(mDataJsonObj, "account_in_process");
            // accountInProcess stays null when data has no account_in_process object, so callers
            // must check it before reading result or status.
            if (itemJsonObj != null) {
            	MdeviceInfo.Account_in_process aInProcess = new MdeviceInfo.Account_in_process();
            	aInProcess.result = readBoolean(itemJsonObj, "ret", false);
            	aInProcess.status = readInt(itemJsonObj, "status", 0);
            	mMdeviceInfo.accountInProcess = aInProcess;
            }
        }
        return mMdeviceInfo;
    }
    
}
