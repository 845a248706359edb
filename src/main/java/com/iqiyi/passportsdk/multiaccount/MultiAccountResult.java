/*
 * Plain holder for parsed account data. success defaults to false, and accounts is null until a
 * list is assigned.
 */
package com.iqiyi.passportsdk.multiaccount;

import java.util.List;

public class MultiAccountResult {
    public boolean success = false;
    public String message;
    public String areaCode;
    public String phone;
    public List<Account> accounts;

    public static class Account{
        public String name;
        public String token;
        public String vipType;
        public String phone;
    }
}
