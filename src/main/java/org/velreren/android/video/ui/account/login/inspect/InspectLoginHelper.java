package org.velreren.android.video.ui.account.login.inspect;

import android.app.Activity;

/**
 * Holds a login that had to wait for a security inspection (the slide page started with request
 * code 30003). Once the inspection passes, the account activity stores the inspection token in
 * RegisterManager and resumes the login, which runs once.
 */
public class InspectLoginHelper {
    private static final InspectLoginHelper INSTANCE = new InspectLoginHelper();

    private Runnable pendingLogin;

    public static InspectLoginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A later call replaces a pending login that was never resumed.
     */
    public void setPendingLogin(Runnable login) {
        this.pendingLogin = login;
    }

    public void resumeLogin(Activity activity) {
        Runnable login = pendingLogin;
        // Cleared before the checks, so the login runs at most once, and is dropped if the
        // activity is gone or finishing.
        pendingLogin = null;
        if (login != null && activity != null && !activity.isFinishing()) {
            login.run();
        }
    }
}
