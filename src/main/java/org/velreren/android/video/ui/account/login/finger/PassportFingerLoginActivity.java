package org.velreren.android.video.ui.account.login.finger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Turns fingerprint login on for the signed-in user: asks for the SMS code that authorises the
 * registration and hands over to the SMS page; the outcome is broadcast as
 * {@link FingerLoginHelper#ACTION_FINGER_REGISTER}.
 */
public class PassportFingerLoginActivity extends Activity {

    /**
     * The result arrives under requestCode when this activity finishes; whether registration
     * worked comes only through the broadcast.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PassportFingerLoginActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set; the whole flow is handed to FingerLoginHelper.
        FingerLoginHelper.startEnableFinger(this);
    }
}
