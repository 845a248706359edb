/*
 * Holds the debug switches for sharing and builds two debug dialogs: the share-params editor and
 * an error dialog that lists the params beside a message. showShareDebugDialog acts only when
 * DebugLog reports logging enabled; otherwise nothing is shown and the listener is not called.
 */
package com.velreren.share.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

import org.velreren.share.bean.ShareParams;

public class ShareDebugUtils {
    /**
     * ShareController reads this switch to choose between opening the editor and sharing directly.
     */
    public static boolean shareDebugEnabled = false; //分享debug中的弹层开关
    public static boolean errorDialogEnabled = false;
    public static boolean debugLogEnabled = false;

    public static void showShareDebugDialog(Activity activity,
                                            ShareParams bean,
                                            ShareDebugListener listener) {
        if (DebugLog.isEnabled()) {
            final String tag = "ShareDebugDialog";
            FragmentManager fm = activity.getFragmentManager();
            // Any earlier editor under the same tag is removed in the same transaction that show()
            // commits, so only one stays on screen.
            Fragment fragment = fm.findFragmentByTag(tag);
            FragmentTransaction ft;
            ft = fm.beginTransaction();
            if (fragment != null) {
                ft.remove(fragment);
            }
            ShareDebugDialog dialog = ShareDebugDialog.newInstance(bean);
            dialog.setDismissListener(listener);
            // show() adds the dialog through the given transaction and commits it.
            dialog.show(ft, tag);
        }
    }

    public static void showErrorDialog(Activity activity,
                                       ShareParams bean,
                                       String errMsg,
                                       DialogInterface.OnDismissListener listener) {
        // Null fields are appended by StringBuilder as the text "null", so the dialog still shows
        // them.
        String title = bean.getTitle();
        String des = bean.getDescription();
        String bitmapUrl = bean.getImgUrl();
        String url = bean.getUrl();
        StringBuilder strBuilder = new StringBuilder();
        // The message gives the error first, then the title, url, description, image and share
        // type, each followed by a note on defaults.
        strBuilder.append("错误信息为：")
                .append(errMsg)
                .append("\n\n")
                .append(" 当前传给分享的数据为：")
                .append("\n\n")
                .append(" 标题title：")
                .append(title)
                .append("\n")
                .append("    (若为null，则有默认字段)")
                .append("\n\n url：")
                .append(url)
                .append("\n\n")
                .append(" 描述des：")
                .append(des)
                .append("\n")
                .append("    (若为null，则有默认字段)")
                .append("\n\n")
                .append(" 图片：")
                .append(bitmapUrl)
                .append("\n")
                .append("    (若为null，非截图、非截GIF分享 有默认示例视频logo)")
                .append("\n\n")
                .append(" 分享类型shareType：")
                .append(String.valueOf(bean.getShareType()))
                .append("\n")
                .append("    (0：视频或截视频分享")
                .append(" 1：网页分享")
                .append(" 2：文字分享")
                .append(" 3：截图分享")
                .append(" 4：截GIF分享)");
        TextView textView = new TextView(activity);
        textView.setTextColor(Color.RED);
        textView.setText(strBuilder.toString());
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Debug模式下分享数据错误弹框，通知调用方检查数据")
                .setView(textView)
                .show();
        // The listener is set after show() returns, and it applies to the later dismissal by the
        // user.
        dialog.setOnDismissListener(listener);
    }
}
