/*
 * Holds no state of its own. The flow's state lives in the SDK fingerprint helper, in the
 * RegisterManager singleton (the UAF request, whether FIDO is enabled, whether the server wants an
 * SMS check, the stored login signature) and in one preference flag. Login runs: checkFingerLogin
 * or showFingerLoginDialog, then startFingerLogin, and when the server asks, the SMS page and
 * verifyFingerBySms; success ends in onLoginFinished. Turning it on runs: startEnableFinger, or
 * onInspectPassed after a slide check, then the SMS page and enableFingerBySms, ending in
 * finishRegister. Most failures end in toast, which logs and shows the message or a generic
 * network-failure text.
 */
package org.velreren.android.video.ui.account.login.finger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.thirdparty.fingerprint.FingerPassportUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.video.module.icommunication.ModuleCallback;

/**
 * The account screens' side of fingerprint login, over the SDK's fingerprint helper
 * ({@link com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper}) and RegisterManager's
 * FIDO requests:
 * <ul>
 * <li>after a login, {@link #onLoginFinished} offers to turn fingerprint login on (once, unless the
 * user said not to remind) and closes the screen;</li>
 * <li>turning it on: an SMS code (page action 13) authorises the registration, the fingerprint signs
 * the server's request, and the result is broadcast as {@link #ACTION_FINGER_REGISTER};</li>
 * <li>logging in: the server's request is signed by the fingerprint of the last user; when the
 * server asks for it, an SMS code (page action 14) confirms the signature first.</li>
 * </ul>
 */
public class FingerLoginHelper {
    private static final String TAG = "FingerLoginHelper";
    /**
     * Preference file that holds the no-remind flag.
     */
    private static final String SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";
    /**
     * Set to true when the user declines the offer in onLoginFinished; clearNoRemindFlag sets it
     * back to false so the offer can show again.
     */
    private static final String KEY_NO_REMIND = "FINGER_GUIDE_NO_REMIND";
    /**
     * Sent as a local broadcast whose KEY_FINGER_RESULT extra is one of the two result strings
     * below.
     */
    public static final String ACTION_FINGER_REGISTER = "IPassport.BroadCast.Finger.Register";
    public static final String KEY_FINGER_RESULT = "KEY_FINGER_RESULT";
    public static final String FINGER_SET_RESULT_SUCCESS = "FINGER_SET_RESULT_SUCCESS";
    public static final String FINGER_SET_RESULT_FAILED = "FINGER_SET_RESULT_FAILED";

    public static boolean isSupportFinger() {
        // Only asks the SDK's own check; this class's isFingerLoginEnabled also needs a registered
        // fingerprint and a last user.
        return com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.isFingerLoginEnabled();
    }

    public static void setFingerEnabled(boolean enabled) {
        // finishRegister calls this with every result, so a failed registration also sets the flag
        // to false.
        com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.setFingerAlreadyRegistered(enabled);
    }

    public static void clearNoRemindFlag() {
        PassportManager.getPreferenceStore().putBoolean(KEY_NO_REMIND, false, SP_NAME);
    }

    /**
     * A login page opens: refreshes what the device and the server allow (at most once a week).
     */
    public static void init(Activity activity) {
        com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.checkFingerLoginStatus();
    }

    /**
     * Whether the last user can log in by fingerprint now.
     */
    public static boolean isFingerLoginEnabled() {
        // All three must hold: the SDK reports fingerprint login available, a fingerprint is
        // registered, and a last user is known.
        return com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.isFingerLoginAvailable()
                && com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.isFingerAlreadyRegistered()
                && com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.hasLastUser();
    }

    /**
     * A re-login page opens: with autoStart, and when the last user has fingerprint login on and
     * the host lets it show by itself, the fingerprint login starts.
     */
    public static void checkFingerLogin(Activity activity, boolean autoStart) {
        // autoStart is checked first, so without it the SDK is not asked.
        if (autoStart && com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.isFingerAutoShowDialog()
                && isFingerLoginEnabled()) {
            startFingerLogin(activity);
        }
    }

