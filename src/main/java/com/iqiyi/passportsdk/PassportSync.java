package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.register.AuthCallback;

/**
 * Brings the signed-in user's info up to date with the passport server by the user's authcookie.
 * The new info reaches the user trackers; a session the server refuses is signed out and the host
 * is told through PassportConfig.callback. A transport failure leaves the user as it was, and so
 * does an answer that comes once the user has signed out or changed meanwhile.
 */
public class PassportSync {

    // the authcookie whose user info has been fetched in this process
    private static volatile String syncedCookie;

    /** Nothing when nobody is signed in; without forceRefresh, nothing once the session is synced. */
    public static void syncUserInfo(boolean forceRefresh) {
        if (!PassportManager.isLogin()) {
            return;
        }
        final String authcookie = PassportSession.getAuthCookie();
        // A cookie synced once is not fetched again until forceRefresh or a new session. It is
        // marked only on success, so a failed try is retried on the next call.
        if (!forceRefresh && authcookie.equals(syncedCookie)) {
            return;
        }
        PassportManager.fetchUserInfo(authcookie, null, null, true, new AuthCallback() {
            @Override
            public void onSuccess() {
                syncedCookie = authcookie;
            }

            @Override
            public void onFailed(String failCode, String failMsg) {
                // Reached only for an answer about the session still current, so the user the
                // server refused is the one signed out. An answer that couldn't be parsed also
                // counts as a refusal.
                PassportManager.logout();
                if (PassportConfig.callback != null) {
                    PassportConfig.callback.invoke();
                }
            }

            // A transport failure, or a user changed meanwhile: the user stays as it is.
            @Override
            public void onCancel() {
            }
        });
    }
}
