package org.velreren.android.video.ui.account.interflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.login.OtherWayView;

/**
 * The sign-in screen shown instead of the account activity when another app of the family can
 * sign the user in: it offers the other sign-in ways. Pages are named by the account activity's
 * action ids (0 the account page, 3 bind phone, 9 verify device, 10 SMS login, 11 QR login, 16
 * phone verification, 25 third-party login ...); opening one hands over to the account activity,
 * told to skip this screen, and closes it.
 */
public class InterflowActivity extends AccountBaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, InterflowActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new OtherWayView(this));
    }

    public void openPage(int actionId, Bundle bundle) {
        Intent intent = new Intent(this, PhoneAccountActivity.class);
        intent.putExtra("actionid", actionId);
        // The page's own arguments travel inside key_bundle.
        intent.putExtra("key_bundle", bundle);
        // Without this flag the account activity could send the user back to this screen again.
        intent.putExtra(PhoneAccountActivity.KEY_SKIPINTERFLOW, true);
        startActivity(intent);
        // Finishing here keeps Back on the opened page from coming back to this screen.
        finish();
    }
}
