/*
 * Null-safe JSON readers that the passport response parsers inherit. Each reader hands back the
 * caller's default, or "", 0 or null, when the object or array is null or the key is missing, and
 * otherwise defers to the org.json opt methods. The get and opt variants are plain aliases of the
 * read ones.
 */
package com.iqiyi.passportsdk.http;

import com.iqiyi.passportsdk.api.http.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the passport response parsers: null-safe readers for the JSON the server answers. A
 * missing object or key gives the default (an empty string, 0, false or null), never an exception.
 */
public abstract class JsonResponseParser implements ResponseParser<Object> {

    protected String readString(JSONObject json, String key) {
        return readString(json, key, "");
    }

    protected String readString(JSONObject json, String key, String def) {
        return json == null ? def : json.optString(key, def);
    }

    /**
     * Unlike JSONObject.getString, this never throws: a missing key reads as "".
     */
    protected String getString(JSONObject json, String key) {
        return readString(json, key);
    }

    protected String optString(JSONObject json, String key, String def) {
        return readString(json, key, def);
    }

    protected int readInt(JSONObject json, String key) {
        return readInt(json, key, 0);
    }

    protected int readInt(JSONObject json, String key, int def) {
        // optInt coerces numeric strings, so {"n":"7"} reads 7, while a non-numeric value gives
        // def.
        return json == null ? def : json.optInt(key, def);
    }

    protected int optInt(JSONObject json, String key, int def) {
        return readInt(json, key, def);
    }

    protected long readLong(JSONObject json, String key, long def) {
        return json == null ? def : json.optLong(key, def);
    }

    protected boolean readBoolean(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }

    protected boolean optBoolean(JSONObject json, String key, boolean def) {
        return readBoolean(json, key, def);
    }

    protected JSONObject readObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    /**
     * Returns null where JSONObject.getJSONObject would throw.
     */
    protected JSONObject getJSONObject(JSONObject json, String key) {
        return readObject(json, key);
    }

    protected JSONArray readArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    /**
     * An index out of range or an element that is not an object gives null.
     */
    protected JSONObject readArrayObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }
}
