package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.basecore.widget.CustomDialog;
import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * Transparent host activity for the re-login prompt when the caller has no Activity; it finishes
 * when the prompt is dismissed.
 */
public class GuideReLoginActivity extends Activity {

    /**
     * An empty msg shows nothing. A null context falls back to the application context, which then
     * needs the host activity.
     */
    public static void showReLoginDialog(final Context context, final String msg, final String code) {
        if (!TextUtils.isEmpty(msg)) {
            Context ctx = (context == null ? PassportManager.getAppContext() : context);

            if (ctx instanceof Activity) {
                createReLoginDialog((Activity) ctx, msg, code);
            } else {
                // without an activity, host the dialog in a transparent activity of its own
                Intent i = new Intent(ctx, GuideReLoginActivity.class);
                i.putExtra("code", code);
                i.putExtra("msg", msg);
                // Needed to start an activity from a non-Activity context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);
            }
        }
    }

    private static Dialog createReLoginDialog(final Activity activity, final String msg, final String code) {
        ModuleCommunication<ModuleBean> passportModule =
                ModuleManager.getInstance().getPassportModule();
        StringBuilder stringBuilder = new StringBuilder();

        // With no code, the pingback suffix comes from the passport module (request 127) instead.
        if (PsdkUtils.isEmpty(code)) {
            stringBuilder
                    .append("login_out_")
                    .append((Object) passportModule.getDataFromModule(PassportExBean.obtain(127)));
        } else {
            stringBuilder
                    .append("login_out_")
                    .append(code);
        }
        Pingback2.sendPageWithSeat(stringBuilder.toString(), "");
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setMessage(msg)
                .setCancelButton(AccountRes.String.psdk_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only "A00001" and "unknow" send their own pingbacks; other codes send
                        // none.
                        if ("A00001".equals(code)) {
                            Pingback2.sendPageWithSeat("auth_expire_cancel", "auth_expire");
                        } else if ("unknow".equals(code)) {
                            Pingback2.sendPageWithSeat("accguard_loggedout_cancel", "accguard_loggedout");
                        }
                    }
                })
                .setConfirmButton(activity.getString(AccountRes.String.psdk_logout_relogin),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if ("A00001".equals(code)) {
                                    Pingback2.sendPageWithSeat(
                                            "auth_expire_relogin", "auth_expire");
                                } else if ("unknow".equals(code)) {
                                    Pingback2.sendPageWithSeat(
                                            "accguard_loggedout_relogin", "accguard_loggedout");
                                }
                                // "unknow" opens the account page with action 13; every other code
                                // uses action 1.
                                if ("unknow".equals(code)) {
                                    Intent intent = new Intent(activity, PhoneAccountActivity.class);
                                    intent.putExtra("actionid", 13);
                                    activity.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(activity, PhoneAccountActivity.class);
                                    intent.putExtra("actionid", 1);
                                    activity.startActivity(intent);
                                }
                            }
                        })
                .setBold(true)
                .show();
        dialog.setCanceledOnTouchOutside(false);
        if ("A00001".equals(code)) {
            Pingback2.sendPage("auth_expire");
        } else if ("unknow".equals(code)) {
            Pingback2.sendPage("accguard_loggedout");
        }
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = PsdkUtils.getStringExtra(getIntent(), "msg");
        final String code = PsdkUtils.getStringExtra(getIntent(), "code");
        // Launched without a message, the activity closes at once, leaving nothing on screen.
        if (TextUtils.isEmpty(msg)) {
            finish();
        } else {
            Dialog dialog = createReLoginDialog(this, msg, code);
            // Any dismissal, whichever button, also finishes this host activity.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PassportManager.getClient().getLifecycleCallback().onResume((Context) this);
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit animation so the transparent host leaves without any visible
        // transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PassportManager.getClient().getLifecycleCallback().onPause(this);
    }
}
