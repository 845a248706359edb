/*
 * Runs the page where a user asks for a password-reset email, either for the address already on
 * the signed-in account or for one they type in. onViewCreated loads the session email, wires the
 * views, then sets inspectFlag from saved state or from the activity's extra data. That flag
 * decides whether the send button opens the inspect page or calls the reset-email API. Both paths
 * read the address through getInputEmail, where typed text wins over the session email. A
 * successful send stores the address in MdeviceSession and starts the sent page, which reads it
 * back from there.
 */
package org.velreren.android.video.ui.account.modifypwd;

import com.iqiyi.passportsdk.utils.PassportUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.view.EmailAutoComplete;

public class ModifyPwdEmailUI extends AccountBaseUIPage {

    public static final String PAGE_TAG = "ModifyPwdEmailUI";
    private View emailAddressLayout;
    private TextView bindEmailText;
    private EmailAutoComplete emailInput;
    private TextView sendEmailButton;
    private ImageView deleteButton;

    /**
     * When true, the send button goes to the inspect page instead of sending the email; the value
     * survives recreation through onSaveInstanceState under KEY_INSPECT_FLAG.
     */
    private boolean inspectFlag;
    /**
     * Set only when logged in and otherwise left null, so initViews keeps the text input and
     * getInputEmail returns null for an empty input.
     */
    private String userEmail;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_modifypwd_email;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // loadUserEmail must run before initViews, because initViews reads userEmail to choose
        // between the text input and the masked bound address.
        loadUserEmail();
        initViews();
        // A fresh creation takes the flag from the activity's extra data; a recreation takes the
        // value written by onSaveInstanceState.
        if (null == savedInstanceState) {

            restoreInspectFlag();
        } else {
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
        }
        // Show soft input keyboard
        PassportHelper.showSoftInput(emailInput, activity);
        afterViewCreated();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
    }

    private void loadUserEmail() {
        if (PassportManager.isLogin()) {
            userEmail = PassportSession.getUserEmail();
        }
    }

    private void restoreInspectFlag() {
        Object object = activity.getExtraData();
        // The instanceof check is also false for null, so inspectFlag stays false when the extras
        // are missing or are not a Bundle.
        if (object instanceof Bundle) {
            inspectFlag = ((Bundle) object).getBoolean("KEY_INSPECT_FLAG");
        }
    }

    public void initViews() {
        emailAddressLayout = rootView.findViewById(AccountRes.Id.rl_modifypwd_emailaddress);
        bindEmailText = (TextView) rootView.findViewById(AccountRes.Id.tv_modifypwd_bindemail);
        emailInput = (EmailAutoComplete) rootView.findViewById(AccountRes.Id.phoneMyAccountEmail);
        sendEmailButton = (TextView) rootView.findViewById(AccountRes.Id.tv_sendemail);

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (null != s && s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
                // The send button follows the input on every edit, so clearing the text disables
                // it even when it was enabled for a bound email.
                if (null != s) {
                    // The send button is enabled only for a non-empty address that PassportUtils
                    // accepts.
                    boolean isMailValid = s.toString().length() != 0 && PassportUtils.isEmail(s.toString());
                    sendEmailButton.setEnabled(isMailValid);
                }

            }
        });
        sendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either branch sends on the address from getInputEmail.
                if (inspectFlag) {
                    PassportHelper.hideSoftInput(activity);
                    openInspectPage();
                } else {
                    requestResetEmail();
                }
            }
        });
        // With a bound email, the input row is hidden and the masked address is shown instead;
        // send is enabled without typed text because getInputEmail then falls back to userEmail.
        if (!TextUtils.isEmpty(userEmail)) {
            emailAddressLayout.setVisibility(View.GONE);
            bindEmailText.setVisibility(View.VISIBLE);
            String prestr = userEmail.split("@")[0];
            int length = prestr.length();
            char one = prestr.charAt(0);
            char end = prestr.charAt(length - 1);
            StringBuilder sb = new StringBuilder();
            sb.append(one);
            for (int i = 0; i < length - 2; i++) {
                sb.append("*");
            }
            sb.append(end);
            String content = String.format(getString(AccountRes.String.psdk_modify_pwd_email_bind),
                    userEmail.replace(prestr, sb.toString()));
            bindEmailText.setText(Html.fromHtml(content));
            sendEmailButton.setEnabled(true);
            rootView.findViewById(AccountRes.Id.phoneMyAccountDividerImage).setVisibility(View.GONE);
        }

        deleteButton = (ImageView) rootView.findViewById(AccountRes.Id.img_delete_t);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the input fires afterTextChanged, which hides this button again and
                // disables send.
                emailInput.setText("");
            }
        });
    }

    private void openInspectPage() {
        Bundle bundle = new Bundle();
        bundle.putString("email", getInputEmail());
        // The address and action code 8 travel to the inspect page in this bundle.
        bundle.putInt("page_action_vcode", 8);
        activity.showPage(PhoneAccountActivity.UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    private void requestResetEmail() {
        Pingback2.sendClick("get_mil", getRpage());
        PassportHelper.hideSoftInput(activity);
        activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        // Each callback checks isAdded first, so a page already detached from its activity does
        // not touch the activity, dialogs or session state.
        PassportApi.sendResetPasswordEmail(getInputEmail(), new HttpCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (isAdded()) {
                    // Send mail success
                    activity.dismissLoading();
                    // The sent address is kept here because ModifyPwdSentUI displays it and
                    // resends to it.
                    MdeviceSession.getInstance().setSuccessEmail(getInputEmail());
                    activity.startPage(PhoneAccountActivity.UiId.MODIFY_PWD_SENT.ordinal(), true, null);

                }
            }

            @Override
            public void onError(Object response) {
                if (isAdded()) {
                    activity.dismissLoading();
                    // A String response is shown as the error message; anything else, including
                    // null, is treated as a network failure with a timeout pingback and a toast.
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

    /**
     * Typed text takes priority; an empty input falls back to the session email, which is null
     * when logged out.
     */
    private String getInputEmail() {
        String etemail = emailInput.getText().toString();
        if (TextUtils.isEmpty(etemail)) {
            return userEmail;
        }
        return etemail;
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    protected String getRpage() {
        return "al_findpwd_mil";
    }

}
