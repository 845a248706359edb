package com.iqiyi.passportsdk.api.http;

import org.json.JSONObject;

/**
 * 响应解析器
 *
 * @param <T> 目标响应Bean类型
 */

public interface ResponseParser<T> {

    /**
     * Maps a response JSON object to the target type.
     */
    T parse(JSONObject json);
}
