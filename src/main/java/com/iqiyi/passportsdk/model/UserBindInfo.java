package com.iqiyi.passportsdk.model;

/**
 * Answer of the bind-type query: code and msg, and on success the texts of the bind guide.
 */
public class UserBindInfo {

    /**
     * Fields the answer leaves unset stay null.
     */
    public String code;
    public String msg;
    public String privilegeContent;
    public String chooseContent;
    public String acceptNotice;
    public String bindType;
}
