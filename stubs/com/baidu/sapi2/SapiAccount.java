/*
 * STAND-IN, not part of the app: plays the Baidu sign-in web SDK (com.baidu.sapi2), which no
 * registry serves. The signed-in Baidu account the SDK hands to AuthorizationListener.onSuccess;
 * the app's pages read none of its fields.
 */
package com.baidu.sapi2;

public class SapiAccount {
}
