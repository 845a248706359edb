/*
 * Drives a six-box SMS code entry in which each EditText holds one digit and currentIndex marks
 * the box that takes the next one. A CodeTextWatcher on each box moves currentIndex forward when a
 * character is added and back when one is removed, toggling the matching underline in codeLines.
 * Filling the sixth box calls callback.onCancel instead of advancing. The custom KeyListener feeds
 * digit keys into the current box and turns delete into clearing a box, which then triggers the
 * watcher. fillCode places the first digit of a code and keeps the rest in pendingCode, which the
 * watcher uses up one box per advance.
 */
package org.velreren.android.video.ui.account.lite;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import com.iqiyi.passportsdk.utils.LogBuffer;

import org.velreren.android.video.ui.account.AccountRes;

public class SmsCodeViewHolder {
    public static final int MSG_CLEAR = 0;

    public static final String TAG = "SmsCodeViewHolder--> ";

    public ArrayList<EditText> codeEdits;
    public ArrayList<View> codeLines;
    public TextView resendText;
    public TextView phoneText;

    /**
     * Index from 0 to 5 into both codeEdits and codeLines, which are kept in the same order.
     */
    public int currentIndex;
    public boolean isClearing = false;
    /**
     * Digits of a filled code not yet placed; set by fillCode and shortened by the watcher.
     */
    public String pendingCode;
    private SmsCodeUI callback;

