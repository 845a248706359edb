/*
 * Asks the passport module for a string by sending it a request bean built with code 102, which it
 * gets through the module manager singleton.
 */
package com.selnorio.micro.client.h5game.passport;

import com.iqiyi.passportsdk.model.PassportExBean;

import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

public class PassportModuleHelper {

    public static String getPassportModuleData() {
        ModuleCommunication<PassportExBean> passportModule = ModuleManager.getInstance().getPassportModule();

        // The reply is cast straight to String, so a null reply comes back as null and a reply of
        // any other type throws ClassCastException here.
        String obj = (String) passportModule.getDataFromModule(PassportExBean.obtain(102));

        return obj;
    }
}
