package org.velreren.basecore.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * The array under the key, or an empty array when the object is null or holds no array there.
     */
    public static JSONArray readArray(JSONObject object, String key) {
        JSONArray array = object == null ? null : object.optJSONArray(key);
        // When nothing is found, the empty array is new each time and not attached to object.
        return array == null ? new JSONArray() : array;
    }
}
