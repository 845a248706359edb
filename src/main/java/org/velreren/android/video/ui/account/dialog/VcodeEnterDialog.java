/*
 * Shows an image verification code and collects four characters typed into four boxes, then hands
 * the joined code to the page of the host PhoneAccountActivity that pageTag names. currentIndex
 * points at the active box and is shared by the key listener, the focus listener and
 * VcodeTextWatcher. The watcher moves it forward on each inserted character and back on each
 * deleted one, and submits once the fourth box is filled. showError clears the boxes, marks the
 * underlines and locks input, and a delayed MSG_CLEAR on the main-thread handler then unlocks
 * input and loads a new image.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.video.module.icommunication.ModuleManager;

public class VcodeEnterDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Only message the handler acts on; it resets the underlines, unlocks input and reloads the
     * image.
     */
    public static final int MSG_CLEAR = 0;
    private boolean inputLocked = false;//true while an error is shown, until the inputs are reset

    private ViewGroup rootView;

    private ArrayList<EditText> pwdBlocks;//输入框集合
    /**
     * Underline views paired by index with pwdBlocks: disabled once their box is filled, enabled
     * again when it is emptied, and selected while an error is shown.
     */
    private ArrayList<View> vcodeLines;
    private TextView msgText, retryText;
    private PDraweeView vcodeImage;
    private ImageView refreshView;
    /**
     * Ranges over 0 to 3; onKeyUp briefly raises it to one past the box being cleared, and the
     * watcher lowers it back.
     */
    private int currentIndex;//当前输入框的索引值
    private InputMethodManager inputMethodManager;

    /**
     * Set only when the host is a PhoneAccountActivity; loadVcode and submitVcode use it.
     */
    private PhoneAccountActivity activity;

    private String pageTag;
    private String fromRpage;
    /**
     * Filled lazily on the first getUiId call, mapping page tags to UiId ordinals.
     */
    private LinkedHashMap<String, Integer> pageIdMap;

    /**
     * The tags travel in the arguments bundle so onCreate finds them again when the fragment is
     * recreated.
     */
    public static VcodeEnterDialog newInstance(String pageTag, String fromRpage) {
        Bundle args = new Bundle();
        args.putString("mPageTag", pageTag);
        args.putString("fromRpage", fromRpage);
        VcodeEnterDialog fragment = new VcodeEnterDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adding only while detached keeps a second show from adding the same fragment twice;
        // commitAllowingStateLoss lets it run even after the activity has saved its state.
        if (!isAdded()) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        // Does nothing when detached. Otherwise the window's soft input is forced hidden and the
        // keyboard closed with the current box's token before removal; inputMethodManager comes
        // from onAttach, so this needs an attached host.
        if (isAdded()) {
            if (getDialog() != null) {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            inputMethodManager.hideSoftInputFromWindow(pwdBlocks.get(currentIndex).getWindowToken(), 0);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pwdBlocks = new ArrayList<>();
        vcodeLines = new ArrayList<>();

        currentIndex = 0;
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            pageTag = mBundle.getString("mPageTag");
            fromRpage = mBundle.getString("fromRpage");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (activity instanceof PhoneAccountActivity) {
            this.activity = (PhoneAccountActivity) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks for the keyboard and returns focus to the current box, so typing
        // continues where it stopped.
        if (getDialog() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        pwdBlocks.get(currentIndex).requestFocus();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Views are inflated and bound here, before onResume, so pwdBlocks is filled by the time
        // onResume requests focus; the first image load and the page event are sent once per
        // dialog created.
        Dialog dialog = new Dialog(getActivity(), AccountRes.Style.psdk_Theme_dialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        rootView = (ViewGroup) inflater.inflate(AccountRes.Layout.psdk_vcode_enter_dialog, null);
        dialog.setTitle(null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(rootView);
        dialog.show();
        initViews();
        loadVcode();
        Pingback2.sendPage(getPingbackPage());
        return dialog;
    }

    private void loadVcode() {
        // Spins the refresh icon, shows the image in place of the retry text and fetches a URL
        // from the passport module; the spin stops when the image arrives or fails.
        Animation animation = AnimationUtils.loadAnimation(activity, AccountRes.Anim.psdk_phone_account_vcode_refresh_anim);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        refreshView.setAnimation(animation);
        refreshView.startAnimation(animation);
        vcodeImage.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.GONE);
        String vcodeUrl;
        PassportExBean passportExBean;
        // The LoginByPhoneUI page uses one request code and every other page another, each with
        // forceRefresh set.
        if ("LoginByPhoneUI".equals(pageTag)) {
            passportExBean = PassportExBean.obtain(120);
        } else {
            passportExBean = PassportExBean.obtain(121);
        }
        passportExBean.forceRefresh = true;
        vcodeUrl = (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(passportExBean);

        // Both callbacks check isAdded so a late result after dismissal touches no views. On
        // failure the image is swapped for a tappable retry text, and the error, or "nul" when
        // there is none, goes to the log buffer.
        vcodeImage.loadImage(Uri.parse(vcodeUrl), new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                if (isAdded()) {
                    refreshView.clearAnimation();
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (isAdded()) {
                    vcodeImage.setVisibility(View.GONE);
                    retryText.setVisibility(View.VISIBLE);
                    retryText.setText(AccountRes.String.psdk_phone_my_account_vcode_retry);
                    refreshView.clearAnimation();
                    LogBuffer.getInstance().append(throwable != null ? throwable.toString() : "nul");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending timeout from showError is dropped so it cannot fire after the views are gone.
        handler.removeCallbacks(clearRunnable);
    }

    private void initViews() {
        pwdBlocks.add((EditText) rootView.findViewById(AccountRes.Id.enter_pwd_block1));
        pwdBlocks.add((EditText) rootView.findViewById(AccountRes.Id.enter_pwd_block2));
        pwdBlocks.add((EditText) rootView.findViewById(AccountRes.Id.enter_pwd_block3));
        pwdBlocks.add((EditText) rootView.findViewById(AccountRes.Id.enter_pwd_block4));
        
        vcodeLines.add(rootView.findViewById(AccountRes.Id.vcode_line1));
        vcodeLines.add(rootView.findViewById(AccountRes.Id.vcode_line2));
        vcodeLines.add(rootView.findViewById(AccountRes.Id.vcode_line3));
        vcodeLines.add(rootView.findViewById(AccountRes.Id.vcode_line4));
        
        // Every box gets the same setup: visible-password text input, a watcher to move between
        // boxes, a focus redirect and a key listener.
        for (EditText et : pwdBlocks) {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            et.addTextChangedListener(new VcodeTextWatcher());

            // Whichever box gains focus, focus goes back to the box at currentIndex and the
            // keyboard is forced open, so tapping another box cannot skip or reorder entry.
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        pwdBlocks.get(currentIndex).requestFocus();
                        inputMethodManager.showSoftInput(pwdBlocks.get(currentIndex), InputMethodManager.SHOW_FORCED);
                    }
                }
            });

            // Key-down is never consumed; only key-up is handled.
            et.setKeyListener(new KeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }

                @Override
                public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
                    return false;
                }

                @Override
                public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // Delete while an error is shown resets the whole entry at once; otherwise it
                    // clears the last filled box, and the text watcher then moves currentIndex back
                    // to it.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (inputLocked) {
                            handler.sendEmptyMessage(MSG_CLEAR);
                        } else {
                            // With currentIndex 3 and the fourth box filled, it becomes 4, box 3
                            // is cleared, and the watcher's delete branch brings it back to 3 and
                            // re-enables that underline. With an empty current box, the previous
                            // box is cleared and the watcher steps back to it; at box 0 nothing is
                            // cleared.
                            if (pwdBlocks.get(currentIndex).length() > 0) {
                                currentIndex++;
                                pwdBlocks.get(currentIndex - 1).setText(null);
                            } else if (currentIndex != 0) {
                                pwdBlocks.get(currentIndex - 1).setText(null);
                            }
                        }
                        result = true;
                    } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                        pwdBlocks.get(currentIndex).getText().append("" + (keyCode - KeyEvent.KEYCODE_0));
                    }
                    return result;
                }

                @Override
                public boolean onKeyOther(View view, Editable text, KeyEvent event) {
                    return false;
                }

                @Override
                public void clearMetaKeyState(View view, Editable content, int states) {
                }
            });
        }

        vcodeImage = (PDraweeView) rootView.findViewById(AccountRes.Id.iv_vcode);
        retryText = (TextView) rootView.findViewById(AccountRes.Id.tv_retry);
        refreshView = (ImageView) rootView.findViewById(AccountRes.Id.iv_refresh);
        msgText = (TextView) rootView.findViewById(AccountRes.Id.tv_vcode_msg);

        // Tapping the box row reopens the keyboard, while the image, the retry text and the
        // refresh icon each load a new image.
        rootView.findViewById(AccountRes.Id.dialog_cancel).setOnClickListener(this);
        rootView.findViewById(AccountRes.Id.enter_pwd_edits).setOnClickListener(this);
        vcodeImage.setOnClickListener(this);
        retryText.setOnClickListener(this);
        refreshView.setOnClickListener(this);
    }

    /**
     * currentIndex is reset before the boxes are cleared, so the watcher's delete branch, which
     * steps back only above zero, leaves focus on box 0. Input then locks, and 650 ms later
     * MSG_CLEAR unlocks it and fetches a new image. Ignored when detached.
     */
    public void showError(String msg) {
        if (isAdded()) {
            for (View v : vcodeLines) {
                v.setEnabled(true);
                v.setSelected(true);
            }
            msgText.setText(msg);
            currentIndex = 0;
            pwdBlocks.get(currentIndex).requestFocus();
            for (TextView view : pwdBlocks) {
                view.setText(null);
            }
            inputLocked = true;
            handler.postDelayed(clearRunnable, 650);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel and the refresh targets each send a click event tagged with fromRpage; the three
        // refresh targets also share one event on this dialog's page.
        if (id == AccountRes.Id.dialog_cancel) {
            Pingback2.sendClick("psprt_P00107_3/3", fromRpage);
            dismiss();
        } else if (id == AccountRes.Id.enter_pwd_edits) {
            pwdBlocks.get(currentIndex).requestFocus();
            inputMethodManager.showSoftInput(pwdBlocks.get(currentIndex), InputMethodManager.SHOW_FORCED);
        } else if (id == AccountRes.Id.iv_refresh || id == AccountRes.Id.tv_retry || id == AccountRes.Id.iv_vcode) {
            Pingback2.sendClick("vp_refresh", getPingbackPage());
            if (id == AccountRes.Id.iv_refresh) {
                Pingback2.sendClick("psprt_P00107_2/3", fromRpage);
            } else {
                Pingback2.sendClick("psprt_P00107_1/3", fromRpage);
            }
            loadVcode();
        }
    }

    /**
     * Joins the boxes in order, e.g. 'a', 'b', '1', '2' gives "ab12", clears any earlier message
     * and gives the code to the activity page whose UiId matches pageTag; without such a page the
     * dialog closes.
     */
    private void submitVcode() {
        String vcode = "";
        for (EditText et : pwdBlocks) {
            vcode += et.getText().toString();
        }
        msgText.setText(null);
        VcodeCallback iVcodeGetter = (VcodeCallback) activity.getPage(getUiId());
        if (iVcodeGetter != null) {
            iVcodeGetter.submit(vcode);
        } else {
            dismiss();
        }
    }

    /**
     * The map is filled on first use. The lookup result is unboxed, so a pageTag missing from the
     * map throws, and afterTextChanged catches that by closing the dialog.
     */
    private int getUiId() {
        if (pageIdMap == null) {
            pageIdMap = new LinkedHashMap<>();
        }
        if (pageIdMap.size() == 0) {
            initPageIdMap();
        }
        return pageIdMap.get(pageTag);
    }

    private void initPageIdMap() {
        pageIdMap.put("LoginByPhoneUI", PhoneAccountActivity.UiId.LOGIN_PHONE.ordinal());
        pageIdMap.put("LoginBySMSUI", PhoneAccountActivity.UiId.LOGIN_SMS.ordinal());
        pageIdMap.put("LoginByResmsUI", PhoneAccountActivity.UiId.LOGIN_RESMS.ordinal());
        pageIdMap.put("PhoneBindPhoneNumberUI", PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal());
        pageIdMap.put("PhoneVerifyDeviceUI", PhoneAccountActivity.UiId.VERIFY_DEVICE.ordinal());
        pageIdMap.put("PhoneVerifyCodeUI", PhoneAccountActivity.UiId.VERIFY_SMS_CODE.ordinal());
        pageIdMap.put("PhoneNumberChangeUI", PhoneAccountActivity.UiId.CHANGE_PHONE.ordinal());
        pageIdMap.put("ModifyPwdEntranceUI", PhoneAccountActivity.UiId.MODIFY_PWD_ENTRANCE.ordinal());
        pageIdMap.put("ModifyPwdPhoneUI", PhoneAccountActivity.UiId.MODIFY_PWD_PHONE.ordinal());
        pageIdMap.put("VerificationPhoneEntranceUI", PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    private String getPingbackPage() {
        return "ar_vcodepop";
    }

    /**
     * Implemented by the activity page that receives the finished code.
     */
    public interface VcodeCallback {
        void submit(String submitInfo);
    }

    /**
     * Posted by showError; it sends MSG_CLEAR so the timeout and a delete key during an error
     * reset through the same handler path.
     */
    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(MSG_CLEAR);
        }
    };

    /**
     * Bound to the main looper so resets touch views on the UI thread. It drops any pending
     * timeout before resetting, so a delete during an error and the timer do not both reload the
     * image.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CLEAR) {
                removeCallbacks(clearRunnable);
                for (View v : vcodeLines) {
                    v.setEnabled(true);
                    v.setSelected(false);
                }
                inputLocked = false;
                loadVcode();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    private class VcodeTextWatcher implements TextWatcher {
        /**
         * Counts captured before each edit decide the direction taken in afterTextChanged.
         */
        int beforeCount, afterCount;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            afterCount = after;
            beforeCount = count;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // One more character means a box was filled, e.g. count 0 and after 1. Its underline
            // is disabled, and either focus moves to the next box or, at the fourth box, the code
            // is submitted; any exception while submitting is logged and closes the dialog.
            if (afterCount == beforeCount + 1) {
                vcodeLines.get(currentIndex).setEnabled(false);
                if (currentIndex == 3) {
                    Pingback2.sendClick("vp_send", getPingbackPage());
                    try {
                        submitVcode();
                    } catch (Exception e) {
                        LogBuffer.logFormat("afterTextChanged", "doAction():%s", e.getMessage());
                        dismiss();
                    }
                } else {
                    currentIndex++;
                    pwdBlocks.get(currentIndex).requestFocus();
                }
            } else if (afterCount == beforeCount - 1) {
                if (currentIndex != 0) {
                    currentIndex--;
                }
                vcodeLines.get(currentIndex).setEnabled(true);
                pwdBlocks.get(currentIndex).requestFocus();
            }
        }
    }
}
