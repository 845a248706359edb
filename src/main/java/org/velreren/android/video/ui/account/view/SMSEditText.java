/*
 * Edit text for SMS verification codes that intercepts paste: when the clipboard holds only
 * digits, the code is handed to a verify page instead of being inserted as normal text.
 * bindVerifyUi finds that page once, at construction. It is either the current page of an
 * A_BaseUIPageActivity or the fragment tagged "LiteSmsVerifyUI" in a LiteAccountActivity. With any
 * other context both targets stay null.
 */
package org.velreren.android.video.ui.account.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;

import com.iqiyi.passportsdk.utils.LogBuffer;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteSmsVerifyUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifySmsCodeUI;

public class SMSEditText extends PEditText {
    private Context context;
    private PhoneVerifySmsCodeUI phoneVerifyUi;
    private LiteSmsVerifyUI liteVerifyUi;

    public SMSEditText(Context context) {
        super(context);
        this.context = context;
        bindVerifyUi(context);
    }
    public SMSEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        bindVerifyUi(context);
    }
    /**
     * Binding happens only here, so the verify page must already be current, or the fragment
     * already added under its tag, when this view is created. A page shown later is not picked up.
     */
    private void bindVerifyUi(Context context) {

        if (context instanceof A_BaseUIPageActivity) {
            A_BaseUIPageActivity activity = (A_BaseUIPageActivity) context;
            A_BaseUIPage uiPage = activity.getCurrentPage();
            if (uiPage != null && uiPage instanceof PhoneVerifySmsCodeUI) {
                phoneVerifyUi = (PhoneVerifySmsCodeUI) uiPage;
            }
        } else if (context instanceof LiteAccountActivity) {
            LiteAccountActivity liteAccountActivity = (LiteAccountActivity)context;
            Fragment fragmentByTag = liteAccountActivity.getSupportFragmentManager().findFragmentByTag("LiteSmsVerifyUI");
            if(fragmentByTag != null && fragmentByTag instanceof LiteSmsVerifyUI)
                liteVerifyUi = (LiteSmsVerifyUI)fragmentByTag;
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Other menu actions fall through to the default handling; a paste that is not bound
        // here returns false without calling super.
        if (id == android.R.id.paste) {
            ClipboardManager clipboardManager = (ClipboardManager)this.context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {

                // Any exception while reading the clip is swallowed and ends in the false return
                // below.
                try{
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    if (clipData != null && clipData.getItemCount() > 0) {
                        ClipData.Item item = clipData.getItemAt(0);
                        // Only the first clip item is read, and coerceToText turns a non-text
                        // item, such as a URI, into text.
                        String vcode = item.coerceToText(this.context).toString();

                        // Only the length is logged, never the code itself.
                        LogBuffer.log("SMSEditText", "paste length: " + vcode.length());
                        // The pattern also matches the empty string, so the length check is what
                        // rejects an empty clip. "123456" passes; "12 34" fails and falls through
                        // to false.
                        if (vcode.matches("[0-9]*") && vcode != null && vcode.length() > 0) {
                            if(phoneVerifyUi != null)
                                phoneVerifyUi.setVerifyCode(vcode);
                            if(liteVerifyUi != null)
                                liteVerifyUi.fillVerifyCode(vcode);
                            // True is returned for any all-digit clip, so the default paste never
                            // inserts the text into the field itself.
                            return true;
                        }
                    }
                } catch (Exception e) {
                }

            }
            return false;
        }
        return super.onTextContextMenuItem(id);
    }
}
