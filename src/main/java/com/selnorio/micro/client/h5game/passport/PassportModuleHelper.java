package com.selnorio.micro.client.h5game.passport;

import com.iqiyi.passportsdk.model.PassportExBean;

public class PassportModuleHelper {

    /**
     * Reads entry 102 from the passport module and casts it to String. A non-String result throws
     * ClassCastException.
     */
    public static String getPassportModuleData() {
        org.velreren.video.module.icommunication.d<PassportExBean> passportModule =
                org.velreren.video.module.icommunication.e.a().e();

        String obj = (String) passportModule.getDataFromModule(PassportExBean.a(102));

        return obj;
    }
}
