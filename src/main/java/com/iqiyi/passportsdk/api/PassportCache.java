package com.iqiyi.passportsdk.api;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * The host's store of the user signed in (or out) on this device, which outlives the process.
 */
public interface PassportCache {

    /** Stores user as the device's current user. */
    long insertUserInfo(UserInfo user);

    /** The user stored last; a signed-out blank user when none is stored. */
    UserInfo queryUserInfo();
}
