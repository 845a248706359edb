/*
 * Static helpers that build and show the account module's modal dialogs: confirmations, error
 * messages, multi-button choices and agreement pop-ups, each over a calling Activity. Simple
 * message dialogs go through CustomDialog.Builder, while the three- and four-button dialogs
 * inflate their own layout into a plain Dialog themed with psdk_Theme_dialog. Most methods replace
 * an empty message with the sign-in-failed string, turn off closing by an outside touch, and
 * dismiss the dialog before calling the caller's optional listener, and most report the pop-up
 * through Pingback2. The agreement path runs showRegisterDialog → showRegisterProtocolDialog →
 * showRegisterAgreementDialog → showProtocolDialog, and showLogoutProtocolDialog also ends in
 * showProtocolDialog.
 */
package org.velreren.android.video.ui.account.dialog;

import com.iqiyi.passportsdk.utils.StringUtils;
import com.iqiyi.passportsdk.login.LoginFlow;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.thirdparty.EzWebView;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.velreren.video.wxapi.WXEntryActivity;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.login.router.LoginRouter;
import org.velreren.basecore.widget.CustomDialog;

public class ConfirmDialog { 
    /**
     * Log tag passed to LogBuffer.log when the register dialog is shown.
     */
    private final static String TAG = "ConfirmDialog---->";
    /**
     * Page name reported through Pingback2.sendPage after most dialogs here are shown, so several
     * kinds of pop-up share one page name.
     */
    private final static String PSPRT_POP = "psprt_pop";

    /*
     * 提示改用扫码登录的确认Dialog
     */
    public static void showQrLoginConfirmDialog(final Activity activity, CharSequence text, final String rpage) {
        // A null or finishing activity cannot host a dialog, so the method returns before sending
        // any pingback and shows nothing.
        if (activity == null || activity.isFinishing()) return;
        
        // This page-with-seat report is sent before the dialog is built, and a second page report
        // follows once it is showing, so each call sends two reports.
        Pingback2.sendPageWithSeat("psprt_P00908", rpage);
        
        // text must be non-null, because createConfirmDialog calls text.toString() before it
        // checks for emptiness.
        createConfirmDialog(activity, text, activity.getString(R.string.psdk_btn_cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The cancel path only reports the click, and when the host is
                            // WXEntryActivity it also closes that activity so the user is not left
                            // on it with nothing to do.
                            Pingback2.sendPageWithSeat("accguard_unprodevlogin_cancel", rpage);
                            if (activity instanceof WXEntryActivity) {
                                activity.finish();
                            }
                        }
                    }, activity.getString(R.string.psdk_btn_OK), new View.OnClickListener() {

                        @SuppressLint("InflateParams")
                        @Override
                        public void onClick(View v) {
                            Pingback2.sendPageWithSeat("accguard_unprodevlogin_ok", rpage);
                            // The QR login source is set in LoginFlow before any page change, so
                            // the QR page opened below can read it.
                            LoginFlow.getInstance().setQrLoginSource("accguard_unprodevlogin_QR");
                            // The route depends on the host type: PhoneAccountActivity switches to
                            // its QR page in place, LiteAccountActivity and WXEntryActivity start
                            // the phone account screen with 11 and then finish, and
                            // InterflowActivity opens page 11 itself. For any other host the OK
                            // button only closes the dialog.
                            if (activity instanceof PhoneAccountActivity) {
                                PhoneAccountActivity accountActivity = (PhoneAccountActivity) activity;
                                // goToPage takes the ordinal of the UiId enum, so reordering the
                                // constants of that enum changes which page opens here.
                                accountActivity.goToPage(PhoneAccountActivity.UiId.LOGIN_QR_CODE.ordinal());
                            } else if (activity instanceof LiteAccountActivity || activity instanceof WXEntryActivity){
                                PassportHelper.startPhoneAccount(activity, 11, false, -1);
                                activity.finish();
                            } else if (activity instanceof InterflowActivity) {
                                ((InterflowActivity) activity).openPage(11, null);
                            }
                        }
                    });
        
