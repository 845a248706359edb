/*
 * Runs a phone-ownership check by uplink SMS: the user sends a server-supplied text to a service
 * number, and the page then confirms that the message arrived. requestVerifyInfo fetches the
 * service number, text and upToken and shows them. After the user confirms, startCountdown either
 * calls checkAuthStatus (when inspectFlag is set) or polls checkSmsStatus on a Timer. Poll results
 * travel to the main thread through MessageHandler, and the received authCode feeds one of several
 * verify or login calls chosen by pageAction. Phone, area code, action and flags are saved and
 * restored so the flow survives recreation.
 */
package org.velreren.android.video.ui.account.verify;

import com.iqiyi.passportsdk.login.LoginFlow;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.bean.VerifyCenterInfo;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.internal.EncryptUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.ValidationView;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.iqiyi.passportsdk.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.CountdownDialog;
import org.velreren.android.video.ui.account.dialog.LoadingProgressDialog;
import org.velreren.android.video.ui.account.dialog.OptionsDialog;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.PageAction;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.inspection.InspectionHelper;

/**
 * Also acts as the single click listener for the error layout, the send and check buttons and the
 * end tip, telling them apart by view id in onClick.
 */
public class PhoneVerifyUpSMSUI extends AccountBaseUIPage implements View.OnClickListener {

    /**
     * Returned by getPageTag and also used as the log tag for the polling messages.
     */
    public static final String PAGE_TAG = "PhoneVerifyUpSMSUI";

    // Hands the polling result from the timer thread back to the page
    private static class MessageHandler extends Handler {

        /**
         * Message codes posted from the polling thread. Any code other than SUCCESS is handled the
         * same way as FAIL.
         */
        public static final int SUCCESS = -1;
        public static final int FAIL = 1;

        /**
         * Held weakly so that a queued message does not keep a destroyed page reachable. If the
         * page has been collected, the message is silently dropped.
         */
        private WeakReference<PhoneVerifyUpSMSUI> ref;

        public MessageHandler(PhoneVerifyUpSMSUI phoneSMSSendMessageUI) {
            ref = new WeakReference<>(phoneSMSSendMessageUI);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null here means the page is gone, so neither the success path nor the error dialog
            // runs.
            PhoneVerifyUpSMSUI phoneSMSSendMessageUI = ref.get();
            if (phoneSMSSendMessageUI != null) {
                switch (msg.what) {
                    case SUCCESS:
                        phoneSMSSendMessageUI.onSmsCheckFinished();
                        break;
                    case FAIL:
                        phoneSMSSendMessageUI.showVerifyError(null);
                        break;
                    default:
                        phoneSMSSendMessageUI.showVerifyError(null);
                        break;
                }
            }
        }
    }

    /**
     * Only one of mainLayout and errorLayout is visible at a time. showSmsInfo and showErrorLayout
     * switch between them.
     */
    private RelativeLayout mainLayout;
    private RelativeLayout errorLayout;

    /**
     * These three lines show the masked phone number, the SMS text and the service number, each
     * filled through its own format string.
     */
    private TextView bindPhoneNumber;

    private TextView bindPhoneNumber2;

    private TextView bindPhoneNumber3;

    /**
     * The selected state of sendButton and checkButton works as a one-shot guard. A selected
     * button ignores taps until an error or cancel path clears it.
     */
    private TextView sendButton;

    private TextView checkButton;

    private TextView endTip;

    /**
     * One Timer per page, reused for every poll session. It is cancelled and set to null in
     * onDestroy.
     */
    private Timer timer;

    /**
     * A fresh task is built by startPolling for each session, because a TimerTask cannot be
     * scheduled twice.
     */
    private TimerTask timerTask;

    private MessageHandler handler;

    /**
     * Number of status queries per session. With the 5000 ms period and zero delay, runs 1 to 6
     * query at 0, 5, 10, 15, 20 and 25 s. Run 7 at 30 s sees elapsedCount 7 > 6 and posts FAIL,
     * which matches the 30 s countdown. The inspect path lowers this limit to 5.
     */
    private int pollCountLimit = 6;
    /**
     * Reset to 0 by startCountdown and incremented on the Timer thread at every run.
     */
    private int elapsedCount = 0;
    private String areaCode;
    private String phoneNumber;
    /**
     * Drives the rpage name, the business type sent to the server, the flow after the SMS is found
     * and the navigation after an inspection check.
     */
    private int pageAction;
    /**
     * When true, the SMS info comes from initVerifyCenter and confirmation uses checkAuthStatus
     * instead of polling.
     */
    private boolean inspectFlag;
    private String email;
    /**
     * For actions 7 and 2, routes to InspectionHelper instead of opening the change-phone or
     * bind-phone page directly.
     */
    private boolean fromSecondInspect;

    private OptionsDialog problemDialog;

