/*
 * Centered confirmation dialog with two buttons. The left one only dismisses; the right one runs
 * the listener given to setRightClickListener and then dismisses.
 */
package org.velreren.android.video.ui.account.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.velreren.android.video.ui.account.AccountRes;

public class LogoutDialog extends DialogFragment {
    private View rootView;

    private TextView leftButton;
    private TextView rightButton;
    private View.OnClickListener rightClickListener;

    @Override
    public void onResume() {
        // Buttons are looked up and wired on every resume, before super.onResume. rootView must
        // already exist from onCreateView.
        initButtons();
        super.onResume();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container; the fragment attaches the returned view
        // itself.
        rootView = inflater.inflate(AccountRes.Layout.psdk_logout, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().gravity = Gravity.CENTER;
        return rootView;
    }

    private void initButtons() {
        leftButton = (TextView) rootView.findViewById(AccountRes.Id.tv_left);
        rightButton = (TextView) rootView.findViewById(AccountRes.Id.tv_right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutDialog.this.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    // The listener receives a null view, so it must not use its argument.
                    // Dismissal follows whether or not a listener is set.
                    rightClickListener.onClick(null);
                }
                LogoutDialog.this.dismiss();
            }
        });
    }

    public void setRightClickListener(View.OnClickListener l) {
        this.rightClickListener = l;
    }

}
