/*
 * Parses the response text of a third-party account bind request and returns its "code" field.
 * When the code is "A00000", it records the bound account's token, id and name in the current
 * user's bind map. The parse(JSONObject) entry passes to parseJson, which returns null, so
 * parseBindResult is the method that does the work.
 */
package com.iqiyi.passportsdk.thirdparty.sns2;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.http.JsonResponseParser;
import com.iqiyi.passportsdk.model.SNSBindInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：绑定解析类
 * */
public class SnsBindParser extends JsonResponseParser {

    @Override
    public Object parse(JSONObject json) {
        return parseJson(json);
    }

    public String parseJson(JSONObject json) {
        return null;
    }

    /**
     * Returns null when result is null, an empty string when the text is not valid JSON (the
     * exception is only printed), and otherwise the "code" value.
     */
    public String parseBindResult(int snsType, String result) {
        String code = null;
        if (result != null) {
            // Presetting an empty string lets a JSON failure return "" rather than null.
            code = "";
            try {
                JSONObject jsonObj = new JSONObject(result);
                code = readString(jsonObj, "code");
                if ("A00000".equals(code)) {
                    SNSBindInfo bindInfo = new SNSBindInfo();
                    JSONObject checkDataObj = readObject(jsonObj, "data");
                    bindInfo.setAccessToken(readString(
                            checkDataObj, "access_token"));
                    bindInfo.setSnsType(snsType);
                    bindInfo.setOuid(readString(checkDataObj, "ouid"));
                    bindInfo.setOuname(readString(checkDataObj, "ouname"));
                    // The bind map is created on first use.
                    if (PassportManager.getCurrentUser().mBindMap == null) {
                        PassportManager.getCurrentUser().mBindMap = new HashMap<String, SNSBindInfo>();
                    }
                    // The key is the SNS type as a decimal string, so type 2 is stored under "2",
                    // and a later bind of the same type replaces the earlier entry.
                    PassportManager.getCurrentUser().mBindMap.put(snsType + "", bindInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return code;
    }
}
