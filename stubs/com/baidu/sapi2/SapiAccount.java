/*
 * STAND-IN, not part of the app: plays the Baidu sign-in web SDK (com.baidu.sapi2), which no
 * registry serves. The signed-in Baidu account the SDK hands to AuthorizationListener.onSuccess:
 * its id, name and the token the Baidu login page hands over.
 */
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String username;
    public String token;
}
