package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.view.View;

import com.iqiyi.passportsdk.PassportManager;

import org.velreren.android.video.ui.account.AccountRes;

/**
 * The login page's feedback link: asks whether to report the sign-in problem and, on yes, opens
 * the host's feedback page.
 */
public class FeedbackDialog {

    public void show(final Activity activity) {
        // Cancel gets no listener of its own. Only OK opens the host's feedback page through the
        // passport page router.
        ConfirmDialog.createConfirmDialog(activity, "登录遇到问题？向我们反馈",
                activity.getString(AccountRes.String.psdk_btn_cancel), null,
                activity.getString(AccountRes.String.psdk_btn_OK), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportManager.getClient().getPageRouter().openFeedback(activity);
                    }
                });
    }
}
