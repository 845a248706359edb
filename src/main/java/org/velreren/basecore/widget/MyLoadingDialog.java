/*
 * Shows a progress dialog whose standard content is replaced in onCreate by one of two inflated
 * layouts. When customView is set it is a toast-style template with its own progress drawable;
 * otherwise it is a footer layout. The message is kept in a field, so text set before the layout
 * exists is applied when onCreate builds it, and setMessage updates the live text view after that.
 * show and dismiss log failures instead of throwing.
 */
package org.velreren.basecore.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.utils.DeprecatedUiUtils;
import org.velreren.res.ResourceIds;

public class MyLoadingDialog extends ProgressDialog {
    private Context context;
    private String message;
    private View contentView;
    private int customIconRes;
    private boolean customView;
    private boolean useCustomIcon = false;

    public MyLoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a window nothing is inflated and contentView stays null.
        if (null != getWindow()) {
            View textView;
            if (customView) {
                // Both branches clear the dim flag, so the screen behind the dialog is not
                // darkened.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                contentView = DeprecatedUiUtils.inflateView(context, ResourceIds.layout.phone_custom_view_toast_template, null);
                textView = contentView.findViewById(ResourceIds.id.phone_custom_toast_text);
                // customIconRes is used only when useCustomIcon is set; otherwise the default
                // toast progress image is used.
                int resId = useCustomIcon ? customIconRes : ResourceIds.drawable.phone_toast_progress_img;

                ProgressBar progressBar = (ProgressBar)contentView.findViewById(ResourceIds.id.phone_custom_toast_img);
                progressBar.setIndeterminateDrawable(context.getResources().getDrawable(resId));
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                contentView = DeprecatedUiUtils.inflateView(context, ResourceIds.layout.lab_footer, null);
                textView = contentView.findViewById(ResourceIds.id.textView1);
            }

            contentView.setVisibility(View.VISIBLE);
            // The instanceof test also covers a null result from findViewById.
            if (textView instanceof TextView && message != null) {
                ((TextView)textView).setText(message);
            }
            setContentView(contentView);
        }
    }

    /** The text shown in this dialog's own layout (ProgressDialog would keep it in a view that layout replaces). */
    @Override
    public void setMessage(CharSequence message) {
        this.message = message == null ? null : message.toString();
        // Before onCreate has built the layout, or after dismiss has cleared contentView, the text
        // view is looked up in the window's decor view. If no view is found, only the field
        // changes, and onCreate reads it when it runs.
        View root = contentView != null ? contentView
                : getWindow() == null ? null : getWindow().peekDecorView();
        View textView = root == null ? null
                : root.findViewById(customView ? ResourceIds.id.phone_custom_toast_text : ResourceIds.id.textView1);
        if (textView instanceof TextView) {
            ((TextView) textView).setText(message);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            CoreLog.error("MyLoadingDialog", "dismiss:", e);
        }

        // Cleared even when super.dismiss() failed; later setMessage calls then find the text view
        // through the decor view.
        contentView = null;
        message = null;
        customView = false;
    }

    @Override
    public void show() {
        // Any exception from super.show() is logged rather than passed to the caller.
        try {
            super.show();
        } catch (Exception e) {
            CoreLog.error("MyLoadingDialog", "show:", e);
        }
    }
}
