package com.iqiyi.passportsdk.model;

import java.io.Serializable;

/**
 * A third-party (SNS) account kind as the bind and login pages use it: its config name, the
 * bind_type the server knows it by, and the login_type the login page starts.
 */
public class SNSType implements Serializable {

    /** The bind types; a bind_type is the ordinal of its constant. */
    public enum SNSBIND_TYPE {
        /**
         * The order fixes the numbers: QZONE is 0 and SINA is 1, and inserting a constant
         * renumbers the ones after it.
         */
        QZONE,
        SINA
    }

    public String config_name;
    public int bind_type;
    public int login_type;
}
