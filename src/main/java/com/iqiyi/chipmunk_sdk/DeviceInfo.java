/*
 * Snapshot of device and build properties, read once per process and serialised to JSON.
 * getInstance builds the instance on its first call; later calls ignore their Context and return
 * the same object. The public final fields never change after construction. toJson writes them
 * under snake_case keys, with the ABI list as a JSON array.
 */
package com.iqiyi.chipmunk_sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DeviceInfo {

    // Device Info
    private static DeviceInfo instance = null;
    public final String osVersion;
    public final int apiLevel;
    public final String device;
    public final String model;
    public final String product;
    public final String fingerprint;
    public final String buildTags;
    public final String sdcardState;
    public final String imei;
    public final String manufacturer;
    public final String[] supportedAbis;

    public static DeviceInfo getInstance(Context ctx) {
        if (instance == null) {
            instance = new DeviceInfo(ctx);
        }
        return instance;
    }

    /**
     * Any failure, such as a SecurityException when phone-state permission is missing or a null
     * TelephonyManager, is swallowed. The result is then the initial empty string; getDeviceId
     * itself may also return null.
     */
    private static String readImei(Context context) {
        String id = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = telephonyManager.getDeviceId();
        } catch (Throwable ignored) {
        }
        return id;
    }

    private DeviceInfo(Context context) {
        // Joins the kernel version from the os.version property with the build's incremental
        // value, for example "3.18.31 (V9.5.1)".
        osVersion = System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
        apiLevel = Build.VERSION.SDK_INT;
        device = Build.DEVICE;
        model = Build.MODEL;
        product = Build.PRODUCT;
        manufacturer = Build.MANUFACTURER;
        fingerprint = Build.FINGERPRINT;
        buildTags = Build.TAGS;
        sdcardState = Environment.getExternalStorageState();
        // API 21 and later report the full ordered ABI list; older releases fall back to the two
        // legacy single-ABI fields.
        supportedAbis = Build.VERSION.SDK_INT >= 21 ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        imei = readImei(context);
    }

    public String toJson(){
        JSONObject json = new JSONObject();
        try{
            json.put("os_version", osVersion);
            json.put("api_level",apiLevel);
            json.put("device", device);
            json.put("model", model);
            json.put("product", product);
            json.put("manufacturer", manufacturer);
            json.put("fingerprint", fingerprint);
            json.put("build_tags", buildTags);
            json.put("sdcard_state", sdcardState);
            // Wrapped as a Collection so the JSONArray(Collection) constructor can be used.
            Collection<String> abis = new ArrayList<>(Arrays.asList(supportedAbis));
            json.put("support_abis", new JSONArray(abis));
            json.put("imei", imei);
        }catch (Exception e){
            // do nothing
        }
        return json.toString();
    }
}
