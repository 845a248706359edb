package com.iqiyi.passportsdk.bean;

/**
 * What the server says of a verified phone number: whether it belongs to a new user, whether it is
 * to be bound, whether the account must first set a password (flag 1), the bind type, and the type
 * and name of the account it belongs to.
 */
public class VerifyPhoneResult {

    /**
     * Plain public fields filled from the server's answer. An unset int stays 0.
     */
    public int newUser;
    public int toBind;
    public int flag;
    public int bindType;
    public String accountType;
    public String name;
}
