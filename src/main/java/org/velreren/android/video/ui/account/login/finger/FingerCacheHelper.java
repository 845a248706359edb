package org.velreren.android.video.ui.account.login.finger;

import com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper;

/**
 * Keeps the cached fingerprint registration in step with the last user: without a last user
 * (uid and phone) a registration flag left from an earlier account is cleared.
 */
public class FingerCacheHelper {
    public static void checkCacheData() {
        // A flag left with no last user would stay on for the next account, so it is cleared
        // before any login page reads it.
        if (FingerLoginHelper.isFingerAlreadyRegistered() && !FingerLoginHelper.hasLastUser()) {
            FingerLoginHelper.setFingerAlreadyRegistered(false);
        }
    }
}
