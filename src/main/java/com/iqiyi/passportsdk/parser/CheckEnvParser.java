/*
 * Turns an environment-check JSON response into an EnvCheckResult. parse delegates to
 * parseCheckEnv, which always copies code. Only when code is "A00000" does it read level,
 * secure_page, auth_type and token from the data object. Any other code copies msg instead, and
 * those four fields stay unset.
 */
package com.iqiyi.passportsdk.parser;

import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.http.JsonResponseParser;

import org.json.JSONObject;

public class CheckEnvParser extends JsonResponseParser{

    @Override
    public Object parse(JSONObject jsonObject) {
        return parseCheckEnv(jsonObject);
    }

    public EnvCheckResult parseCheckEnv(JSONObject response) {
        EnvCheckResult result = new EnvCheckResult();
        result.setCode(readString(response, "code"));
        if ("A00000".equals(result.getCode())) {
            JSONObject data = readObject(response, "data");
            result.setLevel(readInt(data, "level"));
            result.setSecurePage(readInt(data, "secure_page"));
            result.setAuthType(readInt(data, "auth_type"));
            result.setToken(readString(data, "token"));
        } else {
            result.setMsg(readString(response, "msg"));
        }
        return result;
    }
}
