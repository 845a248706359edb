/*
 * Builds and shows toasts whose view comes from the shared toast_tips_default layout, with the
 * text placed in its message TextView. createToast picks the Toast class by API level. makeToast
 * and makeToastWithOffset fill and position the toast, and the show helpers wrap makeToast with a
 * short duration.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.velreren.resources.ResourceIds;
import org.velreren.basecore.utils.DeprecatedUiUtils;

/**
 * 用于显示toast的工具类
 */
public class ToastUtils {


    /**
     * 75 dp converted to pixels once, when the class loads.
     */
    private static final int DEFAULT_Y_OFFSET = DeprecatedUiUtils.dpToPx(75.0F);

    /**
     * create toast object by style
     *
     * @return Toast
     */

    public static Toast createToast(Context context) {
        Toast toast;
        // Only API level 25 gets a NougatToast; every other level gets a plain Toast.
        if (android.os.Build.VERSION.SDK_INT == 25) {
            toast = new NougatToast(context);
        } else {
            toast = new Toast(context);
        }
        return toast;
    }

    /**
     * make toast object by style
     *
     * @return toast object
     */
    public static Toast makeToast(Context context, CharSequence text, int duration) {
        Toast toast = createToast(context);
        View view = LayoutInflater.from(context).inflate(ResourceIds.layout.toast_tips_default, null);
        TextView tv = (TextView)view.findViewById(ResourceIds.id.message);
        tv.setText(text);
        toast.setView(view);
        toast.setDuration(duration);
        // Centred at the bottom, lifted DEFAULT_Y_OFFSET pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, DEFAULT_Y_OFFSET);
        return toast;
    }

    /**
     * make toast object by style
     *
     * @return toast object
     */
    public static Toast makeToastWithOffset(Context context, CharSequence text, int duration, int gravity, int yOffset) {
        Toast toast = createToast(context);
        View view = LayoutInflater.from(context).inflate(ResourceIds.layout.toast_tips_default, null);
        TextView tv = (TextView)view.findViewById(ResourceIds.id.message);
        tv.setText(text);
        toast.setView(view);
        toast.setDuration(duration);
        // The y offset is reduced by half the view's height, read straight after inflation.
        toast.setGravity(gravity, 0, yOffset-view.getHeight()/2);
        return toast;
    }

    public static void showToast(Context context, String content) {
        // A null context is ignored and nothing is shown.
        if (context != null) {
            makeToast(context, content, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastRes(Context context, @StringRes int toastResId) {
        if (context != null) {
            makeToast(context, context.getText(toastResId), Toast.LENGTH_SHORT).show();
        }
    }
}
