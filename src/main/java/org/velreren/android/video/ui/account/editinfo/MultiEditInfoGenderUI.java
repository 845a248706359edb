/*
 * A fragment step whose view holds two radio buttons plus OK and cancel, with both clicks routed
 * to onClick. OK maps the checked button to "1" for boy or "0" for girl and calls the inherited
 * saveProfile with empty strings for the other two fields. onSaveSucceeded, overridden here,
 * finishes the host activity once the save reports success.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import org.velreren.android.video.ui.account.AccountRes;

/**
 * The gender step after the nickname step: the choice is saved with only the gender set, and the
 * profile steps end once it is saved. Cancel ends them without saving.
 */
public class MultiEditInfoGenderUI extends MultiEditinfoFragment implements View.OnClickListener {
    private RadioButton boyRadio;
    private RadioButton girlRadio;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(AccountRes.Layout.psdk_sex_modify_popup_menu, container, false);
        boyRadio = (RadioButton) contentView.findViewById(AccountRes.Id.boy);
        girlRadio = (RadioButton) contentView.findViewById(AccountRes.Id.girl);
        contentView.findViewById(AccountRes.Id.tv_sexy_ok).setOnClickListener(this);
        contentView.findViewById(AccountRes.Id.tv_cancel).setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AccountRes.Id.tv_sexy_ok) {
            // The boy button is tested first. If neither button is checked, the gender is the
            // empty string.
            String gender = boyRadio.isChecked() ? "1" : girlRadio.isChecked() ? "0" : "";
            // With no choice made, OK saves nothing and the step stays open.
            if (gender.length() > 0) {
                saveProfile("", "", gender);
            }
        } else if (id == AccountRes.Id.tv_cancel) {
            activity.finish();
        }
    }

    @Override
    protected void onSaveSucceeded() {
        activity.finish();
    }
}