    /**
     * Set once the SMS app has been launched, so that onResume starts the check when the user
     * comes back.
     */
    private boolean pendingCheck = false;
    /**
     * True while a poll session runs. It stops a second session from starting and makes late
     * replies after a success or a timeout have no effect.
     */
    private boolean isChecking = false;

    /**
     * Non-cancelable progress dialog shown while a verify or login request is in flight.
     */
    LoadingProgressDialog loadingDialog;

    /**
     * smsContent, serviceNumber and upToken are all filled by requestVerifyInfo. All three must be
     * non-empty for the main layout to appear.
     */
    String smsContent;

    String serviceNumber;

    /**
     * Code returned by checkSmsStatus. It is passed to every later verify, bind or login call.
     */
    private String authCode;
    /**
     * Cookie delivered by loginBySmsCode and consumed by loginByAuthCookie.
     */
    private String authCookie;
    String upToken;

    /**
     * Shown during polling with a 30-second total, in line with the poll limit.
     */
    private CountdownDialog countdownDialog;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_sms_send_message;
    }

    /**
     * Binds views, then takes arguments from saved state if present, otherwise from the activity
     * extras. After that it fetches the SMS info and builds the handler, timer and dialogs.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mainLayout = rootView.findViewById(AccountRes.Id.sms_main_layout);
        errorLayout = rootView.findViewById(AccountRes.Id.sms_error_layout);
        bindPhoneNumber = rootView.findViewById(AccountRes.Id.sms_bind_phone_number);
        bindPhoneNumber2 = rootView.findViewById(AccountRes.Id.sms_bind_phone_number2);
        bindPhoneNumber3 = rootView.findViewById(AccountRes.Id.sms_bind_phone_number3);
        sendButton = rootView.findViewById(AccountRes.Id.sms_bind_phone_send);
        checkButton = rootView.findViewById(AccountRes.Id.sms_bind_phone_check);
        endTip = rootView.findViewById(AccountRes.Id.sms_end_tip);

        errorLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        endTip.setOnClickListener(this);

        // No saved state means a fresh start, so arguments come from the activity extras.
        // Otherwise they come from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            loadArguments();
        } else {
            areaCode = savedInstanceState.getString("areaCode", "");
            phoneNumber = savedInstanceState.getString("phoneNumber", "");
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG", false);
            pageAction = savedInstanceState.getInt("page_action_vcode");
            email = savedInstanceState.getString("email");
            fromSecondInspect = savedInstanceState.getBoolean("from_second_inspect");
        }

        // requestVerifyInfo reads the activity extras again whenever they are present. Those
        // values then override the ones restored just above.
        requestVerifyInfo();

        initHandlerAndTimer();
        afterViewCreated();
    }

    /**
     * Writes the same keys that loadArguments reads, so a recreated page restores the same phone,
     * action and flags.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("areaCode", areaCode);
        outState.putString("phoneNumber", phoneNumber);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        outState.putInt("page_action_vcode", pageAction);
        outState.putString("email", email);
        outState.putBoolean("from_second_inspect", fromSecondInspect);
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    /**
     * Maps pageAction to the page name used in pingbacks. Action 9 is split further by the
     * LoginFlow verify state, and any unlisted action gets "upsms".
     */
    @Override
    protected String getRpage() {
        if (pageAction == 10) {
            return "al_hriskupsms";
        } else if (pageAction == 4) {
            return "sl_upsms";
        } else if (pageAction == 9) {
            if (LoginFlow.getInstance().isOlVerify()) {
                return "ol_verification_upsms";
            } else if (LoginFlow.getInstance().isAlVerify()) {
                return "al_verification_upsms";
            } else {
                return "verification_upsms";
            }
        } else if (pageAction == 3) {
            return "psprt_xsbupsms";
        } else {
            return "upsms";
        }
    }

    /**
     * When the user returns from the SMS app after tapping send, checking starts automatically.
     * The flag is cleared first, so later resumes do not start checking again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingCheck) {
            pendingCheck = false;
            startCountdown();
        }
    }

    /**
     * Cancelling the timer stops further status queries once the page is gone. Any dialog still
     * showing is dismissed so it does not outlive the page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (countdownDialog != null && countdownDialog.isShowing()) {
            countdownDialog.dismiss();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reads the arguments only when the extra data is a Bundle. Missing area code or phone default
     * to an empty string, which requestVerifyInfo then turns into the error layout.
     */
    private void loadArguments() {
        Object obj = activity.getExtraData();
        if (obj != null && obj instanceof Bundle) {
            Bundle bundle = (Bundle) obj;
            areaCode = bundle.getString("areaCode", "");
            phoneNumber = bundle.getString("phoneNumber", "");
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG", false);
            pageAction = bundle.getInt("page_action_vcode");
            email = bundle.getString("email");
            fromSecondInspect = bundle.getBoolean("from_second_inspect");
        }
    }

    /**
     * Loads the service number, SMS text and upToken for the current phone and shows either the
     * SMS instructions or the error layout. It is also the retry path from the error layout and
     * the failure dialog.
     */
    private void requestVerifyInfo() {
        Bundle bundle = (Bundle) activity.getExtraData();
        if (bundle != null) {
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            pageAction = bundle.getInt("page_action_vcode");
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG");
            fromSecondInspect = bundle.getBoolean("from_second_inspect");
        }
        // Without both area code and phone nothing can be requested, so the error layout is shown
        // at once.
        if (StringUtils.isEmpty(areaCode) || StringUtils.isEmpty(phoneNumber)) {
            showErrorLayout();
            return;
        }

        // The request starts only while the page is attached. Every callback checks isAdded again
        // before touching views.
        if (isAdded()) {
            activity.showLoading(getString(AccountRes.String.psdk_loading_wait));

            // Used only on the non-inspect path. Success needs code "A00000" and a "data" object
            // carrying serviceNum, content and upToken.
            HttpCallback<JSONObject> requestCallback = new HttpCallback() {
                @Override
                public void onSuccess(Object object) {
                    JSONObject obj = (JSONObject) object;
                    handleVerifyInfo(obj);
                }

                public void handleVerifyInfo(JSONObject obj) {
                    if (!isAdded()) {
                        return;
                    }
                    // When the code differs from "A00000", only the loading indicator is dismissed
                    // and the layouts keep their current state.
                    if (obj != null && "A00000".equals(obj.optString("code"))) {
                        JSONObject json = null;
                        try {
                            json = obj.getJSONObject("data");
                        } catch (JSONException e) {
                            LogBuffer.logFormat("PhoneVerifyUpSMSUI", "getJSONObject:%s", e.getMessage());
                        }
                        if (json != null) {
                            serviceNumber = json.optString("serviceNum");
                            smsContent = json.optString("content");
                            upToken = json.optString("upToken");
                        }
                        // Any missing field makes the SMS unusable, so the page shows the error
                        // layout instead of partial instructions.
                        if (StringUtils.isEmpty(serviceNumber) || StringUtils.isEmpty(smsContent) || StringUtils.isEmpty(upToken)) {
                            showErrorLayout();
                            activity.dismissLoading();
                            return;
                        }
                        showSmsInfo();
                    }
                    activity.dismissLoading();
                }

                @Override
                public void onError(Object object) {
                    if (isAdded()) {
                        showErrorLayout();
                        activity.dismissLoading();
                    }
                }
            };

            // The inspect path gets the same three fields in a VerifyCenterInfo and also lowers
            // the poll limit to 5.
            if (inspectFlag) {
                pollCountLimit = 5;
                PassportApi.initVerifyCenter(phoneNumber, areaCode, new HttpCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        VerifyCenterInfo verifyCenterInitResult = (VerifyCenterInfo) object;
                        handleVerifyCenterInfo(verifyCenterInitResult);
                    }

                    public void handleVerifyCenterInfo(VerifyCenterInfo verifyCenterInitResult) {
                        if (!isAdded()) {
                            return;
                        }
                        serviceNumber = verifyCenterInitResult.getServiceNum();
                        smsContent = verifyCenterInitResult.getContent();
                        upToken = verifyCenterInitResult.getUpToken();
                        if (StringUtils.isEmpty(serviceNumber) || StringUtils.isEmpty(smsContent) || StringUtils.isEmpty(upToken)) {
                            showErrorLayout();
                            activity.dismissLoading();
                            return;
                        }
                        showSmsInfo();
                        activity.dismissLoading();
                    }

                    @Override
                    public void onError(Object object) {
                        if (isAdded()) {
                            showErrorLayout();
                            activity.dismissLoading();
                        }
                    }
                });
            } else {
                // The business type is derived from pageAction through PageAction.
                PassportApi.getVerifyInfo(getBusinessType(), phoneNumber, areaCode, requestCallback);
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the creating thread, here the main thread, so
     * MessageHandler runs its callbacks on the UI thread.
     */
    private void initHandlerAndTimer() {
        handler = new MessageHandler(this);
        timer = new Timer();

        initDialogs();
    }

    /**
     * Dialogs are built once per page and only shown or dismissed afterwards.
     */
    private void initDialogs() {
        loadingDialog = new LoadingProgressDialog(activity);
        loadingDialog.getWindow().setGravity(Gravity.CENTER);
        loadingDialog.setProgressStyle(android.R.attr.progressBarStyleSmall);
        loadingDialog.setLoginStyle(true);
        loadingDialog.setMessage(getString(AccountRes.String.psdk_sms_checking_message));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Consuming every key, Back included, together with the non-cancelable flags keeps the
        // user from closing the dialog while a request runs.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        loadingDialog.setTips(getString(AccountRes.String.psdk_sms_checking_message));

        countdownDialog = new CountdownDialog(activity);
        // 30 seconds equals six 5-second polls. The seventh timer run posts FAIL at about the
        // moment the countdown ends.
        countdownDialog.setTotalSeconds(30);
        countdownDialog.setTips(getString(AccountRes.String.psdk_sms_checking_message_countdown));
    }

    private String getMaskedPhone() {
        return DisplayFormatter.maskPhoneNumber(areaCode, phoneNumber);
    }

    /**
     * Each resource is a format string with one placeholder. The result goes through
     * Html.fromHtml, so the resources can carry markup around the number or text.
     */
    final void showSmsInfo() {
        mainLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

        String phoneNum = getMaskedPhone();
        String content = String.format(getString(AccountRes.String.psdk_sms_bind_phone_number), phoneNum);
        String content2 = String.format(getString(AccountRes.String.psdk_sms_bind_phone_number2), smsContent);
        String content3 = String.format(getString(AccountRes.String.psdk_sms_bind_phone_number3), serviceNumber);

        bindPhoneNumber.setText(Html.fromHtml(content));
        bindPhoneNumber2.setText(Html.fromHtml(content2));
        bindPhoneNumber3.setText(Html.fromHtml(content3));
    }

    /**
     * The error layout is clickable, and onClick uses it to retry requestVerifyInfo.
     */
    final void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * With inspectFlag set, one checkAuthStatus call replaces polling. Otherwise a new session
     * starts only when none is running.
     */
    private void startCountdown() {
        if (inspectFlag) {
            checkInspectionStatus();
        } else if (!isChecking) {
            countdownDialog.show();
            elapsedCount = 0;
            // startPolling must run before schedule, because schedule uses the timerTask field
            // that startPolling assigns.
            startPolling();
            isChecking = true;
            // poll the server every 5 seconds for the sent message
            timer.schedule(timerTask, 0, 5000);
        }
    }

    /**
     * Asks the server whether the uplink SMS was received for the encrypted phone. Success
     * continues in navigateAfterVerify, failure shows the error dialog with the server code, and
     * cancel shows a network-failure toast.
     */
    private void checkInspectionStatus() {
        if (isAdded()) {
            activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
            PassportApi.checkAuthStatus(EncryptUtils.encrypt(phoneNumber), new AuthCallback() {
                @Override
                public void onSuccess() {
                    navigateAfterVerify();
                }

                @Override
                public void onFailed(String code, String failMsg) {
                    if (isAdded()) {
                        activity.dismissLoading();
                        showVerifyError(code);
                    }
                }

                @Override
                public void onCancel() {
                    PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                    activity.dismissLoading();
                }
            });
        }
    }

    /**
     * Called on the main thread through MessageHandler after authCode has been stored. Action 9
     * verifies against the account, action 3 logs in by phone code, and every other action goes
     * through startAuthVerify.
     */
    public void onSmsCheckFinished() {
        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }

        if (pageAction == 9) {
            checkSmsCodeByAccount();
        } else if (pageAction == 3) {
            checkSmsCodeByPhone();
        } else {
            startAuthVerify();
        }
    }

    /**
     * Passes every outcome to verifyCallback, so success finishes the activity and failure or
     * cancel use the shared handling.
     */
    private void checkSmsCodeByPhone() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        RegisterManager.getInstance().loginByPhoneCode(areaCode, phoneNumber, authCode, new AuthCallback() {
            @Override
            public void onSuccess() {
                verifyCallback.onSuccess();
            }

            @Override
            public void onFailed(String code, String failMsg) {
                verifyCallback.onFailed(code, failMsg);
            }

            @Override
            public void onCancel() {
                verifyCallback.onCancel();
            }
        });
    }

    /**
     * Failures and cancels use BaseVerifyCallback. On success, handleLoginState chooses the next
     * step from the verify result kept in LoginFlow.
     */
    private void checkSmsCodeByAccount() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        RegisterManager.getInstance().verifyPhoneAuthCode(areaCode, authCode, phoneNumber, getBusinessType(), new BaseVerifyCallback() {
            @Override
            public void onSuccess() {
                handleLoginState();
            }
        });
    }

    /**
     * Null checks cover calls made before initDialogs has run.
     */
    private void dismissDialogs() {
        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * For codes starting with P00182 or P00180, the text after the first '#' is shown:
     * "P00182#msg" shows "msg". When there is no '#', indexOf returns -1 and substring(0) shows
     * the whole code. Any other code, null included, shows the generic failure dialog.
     */
    public void showVerifyError(final String code) {
        dismissDialogs();
        if (!TextUtils.isEmpty(code) && (code.startsWith("P00182") || code.startsWith("P00180"))) {
            int index = code.indexOf("#");
            ConfirmDialog.showOkDialogSilently(activity, code.substring(index + 1), null);
        } else {
            // Confirming the generic dialog re-enables both buttons, sends a pingback when a code
            // exists and fetches the SMS info again, so the user can restart the flow.
            ConfirmDialog.showNonCancelableDialog(activity, getString(AccountRes.String.psdk_sms_check_fail_tips),
                    getString(AccountRes.String.psdk_btn_OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendButton.setSelected(false);
                            checkButton.setSelected(false);
                            if (code != null) {
                                Pingback2.sendClick(getRpage(), code, "1/1");
                            }
                            requestVerifyInfo();
                        }
                    });
        }
    }


    /**
     * Only builds the task; startCountdown schedules it. run executes on the Timer thread and
     * posts to the handler rather than touching views.
     */
    public void startPolling() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedCount++;
                // The isChecking check keeps FAIL from being posted when a success has already
                // ended the session.
                if (elapsedCount > pollCountLimit) {
                    if (isChecking) {
                        Message msg = new Message();
                        msg.what = MessageHandler.FAIL;
                        handler.sendMessage(msg);
                        // Cancelling only the task leaves the Timer usable for the next session.
                        this.cancel();
                        isChecking = false;
                        LogBuffer.logFormat(PAGE_TAG, "check message finish");
                    }
                } else {
                    LogBuffer.logFormat(PAGE_TAG, "check message");
                    // Each query is asynchronous, so replies can arrive after later runs have
                    // already fired. The isChecking guard in the reply decides which reply wins.
                    queryMessageStatus();
                }
            }
        };
    }


    /**
     * Sends the business type as a string, the encrypted phone, the area code, "1" and the
     * upToken. A successful reply carries the code as a String.
     */
    private void queryMessageStatus() {
        PassportApi.checkSmsStatus("" + getBusinessType(), EncryptUtils.encrypt(phoneNumber),
                areaCode, "1", upToken, new HttpCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        String code = (String) object;
                        handleCheckCode(code);
                    }

                    public void handleCheckCode(String code) {
                        // Only the first success within a session stores authCode and posts
                        // SUCCESS. Later replies see isChecking false and are ignored.
                        if (isChecking) {
                            authCode = code;
                            Message msg = new Message();
                            msg.what = MessageHandler.SUCCESS;
                            handler.sendMessage(msg);
                            // Stopping the task here ends polling before the limit is reached.
                            // Clearing the field means the next session must build a new task.
                            timerTask.cancel();
                            timerTask = null;
                            isChecking = false;
                            LogBuffer.logFormat(PAGE_TAG, "check message success");
                        }
                    }

                    @Override
                    public void onError(Object object) {
                        // A failed query is only logged. Polling continues until the count limit
                        // posts FAIL.
                        LogBuffer.logFormat(PAGE_TAG, "check message fail");
                    }

                });
    }


    /**
     * Runs after checkAuthStatus succeeds. Actions 8 and 11 go to the password page, 6 starts an
     * inspection with the email, and 15, 16 and 17 open the logout page. Actions 7 and 2 either
     * inspect again or open the change or bind page. Any other action does nothing and leaves the
     * loading shown.
     */
    private void navigateAfterVerify() {
        if (pageAction == 8 || pageAction == 11) {
            activity.dismissLoading();
            jumpToModifyPwd();
        } else if (pageAction == 6) {
            InspectionHelper.startInspection(activity, pageAction, phoneNumber, areaCode, email, false, getRpage());
        } else if (pageAction == 15
                || pageAction == 17
                || pageAction == 16) {
            jumpToSecondInspect(pageAction);
        } else if (pageAction == 7
                || pageAction == 2) {
            // After a second inspection, actions 7 and 2 go back through InspectionHelper instead
            // of opening their target page.
            if (fromSecondInspect) {
                InspectionHelper.startInspection(activity, phoneNumber, areaCode, pageAction, false, getRpage());
            } else {
                activity.dismissLoading();
                if (pageAction == 7) {
                    jumpToChangePhone();
                } else if (pageAction == 2) {
                    jumpToBindPhone();
                }
            }
        }
    }

    /**
     * Sets from_second_inspect and passes the current action under the same keys this page reads
     * in loadArguments.
     */
    private void jumpToSecondInspect(int pageAction) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_second_inspect", true);
        bundle.putInt("page_action_vcode", pageAction);
        activity.startPage(PhoneAccountActivity.UiId.ACCOUNT_LOGOUT_PAGE.ordinal(), true, bundle);
    }

    /**
     * The bind page gets action 2 with the inspect flag set.
     */
    private void jumpToBindPhone() {
        Bundle bundle = new Bundle();
        bundle.putInt("page_action_vcode", 2);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        activity.showPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(), bundle);
    }

    /**
     * The change-phone page gets action 7 with the inspect flag set.
     */
    private void jumpToChangePhone() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", 7);
        activity.pushPage(PhoneAccountActivity.UiId.CHANGE_PHONE.ordinal(), bundle);
    }

    /**
     * Carries the phone, area code and action on to the password page with the inspect flag set.
     */
    private void jumpToModifyPwd() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", pageAction);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        activity.startPage(PhoneAccountActivity.UiId.MODIFY_PWD_APPLY.ordinal(), true, bundle);
    }


    /**
     * Shared failure and cancel handling for the verify calls. Subclasses supply only onSuccess.
     * Failure sends a pingback with the code and shows the error dialog, which also dismisses the
     * loading dialog.
     */
    abstract class BaseVerifyCallback implements AuthCallback {

        @Override
        public void onFailed(String code, String failMsg) {
            if (isAdded()) {
                Pingback2.sendClick(getRpage(), code);
                showVerifyError(code);
            }
        }

        /**
         * Cancel re-enables both buttons, records a timeout pingback and shows the error layout,
         * so tapping it retries from the start.
         */
        @Override
        public void onCancel() {
            if (isAdded()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                sendButton.setSelected(false);
                checkButton.setSelected(false);
                Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
                showErrorLayout();
            }
        }
    };

    /**
     * Used for both getVerifyInfo and checkSmsStatus, so both requests carry the same business
     * type for a given action.
     */
    private int getBusinessType() {
        return PageAction.mapPageActionToType(pageAction);
    }

    // 短信验证
    private void startAuthVerify() {
        // The loading dialog stays up through both login steps until verifyCallback or an error
        // path dismisses it.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        fetchAuthCookie();
    }

    /**
     * Branches on the verify result. A new user (newUser 1) to bind (toBind 1) binds the phone, or
     * goes to set a password when flag is 1 and binding is not required; a new user not to bind
     * binds with the code. A known number not to bind asks the user to choose an account; one to
     * bind verifies the old phone. Any
     * other combination does nothing, and the loading dialog stays up.
     */
    final void handleLoginState() {
        // Reads the verify result saved in LoginFlow by the earlier verifyPhoneAuthCode call.
        VerifyPhoneResult result = LoginFlow.getInstance().getVerifyPhoneResult();

        if (result.newUser == 1 && result.toBind == 1) {
            // When the UI config requires verification, the phone is bound no matter what flag
            // says.
            if (PassportManager.getUiConfig().isVerifyRequired()) {
                RegisterManager.getInstance().bindPhoneNumber(true, areaCode, phoneNumber, authCode, "", verifyCallback);
            } else {
                if (result.flag == 1) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    jumpToSetPassword();
                } else {
                    RegisterManager.getInstance().bindPhoneNumber(true, areaCode, phoneNumber, authCode, "", verifyCallback);
                }
            }
        } else if (result.newUser == 1 && result.toBind == 0) {
            // After binding, setPhoneVerified(false) is set and an exit dialog is shown. Its
            // dismissal sends user type 2 to profile editing, under-login state 0 to the
            // under-login page, and everything else finishes the activity. Two more success paths
            // below use the same routing.
            RegisterManager.getInstance().bindPhoneWithCode(areaCode, phoneNumber, authCode, new BaseVerifyCallback() {
                @Override
                public void onSuccess() {
                    if (isAdded()) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        LoginManager.getInstance().setPhoneVerified(false);
                        ConfirmDialog.showExitDialog(activity,
                                getString(AccountRes.String.psdk_verification_phone_comple_text1),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (LoginManager.getInstance().getUserType() == 2) {
                                            activity.goToPage(PhoneAccountActivity.UiId.EDIT_PERSONAL_INFO.ordinal());
                                        } else if (LoginManager.getInstance().getUnderLoginState() == 0) {
                                            activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
                                        } else {
                                            activity.finish();
                                        }
                                    }
                                }
                        );
                    }
                }
            });
        } else if (result.newUser == 0 && result.toBind == 0) {
            // A known number that should not be bound leaves the choice to the user.
            showLoginChoiceDialog();
        } else if (result.newUser == 0 && result.toBind == 1) {
            RegisterManager.getInstance().verifyOldPhoneWithCode(
                    areaCode, phoneNumber, authCode, new BaseVerifyCallback() {
                        @Override
                        public void onSuccess() {
                            if (isAdded()) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                LoginManager.getInstance().setPhoneVerified(false);
                                ConfirmDialog.showExitDialog(activity,
                                        getString(AccountRes.String.psdk_verification_phone_comple_text1),
                                        new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (LoginManager.getInstance().getUserType() == 2) {
                                                    activity.goToPage(PhoneAccountActivity.UiId.EDIT_PERSONAL_INFO.ordinal());
                                                } else if (LoginManager.getInstance().getUnderLoginState() == 0) {
                                                    activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
                                                } else {
                                                    activity.finish();
                                                }
                                            }
                                        }
                                );
                            }
                        }
                    }
            );
        }
    }

    /**
     * Offers three actions on the existing account plus cancel. Two of them finish with a
     * login-success toast; the third asks for confirmation and then uses the exit-dialog routing.
     * Each action shows the loading dialog before its request.
     */
    private void showLoginChoiceDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The account type and name from the verify result fill the dialog texts and the
        // confirmation message.
        final String accountType = LoginFlow.getInstance().getVerifyPhoneResult().accountType;
        final String name = LoginFlow.getInstance().getVerifyPhoneResult().name;
        ConfirmDialog.showVerificationDialog(activity,
                String.format(getString(AccountRes.String.psdk_verification_phone_choice_text), name),
                String.format(getString(AccountRes.String.psdk_verification_phone_choice_btn1), accountType, name),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        // Verify old phone: on success, shows a toast and finishes.
                        RegisterManager.getInstance().verifyOldPhoneWithCode(areaCode, phoneNumber, authCode,
                                new BaseVerifyCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if (isAdded()) {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                            }
                                            PassportManager.getPreferenceStore().showToast(activity,
                                                    AccountRes.String.psdk_login_success);
                                            activity.finish();
                                        }
                                    }
                                }
                        );
                    }
                },
                String.format(getString(AccountRes.String.psdk_verification_phone_choice_btn2), name),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        // Change phone: success behaves the same as the first choice.
                        RegisterManager.getInstance().changePhoneWithCode(areaCode, phoneNumber, authCode,
                                new BaseVerifyCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if (isAdded()) {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                            }
                                            PassportManager.getPreferenceStore().showToast(activity,
                                                    AccountRes.String.psdk_login_success);
                                            activity.finish();
                                        }
                                    }
                                }
                        );
                    }
                },
                getString(AccountRes.String.psdk_verification_phone_choice_btn3),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        // Verify new phone: success asks for confirmation. Only OK continues to
                        // the exit dialog; cancel has no listener.
                        RegisterManager.getInstance().verifyNewPhoneWithCode(areaCode, phoneNumber, authCode,
                                new BaseVerifyCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if (isAdded()) {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                            }
                                            ConfirmDialog.createConfirmDialog((Activity) activity,
                                                    String.format(getString(AccountRes.String.psdk_verification_phone_choice_confirm), accountType),
                                                    getString(AccountRes.String.psdk_btn_cancel),
                                                    null,
                                                    getString(AccountRes.String.psdk_btn_OK),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            LoginManager.getInstance().setPhoneVerified(false);
                                                            ConfirmDialog.showExitDialog(activity,
                                                                    getString(AccountRes.String.psdk_verification_phone_comple_text1),
                                                                    new DialogInterface.OnDismissListener() {
                                                                        @Override
                                                                        public void onDismiss(DialogInterface dialog) {
                                                                            if (LoginManager.getInstance().getUserType() == 2) {
                                                                                activity.goToPage(PhoneAccountActivity.UiId.EDIT_PERSONAL_INFO.ordinal());
                                                                            } else if (LoginManager.getInstance().getUnderLoginState() == 0) {
                                                                                activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
                                                                            } else {
                                                                                activity.finish();
                                                                            }
                                                                        }
                                                                    }
                                                            );
                                                        }
                                                    }
                                            );
                                        }
                                    }
                                }
                        );
                    }
                },
                isSpecialPlugin(),
                getString(AccountRes.String.psdk_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
    }

    /**
     * True only when LoginFlow reports plug "208" or "218"; a null plug gives false.
     */
    private boolean isSpecialPlugin() {
        String fromPlug = LoginFlow.getInstance().getPlug();
        return "208".equals(fromPlug)
                || "218".equals(fromPlug);
    }

    /**
     * Hides the keyboard first, then hands area code, phone and authCode to the password page.
     */
    private void jumpToSetPassword() {
        PassportHelper.hideSoftInput(activity);
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", areaCode);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("authCode", authCode);
        activity.startPage(PhoneAccountActivity.UiId.SETTING_PWD.ordinal(), true, bundle);
    }


    /**
     * First of two login steps: exchanges authCode for an auth cookie. Errors go to
     * showVerifyError, so failMsg is also checked for the P00182 and P00180 prefixes. A hint
     * dismisses the dialogs and opens the QR confirm dialog. clearInput resets the page the same
     * way a cancel does.
     */
    private void fetchAuthCookie() {
        PassportManager.loginBySmsCode(getBusinessType(), areaCode, phoneNumber, authCode, new ValidationView() {
            @Override
            public void setFieldState(String authcookie, boolean isNewUser) {
                if (isAdded()) {
                    authCookie = authcookie;
                    loginWithCookie();
                }
            }

            @Override
            public void showError(String failMsg) {
                if (isAdded()) {
                    showVerifyError(failMsg);
                }
            }

            @Override
            public void showHint(String tips) {
                if (isAdded()) {
                    dismissDialogs();
                    ConfirmDialog.showQrLoginConfirmDialog(activity, tips, getRpage());
                }
            }

            @Override
            public void clearInput() {
                if (isAdded()) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    sendButton.setSelected(false);
                    checkButton.setSelected(false);
                    Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
                    showErrorLayout();
                }
            }
        });
    }

    /**
     * Shared by bindPhoneNumber, loginByPhoneCode and loginByAuthCookie. Failure code P00183 shows
     * the server message in a plain OK dialog, without the pingback or the retry dialog.
     */
    AuthCallback verifyCallback = new AuthCallback() {
        @Override
        public void onFailed(String code, String failMsg) {
            if (isAdded()) {
                if ("P00183".equals(code)) {
                    ConfirmDialog.showOkDialogSilently(activity, failMsg, null);
                } else {
                    Pingback2.sendClick(getRpage(), code);
                    showVerifyError(code);
                }
            }
        }

        @Override
        public void onSuccess() {
            // The success pingback is sent per action, even when the page is no longer attached.
            // Only the dialog dismissal and finish depend on isAdded.
            if (pageAction == 10) {
                Pingback2.sendPage("al_hriskupsms_lgnok");
            } else if (pageAction == 4) {
                Pingback2.sendPage("mbaupsmslgnok");
            } else if (pageAction == 3) {
                Pingback2.sendPage("psprt_xsbupsmsok");
            }
            if (isAdded()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                activity.finish();
            }
        }

        @Override
        public void onCancel() {
            if (isAdded()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                sendButton.setSelected(false);
                checkButton.setSelected(false);
                Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
                showErrorLayout();
            }
        }
    };


    /**
     * Second login step, using the cookie stored by fetchAuthCookie. The result goes to
     * verifyCallback.
     */
    private void loginWithCookie() {
        PassportManager.loginByAuthCookie(areaCode, phoneNumber, authCookie, verifyCallback);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the error layout hides it and fetches the SMS info again.
        if (id == AccountRes.Id.sms_error_layout) {
            errorLayout.setVisibility(View.GONE);
            requestVerifyInfo();
        } else if (id == AccountRes.Id.sms_bind_phone_send) {
            if (!sendButton.isSelected()) {
                sendButton.setSelected(true);
                // The smsto: intent opens an SMS composer addressed to the service number, with
                // the text prefilled through the sms_body extra.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + serviceNumber));
                intent.putExtra("sms_body", smsContent);
                // pendingCheck is set only when some app can handle the intent, and it is set even
                // if startActivity throws. The send pingback is sent in both cases.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        LogBuffer.logFormat("PhoneVerifyUpSMSUI", "startActivity:%s", e.getMessage());
                    }
                    pendingCheck = true;
                }
                Pingback2.sendPageWithSeat("send_immediat", getRpage());
            }
        } else if (id == AccountRes.Id.sms_bind_phone_check) {
            // Checking starts only after the user confirms having sent the message. Cancel only
            // sends a pingback and leaves the button enabled.
            if (!checkButton.isSelected()) {
                String body = getString(AccountRes.String.psdk_sms_confirm_tips);
                ConfirmDialog.createConfirmDialog(
                        (Activity) activity,
                        body,
                        getString(AccountRes.String.psdk_btn_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Pingback2.sendPageWithSeat("sxdx_fbjts_qx", "sxdx_fbjts");
                            }
                        },
                        getString(AccountRes.String.psdk_btn_OK),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Marking the button selected before startCountdown blocks repeat
                                // taps until an error or cancel path clears it.
                                checkButton.setSelected(true);
                                startCountdown();
                                Pingback2.sendPageWithSeat("sxdx_fbjts_qr", "sxdx_fbjts");
                            }
                        }
                );
                Pingback2.sendPageWithSeat("send_already", getRpage());
            }
        } else if (id == AccountRes.Id.sms_end_tip) {
            showProblemDialog();
        }
    }

    /**
     * The options dialog is created on first use and reused afterwards. Item 0 sends an appeal
     * pingback and either fires the phone-security transition or opens help. Item 1 opens help,
     * and any other position only closes the dialog.
     */
    private void showProblemDialog() {
        if (problemDialog == null) {
            problemDialog = new OptionsDialog(activity);
            problemDialog.setItems(activity.getResources().getStringArray(AccountRes.Array.psdk_account_problems_verify4));
            problemDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    problemDialog.dismiss();
                    switch (position) {
                        case 0:
                            Pingback2.sendPageWithSeat("psprt_appeal", getRpage());
                            if (PassportHelper.isPhoneSecurityEnabled()) {
                                PassportHelper.sendTransitionAction();
                            } else {
                                PassportManager.getClient().getPageRouter().openHelp(activity);
                            }
                            break;
                        case 1:

                            Pingback2.sendPageWithSeat("psprt_help", getRpage());
                            PassportManager.getClient().getPageRouter().openHelp(activity);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        problemDialog.show();
    }

}