        // Sent after createConfirmDialog has already sent PSPRT_POP, so a full call reports three
        // pages in total.
        Pingback2.sendPage("accguard_unprodevlogin"); // 客户端上报
    }
    
    /**
     * 创建确定取消Dialog
     */
    public static Dialog createConfirmDialog(final Activity mActivity, CharSequence text, String left, final View.OnClickListener listener_left, String right, final View.OnClickListener listener_right) {
        // text must not be null, since toString() is called on it before the emptiness check; an
        // empty message falls back to the sign-in-failed string.
        if (StringUtils.isEmpty(text.toString())) {
            text = mActivity.getString(R.string.psdk_member_sign_in_failed);
        }
        // The builder's show() both displays the dialog and returns it, so every later setting on
        // dialog applies to a dialog that is already visible.
        CustomDialog dialog = new CustomDialog.Builder(mActivity)
            .setMessage(text.toString())
            .setCancelButton(left, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the listener runs, so a listener that opens a
                    // page or finishes the activity does so with this dialog already closed.
                    dialog.dismiss();
                    if (null != listener_left) {
                        // Listeners get null in place of a View, so a listener passed here must
                        // not read its argument.
                        listener_left.onClick(null);
                    }
                }
            }).setConfirmButton(right, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (null != listener_right) {
                        listener_right.onClick(null);
                    }
                }
            }).setBold(true).show();
        // Only outside touches are blocked; the back key can still cancel this dialog, and a
        // cancel through the back key calls neither listener.
        dialog.setCanceledOnTouchOutside(false);
        Pingback2.sendPage(PSPRT_POP);
        // The returned dialog lets callers dismiss it from code or add more listeners.
        return dialog;
    }

    /**
     * A one-button version of createConfirmDialog: it builds with the same builder, applies the
     * same empty-text fallback, and sends the same pingback, but returns nothing.
     */
    public static void showConfirmDialog(final Activity mActivity, String text, String button, final View.OnClickListener listener) {
        if (StringUtils.isEmpty(text)) {
            text = mActivity.getString(R.string.psdk_member_sign_in_failed);
        }
        CustomDialog dialog = new CustomDialog.Builder(mActivity)
            .setMessage(text)
            .setConfirmButton(button, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (null != listener) {
                        // The listener again receives null instead of the clicked View.
                        listener.onClick(null);
                    }
                }
            }).show();
        dialog.setCanceledOnTouchOutside(false);
        Pingback2.sendPage(PSPRT_POP);
    }

    /**
        * 错误处理，显示错误信息
        * 
        * @param mActivity
        * @param text
        * @param code
        * @param rpage
        */
    public static void showErrorDialog(Activity mActivity, String text, final String code, final String rpage) {
        // Passing null for the dismiss listener means nothing runs when this error dialog closes.
        showCodeErrorDialog(mActivity, text, code, rpage, null);
    }

    /**
        * 错误处理，显示错误信息
        * 
        * @param mActivity
        * @param text
        * @param code
        * @param rpage
        * @param dismissListener
        */
    public static void showCodeErrorDialog(Activity mActivity, String text, final String code, final String rpage, DialogInterface.OnDismissListener dismissListener) {
        // With both text and code empty or null the user sees only the fallback string.
        if (StringUtils.isEmpty(text)) {
            text = mActivity.getString(R.string.psdk_member_sign_in_failed);
        }
        // The code is appended in brackets, so text "Wrong password" with code "P00117" shows
        // "Wrong password(P00117)"; a null code leaves the message as it is.
        if (code != null) {
            text += "(" + code + ")";
        }

        CustomDialog dialog = new CustomDialog.Builder(mActivity)
                .setMessage(text)
                .setConfirmButtonRes(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null code the OK click sends no report at all.
                if (code != null) {
                    // Code P00117 is reported as a fixed page and seat, and every other code is
                    // reported as a click on rpage with the code as its block and "1/1" as its
                    // position.
                    if (code.equals("P00117")) { // 用户点击【确定】
                        Pingback2.sendPageWithSeat("psprt_ok", "al_ronpwd");                    
                    } else { // 其他错误码
                        Pingback2.sendClick(rpage, code, "1/1");
                    }
                }
                // Here the report is sent before dismiss, the reverse of the order used by the
                // other click handlers in this class.
                dialog.dismiss();
                }
            }).show();
        dialog.setCanceledOnTouchOutside(false);
        // The dismiss listener is set after show(); clicks are handled later on the same UI
        // thread, so it is in place before the user can close the dialog. Because it is tied to
        // dismissal, it also runs when the dialog closes through the back key.
        dialog.setOnDismissListener(dismissListener);
        
        Pingback2.sendPage(PSPRT_POP);
    }

    /**
     * 创建确定取消Dialog
     * 三个按钮
     */
    public static void showThreeButtonDialog(final Activity mActivity, String text, String btn1, final View.OnClickListener listener_btn1, String btn2,
            final View.OnClickListener listener_btn2, String btn3, final View.OnClickListener listener_btn3) {
        // A plain Dialog is used here instead of CustomDialog because the three-button layout is
        // inflated from psdk_confirm_dialog_pwd.
        final Dialog dialog = new Dialog(mActivity, R.style.psdk_Theme_dialog);
        // Inflating with a null parent is what the InflateParams lint warning elsewhere in this
        // class is about; the root view is then passed whole to setContentView.
        View root = LayoutInflater.from(mActivity).inflate(R.layout.psdk_confirm_dialog_pwd, null);

        TextView tv_text = (TextView) root.findViewById(R.id.tv_text);
        TextView tv_btn1 = (TextView) root.findViewById(R.id.tv_btn1);
        TextView tv_btn2 = (TextView) root.findViewById(R.id.tv_btn2);
        TextView tv_btn3 = (TextView) root.findViewById(R.id.tv_btn3);

        // The fallback is applied after the views are looked up but before any text is set, so the
        // message view never shows an empty string.
        if (StringUtils.isEmpty(text)) {
            text = mActivity.getString(R.string.psdk_member_sign_in_failed);
        }
        tv_text.setText(text);
        tv_btn1.setText(btn1);
        tv_btn2.setText(btn2);
        tv_btn3.setText(btn3);

        tv_btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (null != listener_btn1) {
                    // Unlike the CustomDialog variants, the listeners in this method receive the
                    // TextView that was tapped, not null.
                    listener_btn1.onClick(v);
                }
            }
        });

        tv_btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (null != listener_btn2) {
                    listener_btn2.onClick(v);
                }
            }
        });

        tv_btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != listener_btn3) {
                    listener_btn3.onClick(v);
                }
            }
        });

        dialog.setTitle(null);
        // setCancelable is left on, so the back key can still close this dialog without calling
        // any of the three listeners.
        dialog.setCanceledOnTouchOutside(false);

        // The content view is set before show() so the dialog first appears with the inflated
        // layout and its click handlers.
        dialog.setContentView(root);
        dialog.show();
        Pingback2.sendPage(PSPRT_POP);
    }

    /**
     * 带标题、两个按钮且不可取消的Dialog框
     * 
     * @param mActivity
     * @param title
     * @param text
     * @param btn1
     * @param listener_btn1
     * @param btn2
     * @param listener_btn2
     */
    public static void showInsecureDialog(final Activity mActivity, String title, String text, String btn1, final View.OnClickListener listener_btn1, String btn2,
            final View.OnClickListener listener_btn2) {
        // Built like showThreeButtonDialog but from the psdk_confirm_dialog_insecure layout, which
        // also has a title view.
        final Dialog dialog = new Dialog(mActivity, R.style.psdk_Theme_dialog);
        View root = LayoutInflater.from(mActivity).inflate(R.layout.psdk_confirm_dialog_insecure, null);

        TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
        TextView tv_text = (TextView) root.findViewById(R.id.tv_text);
        TextView tv_btn1 = (TextView) root.findViewById(R.id.tv_btn1);
        TextView tv_btn2 = (TextView) root.findViewById(R.id.tv_btn2);
        if (StringUtils.isEmpty(text)) {
            text = mActivity.getString(R.string.psdk_member_sign_in_failed);
        }
        // The title is set as given, with no fallback, so a null or empty title leaves the title
        // view empty.
        tv_title.setText(title);
        tv_text.setText(text);
        tv_btn1.setText(btn1);
        tv_btn2.setText(btn2);

        tv_btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (null != listener_btn1) {
                    listener_btn1.onClick(v);
                }
            }
        });

        tv_btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (null != listener_btn2) {
                    listener_btn2.onClick(v);
                }
            }
        });

        dialog.setTitle(null);
        // Turning off cancel, together with the outside-touch setting below, means one of the two
        // buttons must be tapped to close this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(root);
        dialog.show();
        Pingback2.sendPage(PSPRT_POP);
    }

    /**
     * 选择dialog 两个选项按钮，最后为取消按钮
     * 
     * @param mActivity
     * @param text
     * @param btn1
     * @param listener_btn1
     * @param btn2
     * @param listener_btn2
     */
    public static void showChoiceDialog(final Activity mActivity, String text, String btn1, final View.OnClickListener listener_btn1, String btn2,
            final View.OnClickListener listener_btn2) {
        final Dialog dialog = new Dialog(mActivity, R.style.psdk_Theme_dialog);
        // The choice layout holds four button views and a divider before the third, and this
        // method fills in only the first, second and fourth.
        View root = LayoutInflater.from(mActivity).inflate(R.layout.psdk_confirm_dialog_choice, null);

        TextView tv_text = (TextView) root.findViewById(R.id.tv_text);
        TextView tv_btn1 = (TextView) root.findViewById(R.id.tv_btn1);
        TextView tv_btn2 = (TextView) root.findViewById(R.id.tv_btn2);
        TextView tv_btn3 = (TextView) root.findViewById(R.id.tv_btn3);
        TextView tv_btn4 = (TextView) root.findViewById(R.id.tv_btn4);
        View v_divider3 = root.findViewById(R.id.v_divider3);
        // 隐藏第三个按钮
        tv_btn3.setVisibility(View.GONE);
        // The divider is hidden with the third button so no stray separator line is left where
        // that button would be.
        v_divider3.setVisibility(View.GONE);

        if (StringUtils.isEmpty(text)) {
            text = mActivity.getString(R.string.psdk_member_sign_in_failed);
        }
        tv_text.setText(text);
        tv_btn1.setText(btn1);
        tv_btn2.setText(btn2);
        // The fourth button is always labelled with the cancel string and only closes the dialog,
        // so no caller listener is needed for it.
        tv_btn4.setText(mActivity.getString(R.string.psdk_btn_cancel));

        tv_btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (null != listener_btn1) {
                    listener_btn1.onClick(v);
                }
            }
        });

        tv_btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (null != listener_btn2) {
                    listener_btn2.onClick(v);
                }
            }
        });

        tv_btn4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog; the back key does the same, since this dialog
                // can still be cancelled.
                dialog.dismiss();
            }
        });

        dialog.setTitle(null);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(root);
        dialog.show();
        Pingback2.sendPage(PSPRT_POP);
    }

    /**
     * 确认dialog框
     * 
     * @param mActivity
     * @param text
     * @param listener
     */
    public static void showDismissDialog(Activity mActivity, String text, DialogInterface.OnDismissListener listener) {

        if (StringUtils.isEmpty(text)) {
            text = mActivity.getString(R.string.psdk_member_sign_in_failed);
        }
        // The OK button only dismisses, so the caller reacts through the dismiss listener, which
        // runs for both the OK button and the back key.
        CustomDialog dialog = new CustomDialog.Builder(mActivity).setMessage(text)
                .setConfirmButtonRes(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        dialog.setCanceledOnTouchOutside(false);
        // listener may be null, in which case closing the dialog triggers nothing further.
        dialog.setOnDismissListener(listener);
        Pingback2.sendPage(PSPRT_POP);
    }

    /**
     * 一个OK按钮的Dialog，不发送pingback
     * 
     * @param mActivity
     * @param text
     * @param listener
     */
    public static void showOkDialogSilently(Activity mActivity, String text, DialogInterface.OnDismissListener listener) {
        // Same as showDismissDialog, with the one difference that no PSPRT_POP report is sent.
        if (StringUtils.isEmpty(text)) {
            text = mActivity.getString(R.string.psdk_member_sign_in_failed);
        }
        CustomDialog dialog = new CustomDialog.Builder(mActivity)
                .setMessage(text).setConfirmButtonRes(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(listener);
    }

    /**
     * Same shape as showDismissDialog, but the single button is labelled with the
     * exit-confirmation string instead of OK.
     */
    public static void showExitDialog(Activity mActivity, String text, DialogInterface.OnDismissListener listener) {
        if (StringUtils.isEmpty(text)) {
            text = mActivity.getString(R.string.psdk_member_sign_in_failed);
        }
        CustomDialog dialog = new CustomDialog.Builder(mActivity)
                .setMessage(text).setConfirmButtonRes(R.string.psdk_multieditinfo_exit_y, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(listener);
        Pingback2.sendPage(PSPRT_POP);
    }

    /**
     * Same as showDismissDialog with a title added; the title gets no fallback, and only the
     * message is replaced when empty.
     */
    public static void showTitledDialog(Activity mActivity, String title, String text, DialogInterface.OnDismissListener listener) {
        if (StringUtils.isEmpty(text)) {
            text = mActivity.getString(R.string.psdk_member_sign_in_failed);
        }
        CustomDialog dialog = new CustomDialog.Builder(mActivity).setTitle(title).setMessage(text)
                .setConfirmButtonRes(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(listener);
        Pingback2.sendPage(PSPRT_POP);
    }

    /**
     * This dialog can be closed only with its one button: outside touches, cancel and all key
     * events are blocked below.
     */
    public static void showNonCancelableDialog(Activity mActivity, String text, String button, final View.OnClickListener listener) {
        if (StringUtils.isEmpty(text)) {
            text = mActivity.getString(R.string.psdk_member_sign_in_failed);
        }
        CustomDialog dialog = new CustomDialog.Builder(mActivity)
                .setMessage(text)
                .setConfirmButton(button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (null != listener) {
                            // The listener receives null instead of a View, as in the other
                            // builder-based dialogs.
                            listener.onClick(null);
                        }

                    }
                }).show();
        dialog.setCanceledOnTouchOutside(false);
        // setCancelable(false) alone would stop the back key from cancelling, and the key listener
        // below consumes every key before the dialog sees it.
        dialog.setCancelable(false);

        // 屏蔽所有按键，包括返回键
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true marks each key event as handled, so no key, including back,
                // reaches the dialog's own key handling.
                return true;
            }
        });
        Pingback2.sendPage(PSPRT_POP);
    }

    /**
     * Four-button dialog where the third button can be hidden with show3; text falls back inline,
     * and the page report uses its own page name instead of PSPRT_POP.
     */
    public static void showVerificationDialog(final Activity mActivity, String text, String btn1, final View.OnClickListener listener_btn1, String btn2,
            final View.OnClickListener listener_btn2, String btn3, final View.OnClickListener listener_btn3, boolean show3, String btn4,
            final View.OnClickListener listener_btn4) {
        final Dialog dialog = new Dialog(mActivity, R.style.psdk_Theme_dialog);
        View root = LayoutInflater.from(mActivity).inflate(R.layout.psdk_confirm_dialog_verification, null);

        TextView tv_text = (TextView) root.findViewById(R.id.tv_text);
        TextView tv_btn1 = (TextView) root.findViewById(R.id.tv_btn1);
        TextView tv_btn2 = (TextView) root.findViewById(R.id.tv_btn2);
        TextView tv_btn3 = (TextView) root.findViewById(R.id.tv_btn3);
        TextView tv_btn4 = (TextView) root.findViewById(R.id.tv_btn4);
        View v_divider3 = root.findViewById(R.id.v_divider3);

        // The empty-text fallback is written inline here rather than by reassigning text as in the
        // other methods, with the same result.
        tv_text.setText(StringUtils.isEmpty(text) ? mActivity.getString(R.string.psdk_member_sign_in_failed) : text);
        tv_btn1.setText(btn1);
        tv_btn2.setText(btn2);
        tv_btn3.setText(btn3);
        tv_btn4.setText(btn4);

        tv_btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Each of the first three buttons sends its own seat report under the
                // "new_account" page after dismissing and before calling its listener; the fourth
                // button sends none.
                Pingback2.sendPageWithSeat("bind_account", "new_account");
                if (null != listener_btn1) {
                    listener_btn1.onClick(v);
                }
            }
        });
        tv_btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Pingback2.sendPageWithSeat("login_account", "new_account");
                if (null != listener_btn2) {
                    listener_btn2.onClick(v);
                }
            }
        });
        tv_btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Pingback2.sendPageWithSeat("register_account", "new_account");
                if (null != listener_btn3) {
                    listener_btn3.onClick(v);
                }

            }
        });
        // When show3 is false, the third button and its divider are hidden, but the click handler
        // is still attached, so the button can be shown again later without further setup.
        if (!show3) {
            v_divider3.setVisibility(View.GONE);
            tv_btn3.setVisibility(View.GONE);
        }
        tv_btn4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != listener_btn4) {
                    listener_btn4.onClick(v);
                }
            }
        });

        dialog.setTitle(null);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(root);
        dialog.show();
        // Reported under "new_account" so that the seat reports from the first three buttons
        // belong to the same page.
        Pingback2.sendPage("new_account");
    }

    /****
     * Use custom dialog with a cancel button and an optional confirm button.
     * 
     * @param mActivity
     * @param title
     * @param text
     * @param left
     * @param right
     * @param listener_right
     * @param isShowRight
     */
    public static Dialog createOptionalRightDialog(Activity mActivity, String title, String text, String left, String right, final View.OnClickListener listener_right,
            boolean isShowRight) {
        // No empty-text fallback is applied here, so the message is shown exactly as passed, and
        // no pingback is sent.
        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity)
                .setTitle(title).setMessage(text).setCancelButton(left, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The left button only dismisses; this method takes no listener for it.
                        dialog.dismiss();
                    }
                });
        // When isShowRight is false, no confirm button is added and setBold is not applied, so
        // right and listener_right are ignored.
        if (isShowRight) {
            builder.setConfirmButton(right, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (null != listener_right) {
                            listener_right.onClick(null);
                        }

                    }
                }).setBold(true);
        }

        // The shown dialog is returned so the caller can dismiss it or attach listeners later.
        CustomDialog cd = builder.show();
        cd.setCanceledOnTouchOutside(false);
        return cd;
    }

    /****
     * Use custom dialog with a cancel button and a confirm button,
     * each with its own listener.
     * 
     * @param mActivity
     * @param title
     * @param text
     * @param left
     * @param listener_left
     * @param right
     * @param listener_right
     */
    public static Dialog createDialogWithListeners(Activity mActivity, String title, String text, String left, final View.OnClickListener listener_left, String right,
            final View.OnClickListener listener_right) {
        // Two-button form of the builder with a title and a listener on each side; unlike
        // createConfirmDialog it applies no empty-text fallback and sends no pingback.
        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity)
                .setTitle(title).setMessage(text).setCancelButton(left, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (null != listener_left) {
                            listener_left.onClick(null);
                        }
                    }
                });

        // The confirm button is always added, unlike createOptionalRightDialog, so right should be
        // a real label.
        builder.setConfirmButton(right, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (null != listener_right) {
                            listener_right.onClick(null);
                        }

                    }
                }).setBold(true);

        // Only outside touches are blocked, so the back key can still close this dialog without
        // calling either listener.
        CustomDialog cd = builder.show();
        cd.setCanceledOnTouchOutside(false);
        return cd;
    }
    
    /**
     * Use custom dialog to show finger print guide dialog.
     * @param activity
     * @param cancelListener
     * @param okListener
     */
    public static Dialog createFingerRegisterGuideDialog(final AccountBaseActivity activity, final View.OnClickListener cancelListener, final View.OnClickListener okListener) {
        // Returns null when the activity is null or finishing, so callers must check the result
        // before using it.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        CustomDialog customDialog = null;
        // The guide content comes entirely from the inflated custom view; no message text is set
        // on the builder.
        View view = LayoutInflater.from(activity).inflate(R.layout.psdk_dialog_finger_register_guide, null);
        // Button labels come from the activity's string resources: cancel on the left and open on
        // the right.
        String leftText = activity.getString(R.string.psdk_btn_cancel);
        String rightText = activity.getString(R.string.psdk_btn_open);
        customDialog = new CustomDialog.Builder(activity)
                .setCustomView(view).setCancelButton(leftText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (null != cancelListener) {
                            cancelListener.onClick(null);
                        }
                    }
                }).setConfirmButton(rightText, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (null != okListener) {
                            okListener.onClick(null);
                        }
                    }
                }).setBold(true).show();
        
        // Outside touches are blocked, but the back key can still close the guide without calling
        // either listener.
        customDialog.setCanceledOnTouchOutside(false);
        Pingback2.sendPage(PSPRT_POP);
        return customDialog;
    }
    
    /**
     * Shows the registration agreement dialog; only pressing agree moves on to the register page
     * through LoginRouter.
     */
    public static void showRegisterDialog(final AccountBaseActivity activity) {
        // Logged through LogBuffer under TAG before the dialog is built.
        LogBuffer.log(TAG, "show register dialog");
        showRegisterProtocolDialog(activity, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs after the agreement dialog has already been dismissed by its confirm
                // handler.
                LoginRouter.getInstance().openRegister(activity);
            }
        });
    }

    /**
     * Passes null as the cancel listener, so declining only closes the dialog.
     */
    public static void showRegisterProtocolDialog(final AccountBaseActivity activity, final View.OnClickListener okListener) {
        showRegisterAgreementDialog(activity, null, okListener);
    }

    /**
     * Sets the inspect help token in RegisterManager to null before the dialog is shown, so this
     * happens even when showProtocolDialog later returns early for a finishing activity.
     */
    public static void showRegisterAgreementDialog(final AccountBaseActivity activity, final View.OnClickListener cancelLister, final View.OnClickListener okListener) {
        RegisterManager.getInstance().setInspectHelpToken(null);
        String title = activity.getString(R.string.psdk_rigister_protocol_and_private);
        // The string resource supplies the URL that the web view in showProtocolDialog loads, not
        // the agreement text itself.
        String contentUrl = activity.getString(R.string.psdk_register_protocol);
        String bottomTips = activity.getString(R.string.psdk_register_protocol_tips);
        showProtocolDialog(activity, title, contentUrl, bottomTips, cancelLister, okListener);
    }

    /**
     * Same flow as the register agreement but with the logout strings, and with no cancel
     * listener, so declining only closes the dialog.
     */
    public static void showLogoutProtocolDialog (final AccountBaseActivity activity, final View.OnClickListener okListener) {
        String title = activity.getString(R.string.psdk_logout_protocol_text);
        String contentUrl = activity.getString(R.string.psdk_logout_protocol);
        String bottomTips = activity.getString(R.string.psdk_logout_dialog_tips_protocol);
        showProtocolDialog(activity, title, contentUrl, bottomTips, null, okListener);
    }

    /**
     * Shared by the register and logout agreement paths; both buttons dismiss first and then call
     * their optional listener with null.
     */
    @SuppressLint("InflateParams")
    private static void showProtocolDialog (final AccountBaseActivity activity, final String title, final String contentUrl, final String bottomTips, final View.OnClickListener cancelListener, final View.OnClickListener okListener) {
        // The null and finishing checks come first, so no view is inflated for an activity that
        // cannot show a dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.psdk_protocol_common_layout, null);

        String leftBtnText = activity.getString(R.string.psdk_not_agree);
        String rightBtnText = activity.getString(R.string.psdk_agree);

        TextView titleTv = (TextView) view.findViewById(R.id.psdk_protocl_title);
        titleTv.setText(title);
        EzWebView contentWebView = (EzWebView) view.findViewById(R.id.psdk_protocl_webview);
        // 有网络时才加载协议内容
        if (PassportUtils.getNetworkInfo(activity) != null) {
            contentWebView.loadUrl(contentUrl);
        }
        TextView bottomTv = (TextView) view.findViewById(R.id.psdk_tv_bottom_tips);

        // The accent color comes from the Passport UI config; an empty value falls back to the hex
        // color below.
        String colorStr = PassportManager.getUiConfig().getTextColorPrimary();
        if (TextUtils.isEmpty(colorStr)) {
            colorStr = "#0bbe06";
        }
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so a
        // configured color must be in a form such as "#RRGGBB".
        PassportUtils.setColoredText(bottomTv, bottomTips, Color.parseColor(colorStr));

        CustomDialog.Builder builder = new CustomDialog.Builder(activity).setCustomView(view).setCancelButton(leftBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(null);
                }
            }
        }).setConfirmButton(rightBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (okListener != null) {
                    okListener.onClick(null);
                }
            }
        }).setBold(true);
        // colorStr already holds the fallback here when the config was empty, so both buttons
        // share the color used for the tips text.
        if (!StringUtils.isEmpty(colorStr)) {
            builder.setCancelTextColor(Color.parseColor(colorStr));
            builder.setConfirmTextColor(Color.parseColor(colorStr));
        }
        // show() returns the dialog, on which outside-touch closing is then turned off; the back
        // key can still close it without calling either listener.
        builder.show().setCanceledOnTouchOutside(false);
    }
}