    /**
     * Posts MSG_CLEAR; the handler removes any copy of this runnable still queued once the clear
     * is handled.
     */
    public Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearHandler.sendEmptyMessage(MSG_CLEAR);
        }
    };

    /**
     * Bound to the main looper so the underline views are changed on the UI thread whichever
     * thread sends the message.
     */
    public Handler clearHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Re-enables and deselects every underline and ends the clear state; other messages go
            // to the default handler.
            if (msg.what == MSG_CLEAR) {
                removeCallbacks(clearRunnable);
                for (View v : codeLines) {
                    v.setEnabled(true);
                    v.setSelected(false);
                }
                isClearing = false;
            } else {
                super.handleMessage(msg);
            }
        }
    };

    public SmsCodeViewHolder(View includeView, SmsCodeUI callback) {
        this.callback = callback;
        codeEdits = new ArrayList<>();
        codeLines = new ArrayList<>();
        currentIndex = 0;

        // List order is box order, so position i here pairs with underline i below.
        codeEdits.add((EditText) includeView.findViewById(AccountRes.Id.enter_pwd_block1));
        codeEdits.add((EditText) includeView.findViewById(AccountRes.Id.enter_pwd_block2));
        codeEdits.add((EditText) includeView.findViewById(AccountRes.Id.enter_pwd_block3));
        codeEdits.add((EditText) includeView.findViewById(AccountRes.Id.enter_pwd_block4));
        codeEdits.add((EditText) includeView.findViewById(AccountRes.Id.enter_pwd_block5));
        codeEdits.add((EditText) includeView.findViewById(AccountRes.Id.enter_pwd_block6));
        
        codeLines.add(includeView.findViewById(AccountRes.Id.vcode_line1));
        codeLines.add(includeView.findViewById(AccountRes.Id.vcode_line2));
        codeLines.add(includeView.findViewById(AccountRes.Id.vcode_line3));
        codeLines.add(includeView.findViewById(AccountRes.Id.vcode_line4));
        codeLines.add(includeView.findViewById(AccountRes.Id.vcode_line5));
        codeLines.add(includeView.findViewById(AccountRes.Id.vcode_line6));
        
        for (EditText et : codeEdits) {
            et.addTextChangedListener(new CodeTextWatcher());
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Always asks for the keyboard on the current box, not the one that gained
                    // focus, so input keeps going to currentIndex.
                    if (hasFocus) SmsCodeViewHolder.this.callback.showKeyboard(getCurrentEditText());
                }
            });
            et.setKeyListener(new KeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_NUMBER;
                }

                @Override
                public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
                    return false;
                }

                @Override
                public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
                    // Delete clears the box before the current one, because the current box is
                    // still empty, or the current box itself once the last one is filled; the
                    // watcher then steps the index back. During a clear, delete
                    // only ends the clear state.
                    boolean consumed = false;
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (isClearing) {
                            clearHandler.sendEmptyMessage(MSG_CLEAR);
                        } else if (currentIndex != 0){
                            // Example: after the sixth digit, currentIndex stays 5 and that box
                            // holds text, so the index steps to 6 and box 5 is cleared; the
                            // watcher then moves it back to 5. With index 3 and an empty box, box
                            // 2 is cleared and the index drops to 2.
                            if (codeEdits.get(currentIndex).length() > 0) currentIndex++;
                            codeEdits.get(currentIndex - 1).setText(null);
                        }
                        consumed = true;
                    } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                        // keyCode minus KEYCODE_0 gives the digit 0 to 9; the key is not reported
                        // as consumed.
                        getCurrentEditText().getText().append("" + (keyCode - KeyEvent.KEYCODE_0));
                    }
                    return consumed;
                }

                @Override
                public boolean onKeyOther(View view, Editable text, KeyEvent event) {
                    return false;
                }

                @Override
                public void clearMetaKeyState(View view, Editable content, int states) {
                }
            });
            // One non-digit anywhere in the inserted text rejects the whole insertion, since ""
            // replaces it and null keeps it. LengthFilter(1) then caps each box at one character.
            et.setFilters(new InputFilter[] {
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            for (int i = start; i < end; i++) {
                                if (!Character.isDigit(source.charAt(i))) {
                                    return "";
                                }
                            }
                            return null;
                        }
                    },
                    new InputFilter.LengthFilter(1)
            });
        }

        includeView.findViewById(AccountRes.Id.enter_pwd_edits).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the container shows the keyboard for the current box.
                SmsCodeViewHolder.this.callback.showKeyboard(getCurrentEditText());
            }
        });

        phoneText = (TextView) includeView.findViewById(AccountRes.Id.tv_sms_phone);

        resendText = (TextView) includeView.findViewById(AccountRes.Id.tv_verify_code);
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsCodeViewHolder.this.callback.onResendClick();
            }
        });
    }

    public EditText getCurrentEditText() {
        return codeEdits.get(currentIndex);
    }

    /**
     * vCode must be non-empty because charAt(0) is read. For example, "123456" puts '1' in the
     * current box and stores "23456", which the watcher then places box by box.
     */
    public void fillCode(String vCode) {
        LogBuffer.logFormat(TAG, "the parse date is : ", vCode);
        char fillChar = vCode.charAt(0);
        if (vCode.length() > 1) {
            pendingCode = vCode.substring(1);
        }

        getCurrentEditText().setText(String.valueOf(fillChar));
    }

    private class CodeTextWatcher implements TextWatcher {

        /**
         * Taken from beforeTextChanged: after equal to count + 1 means one character was added,
         * for example an empty box getting a digit has count 0 and after 1. After equal to count -
         * 1 means one was removed.
         */
        int lastAfter;
        int lastCount;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastAfter = after;
            lastCount = count;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (lastAfter == lastCount + 1) {
                codeLines.get(currentIndex).setEnabled(false);
                // The last box ends entry through onCancel and leaves currentIndex at 5 rather
                // than running past the lists.
                if (currentIndex == 5) {
                    callback.onCancel();
                } else {
                    currentIndex++;
                    getCurrentEditText().requestFocus();

                    // Setting text on the next box fires that box's watcher, which advances again.
                    // For example, pendingCode "23456" places '2' and leaves "3456", and so on
                    // until it becomes null.
                    if (pendingCode != null && pendingCode.length() > 0) {
                        char fillChar = pendingCode.charAt(0);
                        if (pendingCode.length() > 1) {
                            pendingCode = pendingCode.substring(1);
                        } else {
                            pendingCode = null;
                        }
                        getCurrentEditText().setText(String.valueOf(fillChar));
                    }
                }
            } else if (lastAfter == lastCount - 1) {
                // The index never goes below 0. The underline for the box now current is
                // re-enabled and takes focus.
                if (currentIndex != 0) currentIndex--;
                codeLines.get(currentIndex).setEnabled(true);
                getCurrentEditText().requestFocus();
            }
        }
    }
}
