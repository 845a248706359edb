/*
 * Lets the share parameters be edited in a dialog before a share runs, and reports them to a
 * ShareDebugListener when the dialog closes. newInstance puts the params into the arguments Bundle
 * and onCreate reads them back. onCreateView binds the views, fills the text fields and checks the
 * radio button for the current share type. Confirm writes every field and the chosen type into the
 * params and dismisses, revert refills the fields from the params, and cancel just dismisses.
 * Every dismissal goes through onDismiss, so the listener gets the params whether or not they were
 * changed.
 */
package com.velreren.share.debug;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.velreren.share.ShareResource;

import org.velreren.share.bean.ShareParams;

/**
 * debug模式下用于修改分享数据
 */
public class ShareDebugDialog extends DialogFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Bundle key used by newInstance to store the params and by onCreate to read them.
     */
    private static final String KEY_SHARE = "bean";
    private Context context;
    /**
     * Told of every dismissal; when it is null, notifyDismiss does nothing.
     */
    private ShareDebugListener dismissListener;
    private ShareParams shareParams;

    private EditText titleEdit;
    private EditText descriptionEdit;
    private EditText urlEdit;
    private EditText imgUrlEdit;
    private RadioGroup shareTypeGroup;
    private Button cancelButton;
    private Button confirmButton;
    private Button repealButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The params go into the arguments so the framework keeps them if it recreates the fragment.
     */
    public static ShareDebugDialog newInstance(ShareParams bean) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_SHARE, bean);
        ShareDebugDialog fragment = new ShareDebugDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that shareParams is set before onCreateView fills the fields from it.
        shareParams = getArguments().getParcelable(KEY_SHARE);
        setStyle(DialogFragment.STYLE_NO_TITLE, ShareResource.Style.ShareDebugDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ShareResource.Layout.debug_for_all_share, container, false);
        // bindViews must run first, because checkShareType writes into the fields it looks up.
        bindViews(view);
        checkShareType();
        return view;
    }

    /**
     * Kept only as a field, not in the arguments, so it must be set on the same instance that is
     * shown.
     */
    public void setDismissListener(ShareDebugListener dismissInterface) {
        this.dismissListener = dismissInterface;
    }

    /**
     * A type outside the five known strings leaves the radio group untouched by this code.
     */
    private void checkShareType() {
        bindParams();
        String shareType = shareParams.getShareType();
        switch (shareType) {
            case "video":
                shareTypeGroup.check(ShareResource.Id.share_type_video);
                break;
            case "webpage":
                shareTypeGroup.check(ShareResource.Id.share_type_webpage);
                break;
            case "text":
                shareTypeGroup.check(ShareResource.Id.share_type_text);
                break;
            case "image":
                shareTypeGroup.check(ShareResource.Id.share_type_img);
                break;
            case "gif":
                shareTypeGroup.check(ShareResource.Id.share_type_gif);
                break;
        }
    }

    /**
     * Used both for the first fill and by the revert button; since confirm also dismisses, revert
     * always shows the values the dialog opened with.
     */
    private void bindParams() {
        titleEdit.setText(shareParams.getTitle());
        descriptionEdit.setText(shareParams.getDescription());
        urlEdit.setText(shareParams.getUrl());
        imgUrlEdit.setText(shareParams.getImgUrl());
    }

    private void bindViews(View view) {
        titleEdit = (EditText) view.findViewById(ShareResource.Id.share_debug_title);
        descriptionEdit = (EditText) view.findViewById(ShareResource.Id.share_debug_des);
        urlEdit = (EditText) view.findViewById(ShareResource.Id.share_debug_url);
        imgUrlEdit = (EditText) view.findViewById(ShareResource.Id.share_debug_img_url);
        shareTypeGroup = (RadioGroup) view.findViewById(ShareResource.Id.share_debug_share_type);
        cancelButton = (Button) view.findViewById(ShareResource.Id.share_debug_cancel);
        confirmButton = (Button) view.findViewById(ShareResource.Id.share_debug_confirm);
        repealButton = (Button) view.findViewById(ShareResource.Id.share_debug_repeal);

        // One listener serves all three buttons, and onClick tells them apart by view id.
        shareTypeGroup.setOnCheckedChangeListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        repealButton.setOnClickListener(this);
    }

    /**
     * The checked type is only read when confirm is pressed, so a change needs no handling here.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ShareResource.Id.share_debug_repeal) {
            bindParams();
        } else if (id == ShareResource.Id.share_debug_confirm) {
            // All four fields are copied even when untouched; a cleared field becomes an empty
            // string, not null.
            shareParams.setTitle(titleEdit.getText().toString());
            shareParams.setDescription(descriptionEdit.getText().toString());
            shareParams.setUrl(urlEdit.getText().toString());
            shareParams.setImgUrl(imgUrlEdit.getText().toString());
            // If no button is checked, getCheckedRadioButtonId returns -1, no branch matches, and
            // the type is stored as an empty string.
            String shareType = "";
            int checkedId = shareTypeGroup.getCheckedRadioButtonId();
            if (checkedId == ShareResource.Id.share_type_video) {
                shareType = "video";
            } else if (checkedId == ShareResource.Id.share_type_webpage) {
                shareType = "webpage";
            } else if (checkedId == ShareResource.Id.share_type_text) {
                shareType = "text";
            } else if (checkedId == ShareResource.Id.share_type_img) {
                shareType = "image";
            } else if (checkedId == ShareResource.Id.share_type_gif) {
                shareType = "gif";
            }
            shareParams.setShareType(shareType);
            this.dismiss();
        } else if (id == ShareResource.Id.share_debug_cancel) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        notifyDismiss(shareParams);
    }

    private void notifyDismiss(ShareParams bean) {
        if (dismissListener != null) {
            dismissListener.onDismiss(bean);
        }
    }
}
