package org.velreren.android.video.ui.account.login.router;

import android.app.Activity;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * Opens the registration and SMS login pages from any account screen: in place when the screen is
 * the account activity, else through a new account activity with the matching action (4 register,
 * 10 SMS login).
 */
public class LoginRouter {
    private static final LoginRouter INSTANCE = new LoginRouter();

    public static LoginRouter getInstance() {
        return INSTANCE;
    }

    public void openRegister(Activity activity) {
        // Switching page in place keeps a second account activity off the back stack.
        if (activity instanceof PhoneAccountActivity) {
            ((PhoneAccountActivity) activity).goToPage(PhoneAccountActivity.UiId.REGISTER.ordinal());
        } else {
            // Action 4 must stay paired with the REGISTER page, and action 10 with LOGIN_SMS, so
            // both routes reach the same page.
            PassportHelper.startPhoneAccount(activity, 4, false, -1);
        }
    }

    public void goSmsLogin(Activity activity) {
        if (activity instanceof PhoneAccountActivity) {
            ((PhoneAccountActivity) activity).goToPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal());
        } else {
            PassportHelper.startPhoneAccount(activity, 10, false, -1);
        }
    }
}
