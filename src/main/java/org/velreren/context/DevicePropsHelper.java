/*
 * Collects the device's brand, model, hardware, OS release, SDK level and screen density into one
 * JSON object and returns it as text, reading the values anew on each call.
 */
package org.velreren.context;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's core build properties, as one JSON object.
 */
public class DevicePropsHelper {

    public static String getCoreProps(Context context) throws JSONException {
        JSONObject props = new JSONObject();
        props.put("brand", Build.BRAND);
        props.put("manufacturer", Build.MANUFACTURER);
        props.put("model", Build.MODEL);
        props.put("device", Build.DEVICE);
        props.put("product", Build.PRODUCT);
        props.put("board", Build.BOARD);
        props.put("hardware", Build.HARDWARE);
        props.put("release", Build.VERSION.RELEASE);
        props.put("sdk", Build.VERSION.SDK_INT);
        props.put("display", Build.DISPLAY);
        // Density is the only value taken from the context, so a null context throws here after
        // the Build values are set.
        props.put("density", context.getResources().getDisplayMetrics().densityDpi);
        return props.toString();
    }
}
