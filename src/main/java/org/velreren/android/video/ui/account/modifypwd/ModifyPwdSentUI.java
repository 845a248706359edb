/*
 * Runs the confirmation page after a reset email is sent. It shows the address stored in
 * MdeviceSession, a resend link held back by a countdown, and a button that opens the mail
 * provider's web page. onViewCreated starts a 60-second CountdownHandler that keeps the resend
 * link disabled, rewriting its text each second, then re-enables it. Resending calls the same
 * reset-email API and restarts the countdown. The back key is handled here, routing by login state
 * and the modify-password call's from value.
 */
package org.velreren.android.video.ui.account.modifypwd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.utils.Pingback2;

import java.lang.ref.WeakReference;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public class ModifyPwdSentUI extends AccountBaseUIPage {
    public static final String PAGE_TAG = "ModifyPwdSentUI";
    /**
     * Countdown length in seconds before resend is allowed again.
     */
    public static final int INTERVAL = 60;
    /**
     * Message code for each countdown tick in CountdownHandler.
     */
    public static final int MSG_PROCESS = 1;

    private TextView nameTextView;
    private TextView resendTextView;
    private TextView submitButton;

    /**
     * Created on the first startCountdown and then reused, so restarts share one handler and its
     * message queue.
     */
    private CountdownHandler countdownHandler;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_modifypwd_sent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        initViews();
        // Calling startCountdown here ensures countdownHandler is non-null by the time
        // onDestroyView uses it.
        startCountdown();
        afterViewCreated();
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    protected String getRpage() {
        return "al_findpwd_input_verification";
    }

    private void initViews() {
        nameTextView = (TextView) rootView.findViewById(AccountRes.Id.tv_emailsent_name);
        resendTextView = (TextView) rootView.findViewById(AccountRes.Id.tv_emailsent_resend);
        submitButton = (TextView) rootView.findViewById(AccountRes.Id.tv_submit);

        String temp = String.format(getString(AccountRes.String.psdk_modify_pwd_emailsent_text2), MdeviceSession.getInstance().getSuccessEmail());
        nameTextView.setText(Html.fromHtml(temp));

        resendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts right away with the request, so the link stays disabled
                // while the email is being resent.
                resendEmail();
                startCountdown();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendClick("go2mil", getRpage());
                PassportHelper.jumpToSystemWebview(getMailUrl(MdeviceSession.getInstance().getSuccessEmail()));

            }
        });
    }

    private String getMailUrl(String successEmail) {
        String url = null;
        if (TextUtils.isEmpty(successEmail)) {
            url = "";
        } else {
            String[] subStr = successEmail.split("@");
            // Takes the text after the first '@' as the domain.
            String webUrl = subStr[1];
            if ("gmail.com".equals(webUrl)) {
                webUrl = "google.com";
            }
            url = "http://" + "mail." + webUrl;
        }
        return url;
    }

    private void resendEmail() {
        Pingback2.sendClick("iv_resent", getRpage());
        activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        PassportApi.sendResetPasswordEmail(MdeviceSession.getInstance().getSuccessEmail(), new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (isAdded()) {
                    activity.dismissLoading();
                }
            }

            @Override
            public void onError(Object response) {
                if (isAdded()) {
                    activity.dismissLoading();
                    // An error restarts the countdown from 60, on top of the restart made at click
                    // time.
                    startCountdown();
                    if (null != response && response instanceof String) {
                        ConfirmDialog.showErrorDialog(activity, (String) response, null, "");
                    } else {
                        Pingback2.sendClick("psprt_timeout", getRpage());
                        PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                    }
                }
            }
        });
    }

    private void showResendCountdown(int i) {
        // The tip string is formatted with the remaining seconds, and the link is disabled while
        // counting.
        resendTextView.setText(activity.getString(AccountRes.String.psdk_modify_pwd_emailsent_retip, i));
        resendTextView.setEnabled(false);
    }

    private void enableResend() {
        resendTextView.setText(AccountRes.String.psdk_modify_pwd_emailsent_resend);
        resendTextView.setEnabled(true);
    }

    /**
     * Being static and holding the page through a WeakReference, the handler does not keep the
     * page alive; once the page is collected, ticks stop being rescheduled.
     */
    private static class CountdownHandler extends Handler {
        private WeakReference<ModifyPwdSentUI> pageRef;
        private int secondsLeft;

        public CountdownHandler(ModifyPwdSentUI page) {
            this.pageRef = new WeakReference<ModifyPwdSentUI>(page);
        }

        public void start() {
            // Clearing pending ticks first keeps a restart from running two chains that would
            // count down twice per second.
            removeMessages(MSG_PROCESS);
            secondsLeft = INTERVAL;
            sendEmptyMessage(MSG_PROCESS);
        }

        @Override
        public void handleMessage(Message msg) {
            if (MSG_PROCESS == msg.what) {
                // The first tick comes at once and shows 59, then one per second down to 0 after
                // about 59 seconds; the next tick finds 0, resets to INTERVAL and re-enables
                // resend, about 60 seconds after start.
                if (secondsLeft > 0) {
                    secondsLeft--;
                    ModifyPwdSentUI page = pageRef.get();
                    if (page != null) {
                        page.showResendCountdown(secondsLeft);
                        // The next tick is scheduled only while the page still exists.
                        sendEmptyMessageDelayed(MSG_PROCESS, 1000);
                    }
                } else {
                    secondsLeft = INTERVAL;
                    ModifyPwdSentUI page = pageRef.get();
                    if (page != null) { /* if page was closed, do nothing */
                        page.enableResend();
                    }
                }
            }
        }
    }

    private void startCountdown() {
        if (null == countdownHandler) {
            countdownHandler = new CountdownHandler(this);
        }
        countdownHandler.start();
    }

    @Override
    public void onDestroyView() {
        // Pending ticks are removed so the handler cannot update views after they are destroyed.
        countdownHandler.removeMessages(MSG_PROCESS);
        super.onDestroyView();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The back key is consumed with true after navigateBack.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Pingback2.sendClick("psprt_back", getRpage());
            navigateBack();
            return true;
        }
        return false; //go normal back
    }

    private void navigateBack() {
        // Logged in: from value 4 returns to the under-login page, anything else finishes the
        // activity. Logged out: 1 goes to phone login, 2 to LOGIN_REPWD, 3 to mail login, anything
        // else finishes.
        int from = MdeviceSession.getInstance().getModifyPwdCall().from;
        if (PassportManager.isLogin() ){
            switch (from) {
                case 4:
                    activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
                    break;

                default:
                    activity.finish();
                    break;
            }

        } else {
            switch (from) {
                case 1:
                    activity.startPage(PhoneAccountActivity.UiId.LOGIN_PHONE.ordinal(), true, null);
                    break;

                case 2:
                    activity.startPage(PhoneAccountActivity.UiId.LOGIN_REPWD.ordinal(), true, null);
                    break;
                case 3:
                    activity.startPage(PhoneAccountActivity.UiId.LOGIN_MAIL.ordinal(), true, null);
                    break;
                default:
                    activity.finish();
                    break;
            }
        }
    }


}
