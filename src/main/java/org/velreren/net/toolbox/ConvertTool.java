/*
 * Static helpers that decode response bytes or streams to text and parse text into org.json
 * JSONObject. Most failures are absorbed. Decoding falls back to the platform default charset,
 * JSON errors are logged, and null is returned instead of throwing. readStream is the one helper
 * that passes an IOException on to its caller.
 */
package org.velreren.net.toolbox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.net.HttpLog;

public class ConvertTool {

    /**
     * Parses the raw bytes into a JSONObject.
     *
     * @param object   network response
     * @return JSONObject parsed
     */
    public static JSONObject convertToJson(byte[] object, String encode_type) {
        JSONObject mJson = null;
        if (object == null)
            return mJson;
        String result = null;
        // An unsupported or null charset name throws here. The catch then decodes with the
        // platform default charset.
        try {
            result = new String(object, encode_type);
        } catch (Exception e) {
            result = new String(object);
        } catch (OutOfMemoryError ex) {

        }
        // If an OutOfMemoryError was swallowed above, result is still null when it reaches the
        // parser.
        try {
            mJson = new JSONObject(result);
        } catch (JSONException e) {
            HttpLog.log("parseNetworkResponse JSONException:%s", e.getMessage());
        }
        return mJson;
    }

    /**
     * Parses the string into a JSONObject.
     *
     * @param content   network response
     * @return JSONObject parsed
     */
    public static JSONObject parseJson(String content) {
        JSONObject mJson = null;
        if (content == null)
            return mJson;
        try {
            mJson = new JSONObject(content);
        } catch (JSONException e) {
            HttpLog.log("parseNetworkResponse JSONException:%s", e.getMessage());
        }
        return mJson;
    }


    /**
     * Parses the raw bytes into a  String.
     *
     * @param object   network response
     * @return  parsed string
     */
    public static String convertToString(byte[] object, String encode_type) {
        String s = null;

        try {
            // Null bytes yield null without throwing, so the fallback below is reached only for
            // non-null input.
            s = object == null ? null : new String(object, encode_type);
        } catch (Exception e) {
            s = new String(object);
        } catch (OutOfMemoryError ex) {

        }

        return s;
    }

    /**
     * 读取输入流为字符串（不保留换行符）
     */
    public static String readStream(InputStream inputStream, String charSet) throws IOException {
        // A null stream gives an empty string, not null.
        if(inputStream != null){
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charSet));
                StringBuilder stringBuilder = new StringBuilder();
                String line = "";
                // readLine drops line terminators, so lines are joined with nothing between them:
                // "a\nb" becomes "ab".
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                return stringBuilder.toString();
            } catch (IOException e) {
                throw e;
            }
        }
        return "";
    }
}
