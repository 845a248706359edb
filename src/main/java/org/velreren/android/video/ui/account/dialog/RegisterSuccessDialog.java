/*
 * Wraps a plain platform Dialog that shows a registration-success layout centered on a transparent
 * background, built entirely in the constructor. Callers construct it with a context and call
 * show, and the layout's confirm text closes it through dismissDialog.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.velreren.android.video.ui.account.AccountRes;

public class RegisterSuccessDialog{
	private Dialog dialog;

    public RegisterSuccessDialog(Context context) {
    	View contentView = View.inflate(context, AccountRes.Layout.psdk_register_success_dialog, null);
		TextView tv_confirm = (TextView) contentView.findViewById(AccountRes.Id.tv_confirm);
		
    	dialog = new Dialog(context);
    	// The no-title feature has to be requested before setContentView, because the platform
    	// rejects feature requests once content is set.
    	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(contentView);
    	dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
    	// A transparent window background lets only the layout's own drawing show.
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDialog();
			}
		});
    }
    
    public void show(){
    	dialog.show();
    }
    
    public void dismissDialog(){
    	dialog.dismiss();
    }
}