    /**
     * Offers the fingerprint login of the last user; directly starts it without asking.
     */
    public static void showFingerLoginDialog(final Activity activity, boolean directly) {
        if (directly) {
            startFingerLogin(activity);
        } else if (isFingerLoginEnabled()) {
            ConfirmDialog.createConfirmDialog(activity, activity.getString(AccountRes.String.psdk_login_by_finger),
                    activity.getString(AccountRes.String.psdk_btn_cancel), null,
                    activity.getString(AccountRes.String.psdk_btn_OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFingerLogin(activity);
                        }
                    });
        }
    }

    /**
     * Logs the last user in by fingerprint: the server's request is signed with the fingerprint;
     * if the server wants an SMS confirmation, the SMS page (action 14) finishes the login through
     * {@link #verifyFingerBySms}.
     */
    public static void startFingerLogin(final Activity activity) {
        if (!isFingerLoginEnabled()) {
            // A null message shows the generic network-failure text.
            toast(activity, null);
            return;
        }
        final String uid = PassportSession.getLastUserUid();
        // Authorises the last user's uid with an empty code; an SMS code enters only later through
        // verifyFingerBySms, when the server asks for it.
        com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.authorizeUidWithCode(uid, "", new AuthCallback() {
            @Override
            public void onSuccess() {
                // The keystore flag is true exactly when FIDO is not enabled in RegisterManager.
                boolean keystore = !RegisterManager.getInstance().isFidoEnable();
                FingerPassportUtils.sendFingerLogin(RegisterManager.getInstance().getUafRequest(), keystore,
                        new ModuleCallback<String>() {
                            @Override
                            public void onSuccess(String signed) {
                                // An empty signature counts as a failure.
                                if (TextUtils.isEmpty(signed)) {
                                    toast(activity, null);
                                } else if (RegisterManager.getInstance().isNeedVerify()) {
                                    // The signature is kept in RegisterManager while the SMS page
                                    // (action 14) confirms it, and it is sent to the phone number
                                    // of the last user.
                                    RegisterManager.getInstance().setLoginFingerResult(signed);
                                    openSmsPage(activity, PassportSession.getLastUserPhoneNum(), 14);
                                } else {
                                    // With no SMS check needed, the signature goes out with an
                                    // empty code.
                                    com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper
                                            .sendFidoRegisterRequest("", signed, loginCallback(activity));
                                }
                            }
                        });
            }

            @Override
            public void onFailed(String failCode, String failMsg) {
                toast(activity, failMsg);
            }

            @Override
            public void onCancel() {
                toast(activity, null);
            }
        });
    }

    /**
     * The SMS page (action 14) confirmed the signed fingerprint login.
     */
    public static void verifyFingerBySms(Activity activity, String signData, String authCode) {
        // signData must be the signature that startFingerLogin produced; the SMS code goes with it
        // in the same request.
        com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.sendFidoRegisterRequest(authCode, signData,
                loginCallback(activity));
    }

    /**
     * Shared end of both login paths. Success goes through onLoginFinished with finish, so the
     * screen closes, after the registration offer when its conditions hold.
     */
    private static AuthCallback loginCallback(final Activity activity) {
        return new AuthCallback() {
            @Override
            public void onSuccess() {
                onLoginFinished(activity, true);
            }

            @Override
            public void onFailed(String failCode, String failMsg) {
                toast(activity, failMsg);
            }

            @Override
            public void onCancel() {
                toast(activity, null);
            }
        };
    }

    /**
     * After a login (by any way): offers once to turn fingerprint login on when the device
     * supports it and it is off; then, with finish, closes the screen.
     */
    public static void onLoginFinished(final Activity activity) {
        // This form always closes the screen.
        onLoginFinished(activity, true);
    }

    public static void onLoginFinished(final Activity activity, final boolean finish) {
        // The offer needs an AccountBaseActivity, because the dialog takes one. It also needs a
        // device that supports fingerprint login, no fingerprint registered yet, and no earlier
        // refusal.
        boolean offer = activity instanceof AccountBaseActivity
                && isSupportFinger()
                && !com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.isFingerAlreadyRegistered()
                && !PassportManager.getPreferenceStore().getBoolean(KEY_NO_REMIND, false, SP_NAME);
        if (!offer) {
            if (finish) {
                activity.finish();
            }
            return;
        }
        ConfirmDialog.createFingerRegisterGuideDialog((AccountBaseActivity) activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining stores the no-remind flag, so the offer never returns until
                // clearNoRemindFlag.
                PassportManager.getPreferenceStore().putBoolean(KEY_NO_REMIND, true, SP_NAME);
                if (finish) {
                    activity.finish();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting opens the fingerprint login activity with request code 1000.
                PassportFingerLoginActivity.startForResult(activity, 1000);
                if (finish) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Turning fingerprint login on: sends the SMS code of the registration to the user's phone and
     * opens the SMS page (action 13), which comes back in {@link #enableFingerBySms}; the starting
     * screen closes either way.
     */
    public static void startEnableFinger(final Activity activity) {
        final String phone = PassportSession.getUserPhone();
        // Type 32 is the registration SMS, matching onInspectPassed. Every outcome closes the
        // starting screen. Only success opens the SMS page (action 13); each failure broadcasts a
        // failed result and shows its message or the generic text.
        RegisterManager.getInstance().sendPhoneAuthCode(32, phone, PassportSession.getUserAreaCode(),
                new com.iqiyi.passportsdk.register.RegisterView() {
                    @Override
                    public void onSuccess() {
                        openSmsPage(activity, phone, 13);
                        activity.finish();
                    }

                    @Override
                    public void onNeedImageVerify(String msg) {
                        // An image check is not handled here; it ends the flow as a failure with
                        // the server's message.
                        sendRegisterResult(activity, false);
                        toast(activity, msg);
                        activity.finish();
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        sendRegisterResult(activity, false);
                        toast(activity, msg);
                        activity.finish();
                    }

                    @Override
                    public void onNetworkError() {
                        sendRegisterResult(activity, false);
                        toast(activity, null);
                        activity.finish();
                    }

                    @Override
                    public void onSendLimited() {
                        sendRegisterResult(activity, false);
                        toast(activity, null);
                        activity.finish();
                    }

                    @Override
                    public void onNeedSlideVerify() {
                        sendRegisterResult(activity, false);
                        toast(activity, null);
                        activity.finish();
                    }
                });
    }

    /**
     * The SMS page (action 13) authorised the registration: the fingerprint signs the server's
     * registration request and the signature is sent back.
     */
    public static void enableFingerBySms(final Activity activity, String authCode) {
        // The SMS code authorises the registration, then the fingerprint signs the server's UAF
        // request, and the signed response goes back to the server. Each failing or cancelled step
        // ends in finishRegister(false).
        com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.authorizeWithCode(authCode, new AuthCallback() {
            @Override
            public void onSuccess() {
                FingerPassportUtils.sendFingerRegister(RegisterManager.getInstance().getUafRequest(),
                        new ModuleCallback<String>() {
                            @Override
                            public void onSuccess(String uafResponse) {
                                // An empty response counts as a failed registration.
                                if (TextUtils.isEmpty(uafResponse)) {
                                    finishRegister(activity, false, null);
                                    return;
                                }
                                com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.sendUafResponse(uafResponse,
                                        new AuthCallback() {
                                            @Override
                                            public void onSuccess() {
                                                finishRegister(activity, true, null);
                                            }

                                            @Override
                                            public void onFailed(String failCode, String failMsg) {
                                                finishRegister(activity, false, failMsg);
                                            }

                                            @Override
                                            public void onCancel() {
                                                finishRegister(activity, false, null);
                                            }
                                        });
                            }
                        });
            }

            @Override
            public void onFailed(String failCode, String failMsg) {
                finishRegister(activity, false, failMsg);
            }

            @Override
            public void onCancel() {
                finishRegister(activity, false, null);
            }
        });
    }

    private static void finishRegister(Activity activity, boolean success, String msg) {
        // Order: the local flag, then the broadcast, then a toast only on failure (null gives the
        // generic text), then the screen closes.
        setFingerEnabled(success);
        sendRegisterResult(activity, success);
        if (!success) {
            toast(activity, msg);
        }
        activity.finish();
    }

    private static void sendRegisterResult(Activity activity, boolean success) {
        Intent intent = new Intent(ACTION_FINGER_REGISTER);
        intent.putExtra(KEY_FINGER_RESULT, success ? FINGER_SET_RESULT_SUCCESS : FINGER_SET_RESULT_FAILED);
        // Goes only to receivers registered with LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Turns fingerprint login off on the server.
     */
    public static void logoutFinger(AuthCallback callback) {
        // Passes 1 when RegisterManager reports FIDO enabled, 2 otherwise; the callback gets the
        // server's answer.
        RegisterManager.getInstance().updateFidoSwitch(RegisterManager.getInstance().isFidoEnable() ? 1 : 2, callback);
    }

    /**
     * A security inspection (slide page, request 30000 / 30001) passed: sends the SMS code of the
     * registration (type 32) or of the fingerprint re-check (33) and opens the SMS page.
     */
    public static void onInspectPassed(final Activity activity, final String phoneNumber, String token,
                                       final int type, String rpage) {
        // Unlike startEnableFinger, failures here only show a toast: nothing is broadcast and the
        // screen stays open.
        RegisterManager.getInstance().sendPhoneAuthCodeWithSlide(type, phoneNumber, PassportSession.getUserAreaCode(), token,
                new com.iqiyi.passportsdk.register.RegisterView() {
                    @Override
                    public void onSuccess() {
                        // Type 32 opens the registration SMS page (action 13); 33, or any other
                        // type, opens the login confirmation page (action 14).
                        openSmsPage(activity, phoneNumber, type == 32 ? 13 : 14);
                    }

                    @Override
                    public void onNeedImageVerify(String msg) {
                        toast(activity, msg);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        toast(activity, msg);
                    }

                    @Override
                    public void onNetworkError() {
                        toast(activity, null);
                    }

                    @Override
                    public void onSendLimited() {
                        toast(activity, null);
                    }

                    @Override
                    public void onNeedSlideVerify() {
                        toast(activity, null);
                    }
                });
    }

    private static void openSmsPage(Activity activity, String phoneNumber, int pageAction) {
        // page_action_vcode tells the SMS page which flow to finish: 13 for enableFingerBySms, 14
        // for verifyFingerBySms. The area code always comes from the session.
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", PassportSession.getUserAreaCode());
        bundle.putInt("page_action_vcode", pageAction);
        PassportHelper.startPhoneAccountWithBundle(activity, 36, bundle, false, -1);
    }

    private static void toast(Activity activity, String msg) {
        // Every ending is logged, including those with a null message.
        LogBuffer.log(TAG, "finger flow ended: " + msg);
        Toast.makeText(activity, TextUtils.isEmpty(msg)
                ? activity.getString(AccountRes.String.psdk_tips_network_fail_and_try) : msg, Toast.LENGTH_SHORT).show();
    }
}
