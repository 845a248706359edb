/*
 * Declares the hook through which passport code asks the host app to show a message dialog over an
 * activity and learn when it closes.
 */
package com.iqiyi.passportsdk.utils;

import android.app.Activity;
import android.content.DialogInterface;

public interface DialogShower {
	void showDialog(Activity activity, String msg, DialogInterface.OnDismissListener onDismissListener);
}
