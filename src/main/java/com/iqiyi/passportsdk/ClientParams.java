package com.iqiyi.passportsdk;

import android.os.Build;

import com.iqiyi.passportsdk.api.PassportGetter;

import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.Locale;

import org.velreren.context.ContextHelper;

/**
 * The client parameters PassportManager uses while no host has set its own: the device ids as the
 * statistics send them, the device's model and the system locale. Agent type 21 is the Android
 * phone client; platform code, ptid, environment info and union app are the host's and stay empty.
 */
public class ClientParams implements PassportGetter {

    @Override
    public String getAgentType() {
        return "21";
    }

    @Override
    public String getPtid() {
        return "";
    }

    @Override
    public String getPlatformCode() {
        return "";
    }

    @Override
    public String getDeviceId() {
        return ContextHelper.getDeviceId();
    }

    /**
     * Gives the same value as getUniqueId.
     */
    @Override
    public String getQyidV2() {
        return ContextHelper.getQiyiId();
    }

    @Override
    public String getLanguage() {
        // Language and country, as "zh_CN"; just "en" when the locale has no country.
        return Locale.getDefault().toString();
    }

    @Override
    public String getArea() {
        // Example: "CN" becomes "cn"; "" when the locale has no country. Locale.ROOT keeps the
        // lowering the same under every system locale.
        return Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getDeviceName() {
        return Build.MODEL;
    }

    @Override
    public String getDeviceType() {
        // The manufacturer goes out as device type; the model is the device name.
        return Build.MANUFACTURER;
    }

    @Override
    public String getEnvInfo() {
        return "";
    }

    @Override
    public String getUnionApp() {
        return "";
    }

    @Override
    public String getUdid() {
        return ContextHelper.getOpenUdid(PassportManager.getApplicationContext());
    }

    @Override
    public String getUniqueId() {
        return ContextHelper.getQiyiId();
    }

    @Override
    public String getMacId() {
        return ContextHelper.getMacAddress(PassportManager.getApplicationContext());
    }

    @Override
    public String getDfp() {
        // the cached device fingerprint; without one the fingerprint module starts fetching it (action 104)
        FingerPrintExBean bean = new FingerPrintExBean(104);
        bean.context = PassportManager.getApplicationContext();
        // The module answers with an Object; anything but a String or null throws
        // ClassCastException here.
        return (String) ModuleManager.getInstance().getFingerprintModule().getDataFromModule(bean);
    }
}
