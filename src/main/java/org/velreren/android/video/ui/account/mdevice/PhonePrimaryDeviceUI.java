/*
 * Shows the account's primary-device status page and lets the user act on it. The static
 * openPrimaryDevicePage maps a MdeviceInfo to a page-action code and hands it, together with area
 * code and phone number, to the host activity in a Bundle. The fragment reads those three values
 * from its saved state or the activity's extra data, then updateViewState resets the shared views
 * and dresses them for that action. Buttons start server requests (unbind, undo, online devices,
 * device info). Their callbacks dismiss the loading view, may change pageAction and redraw.
 * bindViews must run before any redraw because every redraw uses the cached views.
 */
package org.velreren.android.video.ui.account.mdevice;

import com.iqiyi.passportsdk.utils.PassportUtils;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.view.ThemeHelper;

public class PhonePrimaryDeviceUI extends A_BaseUIPage {
    public static final String PAGE_TAG = "PhonePrimaryDeviceUI";

    /**
     * Page-action codes stored under "page_action_primary". They need only be distinct and
     * nonzero, because updateViewState treats 0 as "nothing to show" and returns after the help
     * button.
     */
    public static final int PAGE_ACTION_SETTING_THIS = 11;
    public static final int PAGE_ACTION_SETTING_OTHER_M = 12;
    public static final int PAGE_ACTION_SETTING_OTHER_NOTM = 13;
    public static final int PAGE_ACTION_UNBINDING_M = 6;
    public static final int PAGE_ACTION_UNBINDING_NOTM = 7;
    public static final int PAGE_ACTION_NOSET = 2;
    public static final int PAGE_ACTION_THISIS = 3;
    public static final int PAGE_ACTION_OTHERUSER = 4;
    public static final int PAGE_ACTION_OTHERDEVICE = 5;
    public static final int PAGE_ACTION_THISIS_J = 14;

    public static final String EFFECTIVE_TIME = "PRIMARYDEVICE_EFFECTIVE_TIME";

    /**
     * Selects the branch of updateViewState. It is 0 until restored from saved state or extra
     * data, and it is set back to 0 after a failed info load.
     */
    private int pageAction;
    private TextView submitButton;
    private TextView titleText;
    private TextView phoneLabel;
    private TextView subtitleText;
    private TextView removeButton;
    private TextView bottomTipText;
    private TextView attentionText;

    /**
     * Row group of phone, password and device entries; adjustModifyRows hides the whole group or
     * single rows depending on which features are ready.
     */
    private LinearLayout hiddenCanDoLayout;
    private TextView modPhoneText;
    private TextView modPwdText;
    private TextView manageDeviceText;
    private ImageView phoneImage;
    private ImageView pwdImage;
    private ImageView manageDeviceImage;
    private LinearLayout bottomUnbindLayout;
    /**
     * List of extra actions used only on the PAGE_ACTION_THISIS page, where adjustCanDoRows
     * decides its visibility.
     */
    private LinearLayout canDoLayout;
    private TextView notVerifyModifyPhoneText;
    private TextView notVerifyModifyPwdText;
    private TextView manageOnlineDeviceText;
    private View dividerBelowPhone;
    private View dividerBelowPwd;
    private View dividerBelowDevice;

    /**
     * Area code and phone number shown masked in the subtitle and forwarded in the Bundles sent to
     * the next pages.
     */
    private String areaCode;
    private String phoneNumber;

    /**
     * Assigned in onViewCreated before bindViews, which looks up every view through it.
     */
    private View rootView = null;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_primarydevice;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before bindViews, otherwise every findViewById call would run on null.
        this.rootView = view;
        bindViews();
        // Saved state wins over the activity's extra data. The keys match those written in
        // onSaveInstanceState and built by openPrimaryDevicePage.
        if (savedInstanceState != null) {
            pageAction = savedInstanceState.getInt("page_action_primary");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        } else {
            restoreFromArguments();
        }
        // Runs only after pageAction, areaCode and phoneNumber are filled, since every branch
        // reads them.
        updateViewState();

