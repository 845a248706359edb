/*
 * Collects static helpers for the H5 game screens: building and reading query strings on http(s)
 * URLs, checking whether fixed packages are installed, opening the game center in a browser or
 * through a custom URI scheme, and showing modal dialogs. The URL builders share hasQuery to
 * choose between '?' and '&' when appending. The exit dialogs send each step to StatsReporter
 * using the action codes defined at the top of the class, and their confirm button closes the
 * banner ad before it finishes or navigates the Activity. Every dialog helper sets its window
 * width with dpToPx after show().
 */
package com.selnorio.micro.client.h5game.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnorio.micro.client.h5game.HomeActivity;
import com.selnorio.micro.client.h5game.R;
import com.selnorio.micro.client.h5game.ads.BannerAdUtils;
import com.selnorio.micro.client.h5game.report.StatsReporter;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class Utils {

    //点击退出按钮弹出对话框
    public static final int SHOW_EXIT_DIALOG = 1;
    //点击退出按钮弹出对话框  点击确认按钮
    public static final int CONFIRM_EXIT = 2;
    //点击退出按钮弹出对话框  点击取消按钮
    public static final int CANCEL_EXIT = 3;
    //点击退出按钮弹出对话框  点击关闭按钮
    public static final int CLOSE_EXIT_DIALOG = 4;

    //退出游戏
    public static final int CONFIRM_EXIT_GAME = 5;

    /**
     * 获取带有from参数的地址
     */
    public static String appendFromParam(String baseUrl,String fromValue){
        String result = null;
        if(TextUtils.isEmpty(baseUrl)){
            return result;
        }
        if (baseUrl.startsWith("http:") || baseUrl.startsWith("https:")) {
            if (!TextUtils.isEmpty(fromValue)) {
                if (hasQuery(baseUrl)) {
                    baseUrl += "&";
                } else {
                    baseUrl += "?";
                }
                baseUrl = baseUrl + "from=" + fromValue;
            }
        }
        result = baseUrl;
        LogUtils.debug("getParamsUrl", "url is " + result);
        return result;
    }
    public static String buildUrl(String url, HashMap<String, String> params, String encoding) {
        String result = "";
        String encode = encoding;
        if (params != null && params.size() != 0 && !TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(encode)) {
                encode = "UTF-8";
            }
            StringBuffer tmp = new StringBuffer();
            int flag = 0;
            try {
                for (String key : params.keySet()) {
                    if (flag > 0) {
                        tmp.append("&");
                    }
                    tmp.append(String.format("%s=%s", key, URLEncoder.encode(TextUtils.isEmpty(params.get(key)) ? "" : params.get(key), encode)));
                    flag++;
                }
                // Android's default charset is UTF-8, so decoding the UTF-8 bytes again leaves the
                // joined text unchanged.
                result = url + "?" + new String(tmp.toString().getBytes("UTF-8"));
            } catch (Exception e) {
                LogUtils.error("format", "format error:" + e);
            }
            return result;
        } else {
            return "";
        }
    }

    /**
     * 地址拼接
     * @param baseUrl 基地址
     * @param key     添加的参数
     * @param value   添加的参数
     */
    public static String appendParam(String baseUrl, String key, String value) {
        String result = null;
        if (TextUtils.isEmpty(baseUrl)) {
            return result;
        }
        if ((baseUrl.startsWith("http:") || baseUrl.startsWith("https:"))
                && !TextUtils.isEmpty(key) && (!TextUtils.isEmpty(value))) {
            if (hasQuery(baseUrl)) {
                baseUrl += "&";
            } else {
                baseUrl += "?";
            }
            baseUrl = baseUrl + key + "=" + value;
        } else {
            LogUtils.error("getWithParamUrl", "url = " + baseUrl + "\n key = " + key + "\n value = " + value);
        }
        result = baseUrl;
        LogUtils.debug("getWithParamUrl", "url is " + result);
        return result;
    }

    /**
     * 获取url中的参数
     */
    public static String getParam(String url, String key) {
        LogUtils.debug("getParam", "url is " + url + ";    key is " + key);
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(key)){
            return null;
        }
        String param = null;
        //解析url中的参数
        String params = null;
        if(url.indexOf("?") >= 0){
            int index = url.indexOf("?");
            params = url.substring(index + 1);
        }else{
            return param;
        }

        String[] paramsArray = params.split("&");
        for(String str : paramsArray){
            if(str.startsWith(key + "=")){
                param = str;
                param = param.replace(key + "=", "");
                break;
            }
        }

        LogUtils.debug("getParam", "param is " + param);

        return param;
    }

    /**
     * True only when java.net.URL parses the string and finds a non-empty query. A malformed URL,
     * or one ending in a bare '?', gives false, and the parse exception is printed rather than
     * thrown.
     */
    public static boolean hasQuery(String baseUrl){
        boolean result = false;
        try {
            URL url = new URL(baseUrl);
            String tmp = url.getQuery();
            if (!TextUtils.isEmpty(tmp)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Only logs that a broadcast arrived and reads nothing from the intent.
     */
    public class ShortCutReceiver extends BroadcastReceiver {
        public ShortCutReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug("ShortCutReceiver", "ShortCutReceiver");
        }
    }

    /**
     * 检测支付宝是否安装。
     *
     * @param context 上下文环境。
     * @return 是否安装。
     */
    public static boolean isAlipayInstalled(Context context) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that is caught and turned into false; flags 0 asks for no extra details. The two checks
        // below follow the same pattern with their own package names.
        boolean installed = false;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo("com.eg.android.AlipayGphone", 0);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }

    public static boolean isWechatInstalled(Context context) {
        boolean installed = false;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo("com.tencent.mm", 0);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return installed;
    }

    public static boolean isQiyiInstalled(Context context) {
        boolean installed = false;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo("com.velreren.video", 0);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        return installed;
    }

    /**
     * 在浏览器中打开H5游戏中心首页
     */
    public static void openH5GameCenter(Context mContext) {
        String INIT_URL = "http://portal.example/?startfrom=h5_client";
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(INIT_URL);
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context such as the
        // application. startActivity is not wrapped here, so if no app can view the URL the
        // exception reaches the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(content_url);
        mContext.startActivity(intent);
    }

    /**
     * 跳转游戏中心打开指定的H5游戏
     */
    public static void launchGameCenter(Context mContext, String buildData) {
        // When the package is missing, the browser page is opened first; the scheme launch below
        // still runs, and if it throws the error is only logged.
        if (!Utils.isQiyiInstalled(mContext)) {
            openH5GameCenter(mContext);
        }
        //URL编码两次
        try {
            buildData = "{\"biz_params\":{\"biz_sub_id\":\"3\",\"biz_extend_params\":\"{βh5urlβ:β" + buildData + "β}\",\"biz_statistics\":\"\"}}";
            String encode1 = URLEncoder.encode(buildData, "UTF-8");
            // Because the text is encoded twice, the receiver has to decode it twice: '{' becomes
            // '%7B' after the first pass and '%257B' after the second, and a space becomes '+' and
            // then '%2B'.
            String encode2 = URLEncoder.encode(encode1, "UTF-8");
            Uri uri = Uri.parse("iqiyi://mobile/register_business/game?pluginParams=" + encode2);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtils.error("lanchGameCenter", "game sdk launch gamecenter H5 game center error:"+e.getMessage());
        }
    }

    public static void showNeedAliDialog(Activity context){
        //填充对话框的布局
        View inflate = context.getLayoutInflater().inflate(R.layout.layout_need_ali, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(inflate);
        final AlertDialog dialog = builder.create();
        // setCancelable(false) ignores the back key and outside touches, so btn_confirm is the
        // only way to close this dialog.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.color_4D000000);
        TextView tvConfirm = (TextView) inflate.findViewById(R.id.btn_confirm);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消弹出框
                dialog.dismiss();
            }
        });

        dialog.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager m = context.getWindowManager();
        m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
        // dpToPx turns 325dp into pixels for this screen, for example 650 at density 2.0. The
        // width is written after show(), onto the attributes of the window as shown.
        p.width = dpToPx(context, 325); //宽度为325dp
        dialog.onWindowAttributesChanged(p);
        dialogWindow.setAttributes(p);
    }

    /**
     * Works like showNeedAliDialog, but inflates layout_need_wx.
     */
    public static void showNeedWxDialog(Activity context){
        //填充对话框的布局
        View inflate = context.getLayoutInflater().inflate(R.layout.layout_need_wx, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(inflate);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.color_4D000000);
        TextView tvConfirm = (TextView) inflate.findViewById(R.id.btn_confirm);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消弹出框
                dialog.dismiss();
            }
        });

        dialog.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager m = context.getWindowManager();
        m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
        p.width = dpToPx(context, 325); //宽度为325dp
        dialog.onWindowAttributesChanged(p);
        dialogWindow.setAttributes(p);
    }

    /**
     * goBackToOrigin为true时返回上一页，否则关闭当前页面
     * isExitApp表示是否为退出应用触发的退出，仅影响统计的类型
     */
    public static void showExitDialog(final Activity context, final boolean goBackToOrigin,final boolean isExitApp){
        //填充对话框的布局
        View inflate = context.getLayoutInflater().inflate(R.layout.layout_exit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(inflate);
        final AlertDialog dialog = builder.create();
        // The close icon and the cancel button each report their own code before dismissing, and
        // only the three buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.color_4D000000);
        ImageView iv_close = (ImageView) inflate.findViewById(R.id.iv_close);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消弹出框
                StatsReporter.getInstance().reportExitDialog(context,CLOSE_EXIT_DIALOG);
                dialog.dismiss();
            }
        });
        TextView tv_exit = (TextView) inflate.findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BannerAdUtils.getInstance().closeBanner(context);
                // Confirm dismisses the dialog and closes the banner first. With goBackToOrigin
                // false the Activity finishes, reported as CONFIRM_EXIT when isExitApp is set and
                // as CONFIRM_EXIT_GAME otherwise. With it true, CONFIRM_EXIT_GAME is reported and
                // the Activity steps back in its history.
                if(!goBackToOrigin){
                    if(isExitApp) {
                        StatsReporter.getInstance().reportExitDialog(context, CONFIRM_EXIT);
                    }else{
                        StatsReporter.getInstance().reportExitDialog(context, CONFIRM_EXIT_GAME);
                    }
                    context.finish();
                }else{
                    StatsReporter.getInstance().reportExitDialog(context, CONFIRM_EXIT_GAME);
                    try {
                        // Going back needs a HomeActivity; for any other Activity the cast throws,
                        // the exception is printed, and the dialog simply stays closed.
                        HomeActivity homeActivity = (HomeActivity) context;
                        homeActivity.goBackInHistory();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        TextView tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消弹出框
                StatsReporter.getInstance().reportExitDialog(context,CANCEL_EXIT);
                dialog.dismiss();

            }
        });
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager m = context.getWindowManager();
        m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
        p.width = dpToPx(context, 325); //宽度为325dp
        dialog.onWindowAttributesChanged(p);
        dialogWindow.setAttributes(p);
        // SHOW_EXIT_DIALOG is reported once per opening, after the dialog is shown and sized.
        StatsReporter.getInstance().reportExitDialog(context,SHOW_EXIT_DIALOG);

    }

    /**
     * Same dialog and reports as showExitDialog, without the isExitApp choice. Confirm reports
     * CONFIRM_EXIT_GAME and finishes the Activity only when goBackToOrigin is false; when it is
     * true, confirm just dismisses the dialog and closes the banner, with no confirm report.
     */
    public static void showExitDialogSimple(final Activity context, final boolean goBackToOrigin){
        //填充对话框的布局
        View inflate = context.getLayoutInflater().inflate(R.layout.layout_exit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(inflate);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.color_4D000000);
        ImageView iv_close = (ImageView) inflate.findViewById(R.id.iv_close);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消弹出框
                StatsReporter.getInstance().reportExitDialog(context,CLOSE_EXIT_DIALOG);
                dialog.dismiss();
            }
        });
        TextView tv_exit = (TextView) inflate.findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BannerAdUtils.getInstance().closeBanner(context);
                if(!goBackToOrigin){
                    StatsReporter.getInstance().reportExitDialog(context, CONFIRM_EXIT_GAME);
                    context.finish();
                }
            }
        });
        TextView tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消弹出框
                StatsReporter.getInstance().reportExitDialog(context,CANCEL_EXIT);
                dialog.dismiss();
            }
        });
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager m = context.getWindowManager();
        m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
        p.width = dpToPx(context, 325); //宽度为325dp
        dialog.onWindowAttributesChanged(p);
        dialogWindow.setAttributes(p);

        StatsReporter.getInstance().reportExitDialog(context, SHOW_EXIT_DIALOG);
    }

    public static void dismissDialog(Dialog d){
        try{
            // Dismisses only a non-null dialog whose window exists and is showing. Any exception
            // is printed and swallowed, so callers can pass a dialog in any state.
            if(d != null && d.getWindow() != null && d.isShowing()){
                d.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast truncates rounds to the nearest pixel. For example, 325dp
        // at density 1.5 is 487.5, plus 0.5 is 488.0, which gives 488.
        return (int) (dpValue * scale + 0.5f);
    }
}
