/*
 * Builds and shows the update prompt dialog, reads the installed app's version code, and launches
 * the system installer for a downloaded APK. The dialog reports the user's choice only through the
 * two callback interfaces, so the caller decides what skipping or downloading does. In enforced
 * mode the skip button is hidden, and the dialog can neither be cancelled nor closed by pressing
 * download. All three methods are static and share no state.
 */
package com.selnorio.micro.client.h5game.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnorio.micro.client.h5game.R;
import com.selnorio.micro.client.h5game.utils.LogUtils;
import com.selnorio.micro.client.h5game.utils.Utils;

import java.io.File;

public class AppUpdateHelper

{

    /**
     * Invoked when the download button is pressed; in enforced mode the dialog stays open
     * afterwards.
     */
    public interface DownloadCallback {
        void onDownload();
    }

    /**
     * Invoked when the skip button is pressed, just before the dialog is dismissed; it never fires
     * in enforced mode because the button is hidden.
     */
    public interface SkipCallback {
        void onSkip();
    }

    /**
     * Inflates the update layout and fills in only the non-empty texts, so a null or empty value
     * keeps the layout's default text. It then wires the two buttons and shows the dialog at a
     * fixed width of 325 dp. Both callbacks are invoked without null checks, so callers must pass
     * both.
     */
    public static void showUpdateDialog(final Activity activity, boolean isEnforce, String mainTitle,
                                        String viceTitle, String content, final SkipCallback skipCallback,
                                        final DownloadCallback updateCallback) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View createView = inflater.inflate(R.layout.layout_update, null);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity);

        builder.setView(createView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.color_4D000000);

        if (mainTitle != null && !mainTitle.isEmpty()) {
            TextView tv_update_title = createView.findViewById(R.id.tv_update_title);
            tv_update_title.setText(mainTitle);
        }
        if (content != null && !content.isEmpty()) {
            TextView tv_description = createView.findViewById(R.id.tv_description);
            // The server text marks line breaks with %%, so "a%%b" is shown as a and b on two
            // lines.
            tv_description.setText(content.replace("%%", "\n"));
        }
        if (viceTitle != null && !viceTitle.isEmpty()) {
            TextView tv_vice_title = createView.findViewById(R.id.tv_vice_title);
            tv_vice_title.setText(viceTitle);
        }

        TextView tv_skip = createView.findViewById(R.id.tv_skip);
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipCallback.onSkip();
                dialog.dismiss();
            }
        });
        TextView tv_download = createView.findViewById(R.id.tv_download);
        tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCallback.onDownload();
                // In enforced mode the dialog is left open after the download starts, so it stays
                // on screen.
                if (!isEnforce) {
                    dialog.dismiss();
                }
            }
        });

        if (isEnforce) {
            tv_skip.setVisibility(View.GONE);
            // With the skip button gone its spacing is not needed, so the download button's
            // margins are zeroed; the cast assumes the button's parent is a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_download.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            tv_download.setLayoutParams(lp);
            // Back presses and touches outside the dialog no longer dismiss it.
            dialog.setCancelable(false);
        } else {
            tv_skip.setVisibility(View.VISIBLE);
        }

        dialog.show();

        Window dialogWindow = dialog.getWindow();
        activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The width is applied after show() so it takes effect on the shown window; 325 dp is
        // converted to pixels for the current display density.
        p.width = Utils.dpToPx(activity, 325.0F);

        dialog.onWindowAttributesChanged(p);

        dialogWindow.setAttributes(p);
    }

    /**
     * Returns the installed package's versionCode, or -1 if the package info lookup throws.
     */
    public static int getLocalVersionCode(Context context) {
        int versionCode = -1;

        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Hands the APK to the system installer through an ACTION_VIEW intent with the package-archive
     * MIME type; a null or missing file only logs and shows a toast.
     */
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (apkFile != null && apkFile.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, "com.selnorio.micro.client.h5game.fileprovider", apkFile);
                // NEW_TASK is required because the context may not be an Activity, as when this is
                // called from the download receiver.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri,
                        "application/vnd.android.package-archive");
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apkFile),
                        "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } else {
            LogUtils.error("update", "安装失败，目标文件不存在");
            Toast.makeText(context, "安装失败", Toast.LENGTH_LONG).show();
        }
    }
}
