package com.iqiyi.passportsdk.login;

import java.io.Serializable;

/**
 * An authorization waiting for the sign-in: type 1 opens the callback page data names, type 3
 * answers another app's authorization request (data is that request).
 */
public class AuthorizationCall implements Serializable {

    public int type;
    public String data;
}
