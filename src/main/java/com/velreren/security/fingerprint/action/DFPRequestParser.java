/*
 * Turns a fingerprint server response into an entity. The bytes are parsed as JSON, and parseData
 * returns FingerPrintData when the response has code "0" and a result object with non-empty dfp,
 * expireAt and ttl; otherwise it returns DFPErrorData. Only a null JSON object yields null, and
 * isSuccessData rejects only that null. Error entities still count as success data, so callers
 * must check the entity type.
 */
package com.velreren.security.fingerprint.action;

import android.text.TextUtils;

import com.velreren.security.fingerprint.entity.DFPAbstractEntity;
import com.velreren.security.fingerprint.entity.DFPErrorData;
import com.velreren.security.fingerprint.entity.FingerPrintData;

import org.json.JSONObject;
import org.velreren.android.corejar.log.CoreLog;
import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.toolbox.ConvertTool;

/**
 * @Description 指纹请求返回解析类
 */
public class DFPRequestParser implements ResponseConverter<DFPAbstractEntity> {
    private static final String RESPONSE_CODE = "code";
    private static final String SUCCESS_CODE = "0";
    private static final String RESPONSE_MESSAGE = "message";
    private static final String RESPONSE_RESULT = "result";
    private static final String DFP = "dfp";
    private static final String EXPIRE_AT = "expireAt";
    private static final String TTL = "ttl";

    @Override
    public DFPAbstractEntity convert(byte[] data, String charsetName) throws Exception {
        JSONObject jsonData = ConvertTool.convertToJson(data,charsetName);
        return parseData(jsonData);
    }

    @Override
    public boolean isSuccessData(DFPAbstractEntity data) {
        return data != null ? true : false;
    }

    private DFPAbstractEntity parseData(JSONObject jsonObject) {
        CoreLog.debug("FingerPrint", "parseData data : ", jsonObject);
        if (jsonObject == null) {
            return null;
        }

        // optString turns the value into text, so a numeric code 0 and a string "0" both pass this
        // check.
        if (jsonObject.has(RESPONSE_CODE) && SUCCESS_CODE.equals(jsonObject.optString(RESPONSE_CODE))) {
            if (jsonObject.has(RESPONSE_RESULT) && jsonObject.optJSONObject(RESPONSE_RESULT) != null) {

                JSONObject jsonData = jsonObject.optJSONObject(RESPONSE_RESULT);
                String dfp = jsonData.optString(DFP);
                String expireAt = jsonData.optString(EXPIRE_AT);
                String ttl = jsonData.optString(TTL);
                // All three fields must be non-empty; if any one is missing, for example ttl, the
                // code falls through to the error branch below.
                if (!TextUtils.isEmpty(dfp) && !TextUtils.isEmpty(expireAt) && !TextUtils.isEmpty(ttl)) {
                    FingerPrintData fpdata = new FingerPrintData(dfp, expireAt, ttl);
                    return fpdata;
                }
            }
        }

        // The server's message is used whenever the key exists, and the fixed text is used only
        // when it does not.
        if(jsonObject.has(RESPONSE_MESSAGE)){
            return new DFPErrorData(jsonObject.optString(RESPONSE_MESSAGE));
        }

        return new DFPErrorData("Unknown error");
    }
}
