/*
 * Base for the bottom-sheet dialog fragments of the lite login activity. It keeps a reference to
 * the host LiteAccountActivity and builds the bottom-anchored dialog. It also drives the soft
 * keyboard through the stored dialog window. While the view exists, a keyboard listener works out
 * whether the dialog plus keyboard rises above the area left for a 16:9 player. It broadcasts each
 * change of that state. Subclasses provide the login-start, finish and close-request hooks and a
 * page type used to derive the SMS type.
 */
package org.velreren.android.video.ui.account.lite;

import org.velreren.basecore.uiutils.UiDensityUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.BindPhoneCallback;
import com.iqiyi.passportsdk.login.LoginFlow;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.helper.PageAction;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.basecore.utils.KeyboardUtils;

public abstract class LiteBaseFragment extends DialogFragment {
    /**
     * Stays null when the fragment is attached to any other activity; only finishActivity and
     * cancelAndFinish check for that.
     */
    protected LiteAccountActivity accountActivity;
    protected InputMethodManager inputMethodManager;
    /**
     * Set by createBottomDialog. The keyboard helpers only change the window's soft input mode
     * once it is set.
     */
    protected Dialog dialog;
    protected ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    protected boolean isKeyboardShowing;
    /**
     * Screen height minus the height of a full-width 16:9 area, worked out in onCreateView.
     */
    private int coverThreshold;
    /**
     * Last cover state broadcast; it starts false.
     */
    private boolean isCoverState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (context instanceof LiteAccountActivity) {
            accountActivity = (LiteAccountActivity) context;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adding a fragment that is already added would fail, so a repeated show is ignored.
        if (isAdded()) {
            return;
        } else {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // Allowing state loss lets the dialog open even after the host has saved its state.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    protected void showKeyboard(View view) {
        /*
         * EditText.requestFocus() method only works when the hosting window is in focus,
         * or you can also call getDialog()#setFocusable(true), if it is supplied by a fragment.
         * Alternatively you can also execute the keyboard show in a runnable in dialog looper
         * handler by:
         *
         * @see getDialog().getWindow().getDecorView().getHandler().postDelayed();
         */
        if (dialog != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        //确保输入焦点位于当前dialog的componet的焦点，所以需要调用editText的requestFocus方法
        view.requestFocus();
        // SHOW_FORCED asks the input method to show even when it would otherwise decline.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    protected void hideKeyboard(View view) {
        if (dialog != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // Hiding uses the view's window token, so the view must be attached to a window.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected abstract void onLoginStart();

    protected abstract void onFinish();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //计算是否需要遮怪视频播放器的阈值
        int wid = getResources().getDisplayMetrics().widthPixels;
        int hei = getResources().getDisplayMetrics().heightPixels;
        // Example: a 1080x1920 screen gives 1080*9/16 = 607 (integer division), so the threshold
        // is 1920 - 607 = 1313 pixels.
        coverThreshold = hei - wid * 9 / 16;
        keyboardListener = KeyboardUtils.attach(accountActivity, new KeyboardUtils.OnKeyboardListener() {
            @Override
            public void onKeyboardShowing(boolean isShow) {
                isKeyboardShowing = isShow;
                if (isShow) {
                    int keyboardHeight = KeyboardUtils.getKeyboardHeight(accountActivity);
                    // Example: with a dialog height of 550 px and a keyboard of 800 px, 1350 >
                    // 1313, so the dialog covers the player.
                    updateCoverState(getLiteDialogHeight() + keyboardHeight > coverThreshold);
                }else {
                    // A hidden keyboard always means no cover.
                    updateCoverState(isShow);
                }
            }

            @Override
            public void onKeyboardHeightChanged(int height) {
                updateCoverState(getLiteDialogHeight() + height > coverThreshold);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 小窗口的弹出高度，用于计算弹窗是否遮挡播放器
     */
    private int getLiteDialogHeight() {
        return UiDensityUtils.dpToPx(183.5f);
    }

    /**
     * Broadcasts only when the state changes, so repeated height callbacks with the same result
     * send nothing.
     */
    private void updateCoverState(boolean newCoverState) {
        if (isCoverState != newCoverState) {
            isCoverState = newCoverState;
            // 发布一个广播
            Intent intent = new Intent("IPassportAction.BroadCast.LITE_COVER_PLAYER");
            intent.putExtra("isCoverPlayer", isCoverState);
            LocalBroadcastManager.getInstance(accountActivity).sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the listener that onCreateView attached to the host activity.
        KeyboardUtils.detach(accountActivity, keyboardListener);
        super.onDestroyView();
    }

    protected abstract void onCloseRequested();

    public void finishActivity() {
        if (accountActivity != null && !accountActivity.isFinishing()) {
            accountActivity.finish();
        }
    }

    public void cancelAndFinish() {
        // Tells a waiting bind-phone caller that nothing was bound by passing a null result, then
        // closes the host.
        BindPhoneCallback listener = LoginFlow.getInstance().getBindPhoneCallback();
        if (listener != null) {
            listener.onResult(null);
        }
        if (accountActivity != null && !accountActivity.isFinishing()) {
            accountActivity.finish();
        }
    }

    /**
     * The SMS request type of this page's action.
     */
    protected int getSmsType() {
        // Example: LiteMobileLoginUI returns page type 4, and this passes 4 to
        // PageAction.mapPageActionToType.
        return PageAction.mapPageActionToType(getPageType());
    }

    protected Dialog createBottomDialog(View contentView) {
        //给Dialog设置style
        dialog = new Dialog(accountActivity, AccountRes.Style.psdk_passport_bottom_dialog);
        //给Dialog设置内容
        dialog.setContentView(contentView);
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            //获取dialog窗口的LayoutParams
            WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.BOTTOM;
            localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Colour 0 is fully transparent, so only the content view's own background shows, over
            // a 0.2 dim.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.getAttributes().dimAmount = 0.2f;
        }
        // 点击窗口外不关闭
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean b = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The back key goes to the subclass's onCloseRequested. Returning true
                    // consumes it, so the dialog's default cancel does not run.
                    onCloseRequested();
                    b = true;
                }
                return b;
            }
        });
        return dialog;
    }

    public void showFingerprintLogin(AccountBaseActivity activity, boolean isDirectlyShowDialog) {
        FingerLoginHelper.showFingerLoginDialog(activity, isDirectlyShowDialog);
    }

    protected void bindChangeAccountView(View contentView, String rpage) {
        TextView changeAccout = (TextView) contentView.findViewById(AccountRes.Id.tv_change_accout);
        // The change-account view is shown and its clicks go to switchAccount.
        changeAccout.setVisibility(View.VISIBLE);
        changeAccout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });
    }

    protected void switchAccount() {
        // Goes to the mobile quick-login dialog only when the phone prefetch succeeded; otherwise
        // it opens the SMS login dialog. The current dialog is dismissed either way.
        if (LoginFlow.getInstance().isMobilePrefetchSuccess()) {
            LiteMobileLoginUI.show(accountActivity);
            dismiss();
        } else {
            LiteSmsLoginUI.show(accountActivity);
            dismiss();
        }
    }

    /**
     * Subclasses override this; getSmsType maps the value through PageAction.
     */
    protected int getPageType() {
        // 0 is the default for pages that do not override it.
        return 0;
    }
}
