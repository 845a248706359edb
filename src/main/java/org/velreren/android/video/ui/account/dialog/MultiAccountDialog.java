/*
 * Shows a centered modal listing the accounts in a MultiAccountResult so the user can pick one to
 * sign in with. setData must supply the presenter, result and host activity before the dialog
 * starts. onCreateView inflates and styles the window, and onStart then binds the views and builds
 * one tappable row per account. A row tap shows the activity's loading indicator and logs in with
 * that account's token through the presenter. Cancel, back and "no longer remind" close the dialog
 * through dismissDialog, which also calls the optional dismiss listener.
 */
package org.velreren.android.video.ui.account.dialog;

import org.velreren.basecore.uiutils.UiDensityUtils;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iqiyi.passportsdk.multiaccount.MultiAccountContract;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.utils.Pingback2;
import org.velreren.basecore.uiutils.UiDensityUtils;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.view.PLinearLayout;
import org.velreren.android.video.ui.account.view.PRelativeLayout;
import org.velreren.android.video.ui.account.view.PTextView;
import org.velreren.android.video.ui.account.view.PView;

public class MultiAccountDialog extends DialogFragment implements View.OnClickListener {

    private PTextView noLongerRemindText;
    private PTextView cancelText;
    private PTextView tipText;
    private PLinearLayout accountListLayout;
    private View rootView;
    /**
     * Guards addAccountViews so rows are built once per instance; onStart runs again each time the
     * dialog returns to the foreground and would otherwise append a second copy of every row.
     */
    private boolean listShown = false;
    private MultiAccountResult multiAccountResult;
    private AccountBaseActivity accountActivity;
    private MultiAccountContract.Presenter presenter;
    /**
     * Optional; dismissDialog calls it with a null view after the dialog closes, so a listener
     * must not rely on its argument.
     */
    private View.OnClickListener dismissListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(AccountRes.Layout.psdk_multi_account, container);
        // The window is styled only when present: no title bar, a fully transparent background so
        // only the layout's own drawing shows, and a 30% dim over the screen behind.
        if (getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.getAttributes().dimAmount = 0.3f;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Outside touches are ignored, so the dialog closes only through the buttons, the back key
        // or a login started from a row.
        getDialog().setCanceledOnTouchOutside(false);
        // Back is consumed and routed through dismissDialog rather than the default cancel, so the
        // dismiss listener also runs; other keys fall through unconsumed.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog();
                    consumed = true;
                }
                return consumed;
            }
        });
        getDialog().getWindow().getAttributes().gravity = Gravity.CENTER;
        return rootView;
    }

    @Override
    public void onStart() {
        // Views are bound and rows added in onStart, after onCreateView has inflated rootView;
        // setData must have been called before this. A dialog the system recreated has no data:
        // it closes, and the account signed in stays so.
        if (multiAccountResult == null) {
            dismissAllowingStateLoss();
            super.onStart();
            return;
        }
        Pingback2.sendPage(getPageTag());
        bindViews();
        addAccountViews();
        super.onStart();
    }

    /**
     * Needs rootView from onCreateView; only the two text buttons get this listener here, while
     * account rows get it in addAccountViews.
     */
    private void bindViews() {
        cancelText = (PTextView) rootView.findViewById(AccountRes.Id.tv_cancel);
        noLongerRemindText = (PTextView) rootView.findViewById(AccountRes.Id.tv_no_longer_remind);
        tipText = (PTextView) rootView.findViewById(AccountRes.Id.tv_multi_account_tip);
        accountListLayout = (PLinearLayout) rootView.findViewById(AccountRes.Id.pl_multi_account);
        cancelText.setOnClickListener(this);
        noLongerRemindText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Account rows are the only PRelativeLayout views this listener is set on, so that type
        // marks a row tap, and its tag holds the account set in addAccountViews.
        if (v != null && v instanceof PRelativeLayout) {
            // The loading indicator shown here is hidden again in onDismiss.
            accountActivity.showLoading(accountActivity.getString(AccountRes.String.psdk_loading_wait));
            MultiAccountResult.Account account = (MultiAccountResult.Account) v.getTag();
            // The chosen account is stored in the login flow before the token login starts.
            com.iqiyi.passportsdk.login.LoginFlow.getInstance().setSelectedAccount(account);
            presenter.loginWithToken(account.token);
        } else if (v != null) {
            int id = v.getId();
            // Both buttons close the dialog first; "no longer remind" also logs out through the
            // presenter, while cancel only sends its click event.
            if (id == AccountRes.Id.tv_cancel || id == AccountRes.Id.tv_no_longer_remind) {
                dismissDialog();
                if (id == AccountRes.Id.tv_no_longer_remind) {
                    presenter.logout();
                    Pingback2.sendClick("Multi_account_noremind", getPageTag());
                } else {
                    Pingback2.sendClick("Multi_account_cancel", getPageTag());
                }
            }
        }
    }

    /**
     * Every user-driven close goes through here so the dismiss listener, if set, is told after
     * dismiss().
     */
    private void dismissDialog() {
        dismiss();
        if (dismissListener != null) {
            dismissListener.onClick(null);
        }
    }

    /**
     * Must run before the dialog starts; onStart dismisses at once when the result is missing.
     */
    public void setData(MultiAccountContract.Presenter presenter, MultiAccountResult result, AccountBaseActivity context) {
        this.presenter = presenter;
        this.multiAccountResult = result;
        this.accountActivity = context;
    }

    /**
     * Sets the tip from the result's message, then for each account appends a 1-pixel divider
     * followed by a row, so two accounts give four children in order: divider, row, divider, row.
     * A null or empty account list leaves only the tip.
     */
    private void addAccountViews() {
        if (!listShown) {
            listShown = true;
            tipText.setText(multiAccountResult.message);
            if (multiAccountResult.accounts == null || multiAccountResult.accounts.isEmpty()) {
                return;
            }
            for (MultiAccountResult.Account account : multiAccountResult.accounts) {
                PView line = new PView(getActivity());
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                line.setLayoutParams(llp);
                line.setBackgroundResource(AccountRes.Color2.psdk_divide_line_color);

                // Each row is 45 dp tall with 36 dp side margins and carries its account as the
                // tag that onClick reads.
                PRelativeLayout item = new PRelativeLayout(getActivity());
                llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiDensityUtils.dpToPx(45f));
                llp.leftMargin = UiDensityUtils.dpToPx(36f);
                llp.rightMargin = UiDensityUtils.dpToPx(36f);
                item.setLayoutParams(llp);
                item.setOnClickListener(this);
                item.setTag(account);
                // The name is centered in its row on one line, cut with an ellipsis at the end,
                // with the account mark drawable to its right.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                PTextView accountName = new PTextView(getActivity());
                accountName.setLayoutParams(lp);
                accountName.setText(account.name);
                accountName.setTextSize(18f);
                accountName.setTextColor(Color.parseColor("#0bbe06"));
                accountName.setSingleLine();
                accountName.setEllipsize(TextUtils.TruncateAt.END);
                accountName.setCompoundDrawablesWithIntrinsicBounds(0, 0, AccountRes.Drawable.psdk_multi_account_mark, 0);
                accountName.setCompoundDrawablePadding(2);
                item.addView(accountName);

                accountListLayout.addView(line);
                accountListLayout.addView(item);
            }
        }
    }

    public void setDismissListener(View.OnClickListener l) {
        this.dismissListener = l;
    }

    /**
     * Runs on every close, including the early one in onStart, so the loading indicator from a row
     * tap does not outlive the dialog whenever a host activity was set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (accountActivity != null) {
            accountActivity.dismissLoading();
        }
    }

    /**
     * Page name sent with the page view and with both button click events.
     */
    private String getPageTag() {
        return "Multi_account_page";
    }
}