        ThemeHelper.applyThemeToActivity(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same three keys as openPrimaryDevicePage and restoreFromArguments use. Renaming one here
        // breaks restoring after a configuration change.
        outState.putInt("page_action_primary", pageAction);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page becomes visible again it re-reads the activity's extra data and redraws,
        // so a new Bundle from showPage takes effect. If the extra data is not a Bundle, the old
        // values are redrawn.
        if (!hidden) {
            restoreFromArguments();
            updateViewState();
        }
    }

    private void setupHelpButton() {
        // Casts the host to PhoneAccountActivity, so this page can only be hosted there; any other
        // host throws ClassCastException. It runs on every redraw, so the listener is simply
        // replaced each time.
        PhoneAccountActivity phoneActivity = (PhoneAccountActivity) activity;
        ImageView img = phoneActivity.getQuestionImage();
        img.setVisibility(View.VISIBLE);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportHelper
                    .jumpToSystemWebview("https://www.video-site.example/kszt/mainDevice.html");
            }
        });

    }

    /**
     * Caches view references from the layout returned by getLayoutId. Each cast must match the
     * widget type in that layout.
     */
    private void bindViews() {
        submitButton = (TextView) rootView.findViewById(AccountRes.Id.tv_submit);
        phoneLabel = (TextView) rootView.findViewById(AccountRes.Id.tv_shoujihao);

        titleText = (TextView) rootView.findViewById(AccountRes.Id.tv_primarydevice_text1);
        subtitleText = (TextView) rootView.findViewById(AccountRes.Id.tv_primarydevice_text2);

        removeButton = (TextView) rootView.findViewById(AccountRes.Id.tv_primarydevice_remove);
        bottomTipText = (TextView) rootView.findViewById(AccountRes.Id.tv_tip_bottom);

        bottomUnbindLayout = (LinearLayout) rootView
            .findViewById(AccountRes.Id.ll_bottom_unbind_mdevice);

        canDoLayout = (LinearLayout) rootView.findViewById(AccountRes.Id.ll_mdev_cando);
        notVerifyModifyPhoneText = (TextView) rootView
            .findViewById(AccountRes.Id.tv_not_verify_modify_phone);
        notVerifyModifyPwdText = (TextView) rootView
            .findViewById(AccountRes.Id.tv_not_verify_modify_pwd);
        manageOnlineDeviceText = (TextView) rootView
            .findViewById(AccountRes.Id.tv_manage_online_device);
        dividerBelowPhone = (View) rootView.findViewById(AccountRes.Id.divi_below_phone);
        dividerBelowPwd = (View) rootView.findViewById(AccountRes.Id.divi_below_pwd);
        dividerBelowDevice = (View) rootView.findViewById(AccountRes.Id.divi_below_device);

        hiddenCanDoLayout = (LinearLayout) rootView
            .findViewById(AccountRes.Id.ll_mdevice_cando_hide);

        modPhoneText = (TextView) rootView.findViewById(AccountRes.Id.tv_mod_phone);
        modPwdText = (TextView) rootView.findViewById(AccountRes.Id.tv_mod_pwd);
        manageDeviceText = (TextView) rootView.findViewById(AccountRes.Id.tv_manage_device);
        phoneImage = (ImageView) rootView.findViewById(AccountRes.Id.img_phone);
        pwdImage = (ImageView) rootView.findViewById(AccountRes.Id.img_pwd);
        manageDeviceImage = (ImageView) rootView.findViewById(AccountRes.Id.ima_manage_device);

        attentionText = (TextView) rootView.findViewById(AccountRes.Id.tv_attention);

    }

    /**
     * Chooses which page action to open, or shows a dialog instead. A rooted device stops here
     * with an error dialog. Otherwise a process status of 1, 2 or 3 wins. For statuses 2 and 3,
     * deviceState 1 picks the "_M" variant and any other value picks "_NOTM". Without a process:
     * deviceState 1 gives THISIS, 2 gives OTHERUSER. Else, with a bound phone, accountState 2
     * gives OTHERDEVICE and any other value gives NOSET. Example: no process, deviceState 0,
     * non-empty phone, accountState 5 gives NOSET and mdevice type "2".
     */
    public static void openPrimaryDevicePage(final A_BaseUIPageActivity mActivity,
                                             @NonNull final MdeviceInfo mdeviceInfo) {
        if (PassportUtils.isRooted()) {
            ConfirmDialog.showErrorDialog(mActivity,
                mActivity.getString(AccountRes.String.psdk_account_phonenumber_root), null, "");
            return;
        }

        Bundle data = new Bundle();
        data.putString("areaCode", mdeviceInfo.areaCode);
        // The phone number comes from the logged-in session, not from mdeviceInfo; only the area
        // code is taken from it.
        data.putString("phoneNumber", PassportSession.getUserPhone());

        // A process in progress (status 1, 2 or 3) decides the page before deviceState does.
        // An unknown status falls through to the deviceState checks.
        if (mdeviceInfo.accountInProcess != null && mdeviceInfo.accountInProcess.status == 1) {
            data.putInt("page_action_primary", PAGE_ACTION_SETTING_THIS);
        } else if (mdeviceInfo.accountInProcess != null && mdeviceInfo.accountInProcess.status == 2) {
            if (mdeviceInfo.deviceState == 1) {
                data.putInt("page_action_primary", PAGE_ACTION_SETTING_OTHER_M);
            } else {
                data.putInt("page_action_primary", PAGE_ACTION_SETTING_OTHER_NOTM);
            }
        } else if (mdeviceInfo.accountInProcess != null && mdeviceInfo.accountInProcess.status == 3) {
            if (mdeviceInfo.deviceState == 1) {
                data.putInt("page_action_primary", PAGE_ACTION_UNBINDING_M);
            } else {
                data.putInt("page_action_primary", PAGE_ACTION_UNBINDING_NOTM);
            }
        } else {
            // Reached when there is no process or its status is not 1, 2 or 3.
            if (mdeviceInfo.deviceState == 1) {
                data.putInt("page_action_primary", PAGE_ACTION_THISIS);
            } else {
                // other users
                if (mdeviceInfo.deviceState == 2) {
                    data.putInt("page_action_primary", PAGE_ACTION_OTHERUSER);
                } else {
                    // no bound phone: ask the user to bind one first
                    if (TextUtils.isEmpty(PassportSession.getUserPhone())) {
                        // Returns without opening the primary-device page; only the dialog's bind
                        // button navigates, to the bind-phone page.
                        ConfirmDialog.createConfirmDialog((Activity) mActivity,
                            mActivity.getString(AccountRes.String.psdk_phone_my_account_primarydevice_onlybind),
                            mActivity.getString(AccountRes.String.psdk_btn_cancel), null,
                            mActivity.getString(AccountRes.String.psdk_phone_my_account_primarydevice_bindbtn),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A new Bundle that shadows the outer one. It carries only the
                                    // flag telling the bind page it was opened for setting a
                                    // primary device.
                                    Bundle data = new Bundle();
                                    data.putBoolean("isSetPrimaryDeviceToBind", true);
                                    mActivity.showPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(),
                                        data);
                                }
                            });
                        return;
                    } else {
                        // Also records a type string in the MdeviceSession singleton. That is
                        // shared state outside this page, set only on these two branches.
                        if (mdeviceInfo.accountState == 2) {
                            MdeviceSession.getInstance().setMdeviceType("1");
                            data.putInt("page_action_primary", PAGE_ACTION_OTHERDEVICE);
                        } else {
                            MdeviceSession.getInstance().setMdeviceType("2");
                            data.putInt("page_action_primary", PAGE_ACTION_NOSET);
                        }
                    }

                }
            }
        }
        // Every branch that did not return before reaches this line with exactly one page action
        // stored.
        mActivity.showPage(PhoneAccountActivity.UiId.PRIMARYDEVICE.ordinal(), data);
        return;
    }

    /**
     * Redraws the page for pageAction. It first resets all shared views to one baseline, so
     * leftovers from a previous action do not remain. For example, after cancelUnbindDevice
     * switches from UNBINDING_M to THISIS, the attention text is hidden again. The switch then
     * changes only what differs.
     */
    private void updateViewState() {
        setupHelpButton();

        // With no action, only the help button is set up and the views keep their layout defaults.
        if (pageAction == 0) {
            return;
        }

        phoneLabel.setVisibility(View.VISIBLE);
        phoneLabel.setText(AccountRes.String.psdk_account_primarydevice_account);

        titleText.setVisibility(View.VISIBLE);
        titleText.setText(null);

        subtitleText.setVisibility(View.VISIBLE);
        subtitleText.setText(null);

        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(null);

        attentionText.setVisibility(View.GONE);

        canDoLayout.setVisibility(View.GONE);
        // Makes every modify row visible again, so adjustModifyRows hides only what the current
        // readiness flags rule out.
        showAllModifyRows();

        removeButton.setVisibility(View.VISIBLE);
        bottomUnbindLayout.setVisibility(View.GONE);

        switch (pageAction) {
            // Not set yet: the submit button starts the verification page through
            // openInspectSafePage.
            case PAGE_ACTION_NOSET:
                titleText.setText(AccountRes.String.psdk_phone_my_account_primarydevice_notset);
                phoneLabel.setText(AccountRes.String.psdk_account_primarydevice_account2);
                subtitleText.setText(formatPhoneNumber(areaCode, phoneNumber));
                submitButton.setText(AccountRes.String.psdk_phone_my_account_primarydevice_set);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInspectSafePage();
                    }
                });
                adjustModifyRows();
                break;
            // Current primary device. This is the only branch that shows canDoLayout, and the only
            // one where the remove button stays visible, in the bottom bar.
            case PAGE_ACTION_THISIS:
                titleText.setText(AccountRes.String.psdk_account_primarydevice_your_mdevice);
                phoneLabel.setText(AccountRes.String.psdk_account_primarydevice_account2);
                subtitleText.setText(formatPhoneNumber(areaCode, phoneNumber));
                submitButton.setVisibility(View.GONE);
                hiddenCanDoLayout.setVisibility(View.GONE);

                adjustCanDoRows();

                // Each listener is attached only when its feature is ready, which matches
                // adjustCanDoRows hiding the row otherwise.
                if (PassportHelper.isPrimaryDeviceReady()) {
                    notVerifyModifyPhoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle data = new Bundle();
                            data.putBoolean("isMdeviceChangePhone", true);
                            data.putString("areaCode", areaCode);
                            data.putString("phoneNumber", phoneNumber);
                            activity.showPage(PhoneAccountActivity.UiId.CHANGE_PHONE.ordinal(),
                                data);
                        }
                    });
                }

                if (PassportHelper.isSecureDeviceReady()) {
                    notVerifyModifyPwdText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sets a flag on the LoginFlow singleton before navigating, so the
                            // password page can read it. The flag is not cleared here.
                            LoginFlow.getInstance().setNoVerifyModifyPwd(true);
                            Bundle data = new Bundle();
                            data.putString("areaCode", areaCode);
                            data.putString("phoneNumber", phoneNumber);
                            activity.showPage(PhoneAccountActivity.UiId.MODIFY_PWD_APPLY.ordinal(),
                                data);
                        }
                    });
                }
                if (PassportHelper.isSecureLoginReady()) {
                    manageOnlineDeviceText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindActivity();
                        }
                    });
                }

                bottomUnbindLayout.setVisibility(View.VISIBLE);
                // Unbinding needs a second confirmation; only the dialog's OK button calls
                // unbindPrimaryDevice.
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.createConfirmDialog((Activity) activity,
                            (CharSequence) getString(AccountRes.String.psdk_account_primarydevice_unbindtext),
                            getString(AccountRes.String.psdk_btn_cancel), null,
                            getString(AccountRes.String.psdk_btn_OK),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    unbindPrimaryDevice();
                                }
                            });
                    }
                });
                break;
            // Device bound to another account: the button logs out and starts the phone-login
            // page. The bottom tip is shown, but the remove button is hidden.
            case PAGE_ACTION_OTHERUSER:
                titleText.setText(AccountRes.String.psdk_account_primarydevice_device_is_other);
                phoneLabel.setText(AccountRes.String.psdk_account_primarydevice_please_login);
                subtitleText.setVisibility(View.GONE);
                submitButton.setText(AccountRes.String.psdk_account_primarydevice_chg_account);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportManager.logout();
                        activity.startPage(PhoneAccountActivity.UiId.LOGIN_PHONE.ordinal(), true,
                            null);
                    }
                });
                hiddenCanDoLayout.setVisibility(View.GONE);

                bottomUnbindLayout.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.GONE);
                bottomTipText
                    .setText(AccountRes.String.psdk_account_primarydevice_attention_unbind_mdevice);
                break;
            // Another device is primary: the phone label and subtitle are hidden. Setting this one
            // needs a confirmation dialog before verification.
            case PAGE_ACTION_OTHERDEVICE:
                titleText.setText(AccountRes.String.psdk_account_primarydevice_one_device_account);
                phoneLabel.setVisibility(View.GONE);
                subtitleText.setVisibility(View.GONE);
                submitButton
                    .setText(AccountRes.String.psdk_account_primarydevice_otherdeivceset);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.createConfirmDialog((Activity) activity,
                            (CharSequence) getString(AccountRes.String.psdk_account_primarydevice_otherdeivcetext),
                            getString(AccountRes.String.psdk_btn_cancel), null,
                            getString(AccountRes.String.psdk_account_primarydevice_otherdeivcetext_do),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openInspectSafePage();
                                }
                            });
                    }
                });
                adjustModifyRows();
                attentionText.setVisibility(View.VISIBLE);
                break;
            // Unbinding from this device: the submit button sends the undo request. The extra
            // setVisibility repeats the reset and has no effect.
            case PAGE_ACTION_UNBINDING_M:
                titleText.setText(AccountRes.String.psdk_account_primarydevice_unbinding_device);
                subtitleText.setText(formatPhoneNumber(areaCode, phoneNumber));
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText(AccountRes.String.psdk_account_primarydevice_cancel_op);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelUnbindDevice();
                    }
                });
                adjustModifyRows();
                attentionText.setVisibility(View.VISIBLE);
                break;
            // Same title as UNBINDING_M, but with no cancel button; only the bottom tip is shown.
            case PAGE_ACTION_UNBINDING_NOTM:
                titleText.setText(AccountRes.String.psdk_account_primarydevice_unbinding_device);
                subtitleText.setText(formatPhoneNumber(areaCode, phoneNumber));
                submitButton.setVisibility(View.GONE);
                hiddenCanDoLayout.setVisibility(View.GONE);
                bottomUnbindLayout.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.GONE);
                bottomTipText
                    .setText(AccountRes.String.psdk_account_primarydevice_attention_unbind_mdevice);
                break;
            // Setting this device is in progress; the user has no action besides the modify rows.
            case PAGE_ACTION_SETTING_THIS:
                titleText.setText(AccountRes.String.psdk_account_primarydevice_settingthis_mdevice);
                subtitleText.setText(formatPhoneNumber(areaCode, phoneNumber));
                submitButton.setVisibility(View.GONE);
                adjustModifyRows();
                attentionText.setVisibility(View.VISIBLE);
                break;
            // Same undo request as UNBINDING_M, but the tip sits in the bottom bar and the modify
            // rows are hidden.
            case PAGE_ACTION_SETTING_OTHER_M:
                titleText.setText(AccountRes.String.psdk_account_primarydevice_chg_bind_mdevice);
                subtitleText.setText(formatPhoneNumber(areaCode, phoneNumber));
                submitButton.setText(AccountRes.String.psdk_account_primarydevice_cancel_op);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelUnbindDevice();
                    }
                });
                hiddenCanDoLayout.setVisibility(View.GONE);
                bottomUnbindLayout.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.GONE);
                bottomTipText
                    .setText(AccountRes.String.psdk_account_primarydevice_attention_unbind_mdevice);
                break;
            case PAGE_ACTION_SETTING_OTHER_NOTM:
                titleText.setText(AccountRes.String.psdk_account_primarydevice_chg_bind_mdevice);
                subtitleText.setText(formatPhoneNumber(areaCode, phoneNumber));
                submitButton.setVisibility(View.GONE);
                hiddenCanDoLayout.setVisibility(View.GONE);
                bottomUnbindLayout.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.GONE);
                bottomTipText
                    .setText(AccountRes.String.psdk_account_primarydevice_attention_unbind_mdevice);
                break;
            // Sets no views itself. loadMdeviceInfo's callback replaces pageAction with THISIS or
            // 0 and redraws. Leaving it unchanged would trigger the request again on every redraw.
            case PAGE_ACTION_THISIS_J:
                loadMdeviceInfo();
                break;
            default:
                break;

        }

    }

    /**
     * Checks for root again because it is reached from buttons, not only from
     * openPrimaryDevicePage. It passes the phone data, the inspect flag and a fixed
     * "page_action_vcode" value to the inspect page.
     */
    private void openInspectSafePage() {
        if (PassportUtils.isRooted()) {
            ConfirmDialog.showErrorDialog(activity,
                getString(AccountRes.String.psdk_account_phonenumber_root), null, "");
            return;
        }

        Bundle data = new Bundle();
        data.putString("phoneNumber", phoneNumber);
        data.putString("areaCode", areaCode);
        data.putBoolean("KEY_INSPECT_FLAG", true);
        data.putInt("page_action_vcode", 6);
        activity.showPage(PhoneAccountActivity.UiId.INSPECT_SAFE_PAGE.ordinal(), data);
    }

    /**
     * Shows loading, then sends the unbind request. On success a titled dialog appears, and only
     * its dismissal switches the page to UNBINDING_M and redraws. On error a String payload is
     * shown as a dialog; anything else gives the network toast.
     */
    private void unbindPrimaryDevice() {
        activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        MdeviceRequests.requestUnbindMdevice(new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void obj) {
                // The callback may arrive after the fragment is detached. Without isAdded,
                // getString and the activity calls would run on a fragment with no host.
                if (isAdded()) {
                    activity.dismissLoading();
                    ConfirmDialog.showTitledDialog(activity,
                        getString(AccountRes.String.psdk_account_primarydevice_unbindoktitle),
                        getString(AccountRes.String.psdk_account_primarydevice_unbindoktext),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                pageAction = PAGE_ACTION_UNBINDING_M;
                                updateViewState();
                            }
                        });
                }
            }

            @Override
            public void onError(Object obj) {
                if (isAdded()) {
                    activity.dismissLoading();
                    String info = null;
                    if (obj != null && obj instanceof String) {
                        info = (String) obj;
                        ConfirmDialog.showErrorDialog(activity, info, null, "");
                    } else {
                        PassportManager.getPreferenceStore().showToast(activity,
                            AccountRes.String.psdk_tips_network_fail_and_try);
                    }
                }
            }
        });
    }

    /**
     * Sends the undo request for a pending unbind or a pending change to another device. On
     * success the page returns to THISIS. Errors are handled the same way as in
     * unbindPrimaryDevice.
     */
    private void cancelUnbindDevice() {
        activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        MdeviceRequests.requestUndoModifyMdevice(new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void obj) {
                if (isAdded()) {
                    activity.dismissLoading();
                    pageAction = PAGE_ACTION_THISIS;
                    updateViewState();
                }
            }

            @Override
            public void onError(Object obj) {
                if (isAdded()) {
                    activity.dismissLoading();
                    String info = null;
                    if (obj != null && obj instanceof String) {
                        info = (String) obj;
                        ConfirmDialog.showErrorDialog(activity, info, null, "");
                    } else {
                        PassportManager.getPreferenceStore().showToast(activity,
                            AccountRes.String.psdk_tips_network_fail_and_try);
                    }
                }
            }
        });
    }

    private String formatPhoneNumber(String area_code, String phoneNumber) {
        // Masking is done by DisplayFormatter; this wrapper only keeps the call sites short.
        return DisplayFormatter.maskPhoneNumber(area_code, phoneNumber);
    }

    /**
     * Reads the Bundle that openPrimaryDevicePage and other callers pass through showPage. A
     * missing "page_action_primary" key gives getInt's default 0, and missing strings give null.
     * If the extra data is absent or not a Bundle, all fields keep their values.
     */
    private void restoreFromArguments() {
        Object obj = activity.getExtraData();
        if (obj != null && obj instanceof Bundle) {
            Bundle data = (Bundle) obj;
            areaCode = data.getString("areaCode");
            phoneNumber = data.getString("phoneNumber");
            pageAction = data.getInt("page_action_primary");
        }
    }

    /**
     * Loads the online-device list for the account-protect page. A null result is handled as an
     * error. The info is stored in MdeviceSession before the isAdded check, so it is kept even
     * when the fragment is gone.
     */
    private void bindActivity() {
        activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        MdeviceRequests.requestOnlineDevices(new HttpCallback<OnlineDeviceInfo>() {
            @Override
            public void onSuccess(OnlineDeviceInfo info) {
                if (info == null) {
                    // Calls this callback's own onError, so a null result gives the same toast as
                    // a failed request.
                    onError(null);
                } else {
                    MdeviceSession.getInstance().setOnlineDeviceInfo(info);
                    if (isAdded()) {
                        activity.dismissLoading();
                        Bundle data = new Bundle();
                        data.putBoolean("isNeedRefreshData", true);
                        data.putString("areaCode", areaCode);
                        data.putString("phoneNumber", phoneNumber);
                        // isNeedRefreshData is set together with the phone data so the
                        // account-protect page gets what it needs.
                        activity.showPage(PhoneAccountActivity.UiId.ACCOUNT_PROTECT.ordinal(), data);
                    }
                }
            }

            @Override
            public void onError(Object obj) {
                if (isAdded()) {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity,
                        getString(AccountRes.String.psdk_tips_network_fail_and_try));
                }
            }
        });
    }

    /**
     * Baseline for adjustModifyRows: every row and icon is visible before the readiness checks
     * hide some.
     */
    private void showAllModifyRows() {
        hiddenCanDoLayout.setVisibility(View.VISIBLE);
        modPhoneText.setVisibility(View.VISIBLE);
        modPwdText.setVisibility(View.VISIBLE);
        manageDeviceText.setVisibility(View.VISIBLE);
        phoneImage.setVisibility(View.VISIBLE);
        pwdImage.setVisibility(View.VISIBLE);
        manageDeviceImage.setVisibility(View.VISIBLE);
    }

    /**
     * 处理手机换绑、密码修改及安全设备登录中不可做的内容
     */
    private void adjustModifyRows() {
        // Tracks whether the phone and password rows were hidden, so the first visible row loses
        // its left margin. Example: phone not ready and password ready gives the password icon and
        // text margin 0. Both hidden and device ready gives the device row margin 0.
        boolean modPhoneVisi = true;
        boolean modPwdVisi = true;

        // If none of the three features is ready, the whole group is hidden and the single rows
        // are left untouched.
        if (!PassportHelper.isSecureLoginReady() && !PassportHelper.isPrimaryDeviceReady()
            && !PassportHelper.isSecureDeviceReady()) {
            hiddenCanDoLayout.setVisibility(View.GONE);
            return;
        } else {
            // 手机
            if (!PassportHelper.isPrimaryDeviceReady()) {
                modPhoneText.setVisibility(View.GONE);
                phoneImage.setVisibility(View.GONE);
                modPhoneVisi = false;
            }
            // 密码
            if (!PassportHelper.isSecureDeviceReady()) {
                modPwdText.setVisibility(View.GONE);
                pwdImage.setVisibility(View.GONE);
                modPwdVisi = false;
            } else {
                if (!modPhoneVisi) {
                    // The cast needs the icon's parent to be a RelativeLayout; otherwise
                    // getLayoutParams returns another type and this throws.
                    RelativeLayout.LayoutParams img_rl = (RelativeLayout.LayoutParams) pwdImage
                        .getLayoutParams();
                    img_rl.leftMargin = 0;
                    pwdImage.setLayoutParams(img_rl);
                    RelativeLayout.LayoutParams tv_rl = (RelativeLayout.LayoutParams) modPwdText
                        .getLayoutParams();
                    tv_rl.leftMargin = 0;
                    modPwdText.setLayoutParams(tv_rl);
                }
            }

            // 在线设备
            if (!PassportHelper.isSecureLoginReady()) {
                manageDeviceText.setVisibility(View.GONE);
                manageDeviceImage.setVisibility(View.GONE);
            } else {
                if (!modPhoneVisi && !modPwdVisi) {
                    RelativeLayout.LayoutParams img_rl = (RelativeLayout.LayoutParams) manageDeviceImage
                        .getLayoutParams();
                    img_rl.leftMargin = 0;
                    manageDeviceImage.setLayoutParams(img_rl);
                    RelativeLayout.LayoutParams tv_rl = (RelativeLayout.LayoutParams) manageDeviceText
                        .getLayoutParams();
                    tv_rl.leftMargin = 0;
                    manageDeviceText.setLayoutParams(tv_rl);
                }

            }

        }

    }

    /**
     * 处理手机换绑、密码修改及安全设备登录中可做的内容
     */
    private void adjustCanDoRows() {
        // Same three readiness checks as adjustModifyRows, but for the THISIS action list. The
        // divider under each hidden entry is hidden with it, and margins are not touched.
        if (!PassportHelper.isSecureLoginReady() && !PassportHelper.isPrimaryDeviceReady()
            && !PassportHelper.isSecureDeviceReady()) {
            canDoLayout.setVisibility(View.GONE);
        } else {
            canDoLayout.setVisibility(View.VISIBLE);

            if (!PassportHelper.isPrimaryDeviceReady()) {
                notVerifyModifyPhoneText.setVisibility(View.GONE);
                dividerBelowPhone.setVisibility(View.GONE);
            }

            if (!PassportHelper.isSecureDeviceReady()) {
                notVerifyModifyPwdText.setVisibility(View.GONE);
                dividerBelowPwd.setVisibility(View.GONE);
            }

            if (!PassportHelper.isSecureLoginReady()) {
                manageOnlineDeviceText.setVisibility(View.GONE);
                dividerBelowDevice.setVisibility(View.GONE);
            }

        }
    }

    // Requests the current primary device info and shows it as this device's page
    private void loadMdeviceInfo() {
        // The loading text comes from the activity here, unlike the fragment getString used in the
        // other requests.
        activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        MdeviceRequests.requestMdeviceInfo(new HttpCallback<MdeviceInfo>() {
            @Override
            public void onSuccess(MdeviceInfo info) {
                // A null result goes through onError, so it ends with the toast and pageAction 0.
                if (info == null) {
                    onError(null);
                } else {
                    // Stored in the shared MdeviceSession before the isAdded check, so later pages
                    // can read it even if this one is gone.
                    MdeviceSession.getInstance().setMdeviceInfo(info);
                    if (isAdded()) {
                        activity.dismissLoading();
                        areaCode = info.areaCode;
                        // As in openPrimaryDevicePage, the phone number is taken from the session,
                        // not from the response.
                        phoneNumber = PassportSession.getUserPhone();
                        // Switching to THISIS before redrawing keeps updateViewState from reaching
                        // the THISIS_J branch and sending another request.
                        pageAction = PAGE_ACTION_THISIS;
                        updateViewState();
                    }
                }
            }

            @Override
            public void onError(Object obj) {
                if (isAdded()) {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity,
                        AccountRes.String.psdk_tips_network_fail_and_try);
                    // Reset to 0 so the redraw shows only the help button and does not start
                    // loadMdeviceInfo again.
                    pageAction = 0;
                    updateViewState();
                }
            }
        });
    }

}
