/*
 * Full-screen popup, inflated from a layout resource, with girl and boy radio buttons plus cancel
 * and OK texts; a tap on the root layout dismisses it.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import org.velreren.android.video.ui.account.AccountRes;

public class SexModifyPopupWindow extends PopupWindow {
    /**
     * A field initializer runs after the PopupWindow super constructor has set the inflated view,
     * so contentView is non-null by the time the constructor calls initViews.
     */
    private View contentView = getContentView();
    private RadioButton girlRadio;
    private RadioButton boyRadio;
    private TextView cancelText;
    private TextView okText;

    /**
     * These getters expose the views to other code; no listener is attached here to the radios or
     * to the OK and cancel texts.
     */
    RadioButton getGirlRadio() {
        return girlRadio;
    }

    RadioButton getBoyRadio() {
        return boyRadio;
    }

    public TextView getCancelText() {
        return cancelText;
    }

    public TextView getOkText() {
        return okText;
    }

    /**
     * Passing -1 for width and height makes the popup MATCH_PARENT in both directions.
     */
    public SexModifyPopupWindow(Activity activity) {
        super(activity.getLayoutInflater().inflate(AccountRes.Layout.psdk_sex_modify_popup_menu, null), -1,
                -1);
        initViews();
    }

    private void initViews() {
        girlRadio = (RadioButton) contentView.findViewById(AccountRes.Id.girl);
        boyRadio = (RadioButton) contentView.findViewById(AccountRes.Id.boy);
        cancelText = (TextView) contentView.findViewById(AccountRes.Id.tv_cancel);
        okText = (TextView) contentView.findViewById(AccountRes.Id.tv_sexy_ok);
        contentView.findViewById(AccountRes.Id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
