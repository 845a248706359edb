/*
 * Sends analytics events for the H5 game client by posting string maps to the NetConfig base URL
 * through HttpHelper. Every report method builds a new map with the same common fields: channel
 * from ChannelInfo, device id from DeviceIds, game id from AppState and the fixed terminal value.
 * It then adds the wd_func event id and the fields for that event. The callbacks only log the
 * outcome, except for exit-dialog code 2, whose callback ends the process once the post completes
 * either way.
 */
package com.selnorio.micro.client.h5game.report;

import android.content.Context;

import com.selnorio.micro.client.h5game.net.ExceptionHandle;
import com.selnorio.micro.client.h5game.net.HttpHelper;
import com.selnorio.micro.client.h5game.net.NetConfig;
import com.selnorio.micro.client.h5game.net.ResponseCallback;
import com.selnorio.micro.client.h5game.utils.LogUtils;

import java.util.HashMap;

/**
 * 运营核心wd_func
 * wd_func=1  客户端启动
 * wd_func=2   加载url
 * wd_func=3   成功加载url
 * wd_func=4   加载url失败
 * 其余取值见下方投递的事件id
 */
public class StatsReporter {
    /**
     * Created lazily by getInstance. The class holds no other instance state, so all reports go
     * through stateless methods on this one object.
     */
    private static StatsReporter instance;

    /**
     * These keys are the field names the server receives, so renaming one changes the reported
     * data.
     */
    public final static String qd_source_key = "qd_source";// 渠道qd_id
    public final static String qiyi_id_key = "qiyi_id";// 上报deviceid
    public final static String game_id_key = "game_id2";// game_id
    public final static String terminal_key = "terminal";// 端口类型

    public final static String wd_func_key = "wd_func";//事件id
    public final static String kernel_type_key = "kernel_type";// 加载模式
    public final static String fail_type_key = "fail_type";// 失败类型
    public final static String fail_code_key = "fail_code";// 失败代码
    public final static String fail_msg_key = "fail_msg";// 失败信息
    public final static String url_key = "url";// url
    public final static String uid_key = "uid";// 用户id
    public final static String share_qd_key = "share_qd";// 分享渠道

    //kernel_type取值
    public final static int kernel_type_webview = 1;// 纯h5
    public final static int kernel_type_falcon = 2;// 猎户

    // 投递的事件id
    public final static int START_CLIENT = 1;// 启动游戏中心
    public final static int LOAD_GAME = 2;// 加载h5
    public final static int LOAD_SUCCESS = 3;// 加载成功
    public final static int LOAD_FAIL = 4;// 加载失败
    /**
     * reportExitDialog produces these four ids from its own caller codes; callers do not pass them
     * directly.
     */
    public final static int SHOW_EXIT = 5;// 游戏内退出点击
    public final static int CONFIRM_EXIT = 6;// 游戏内点击确定退出
    public final static int CANCEL_EXIT = 7;// 游戏退出弹框点击取消

    public final static int CLOSE_EXT = 8;//通过客户端弹框关闭游戏


    /**
     * reportShare sends its event argument unchanged as wd_func, so callers are expected to pass
     * one of these share ids.
     */
    public final static int SHARE_BTN = 9;//分享点击事件
    public final static int SHARE_SUCCESS = 10;//分享成功事件
    public final static int SHARE_FAIL = 11;//分享失败事件
    public final static int SHARE_CANCEL = 12;//分享取消事件
    // 投递ext->terminal
    public final static int terminal_value = 3;

    //投递数据 ext->fail_type
    public static final int fail_type_value = 24;


    /**
     * Private so that the only instance is the one created through getInstance.
     */
    private StatsReporter() {
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static StatsReporter getInstance() {
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    instance = new StatsReporter();
                }
            }
        }
        return instance;
    }


    /**
     * 投递游戏中心启动数据
     */
    public void reportAppStart(Context context) {
        // A fresh map per call means concurrent reports never share or overwrite each other's
        // fields.
        HashMap<String, String> map = new HashMap<>();
        map.put(qd_source_key, ChannelInfo.getChannel(context));
        map.put(qiyi_id_key, DeviceIds.getDeviceId(context));
        map.put(game_id_key, AppState.getInstance().getGameId());
        map.put(terminal_key, String.valueOf(terminal_value));
        map.put(wd_func_key, String.valueOf(START_CLIENT));
        // No retry is made: a failed post is logged and the event is dropped.
        HttpHelper.post(NetConfig.getInstance().getBaseUrl(), map, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String jsonObject) {
                LogUtils.debug("postAppStartData", "启动投递成功");
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                LogUtils.error("postAppStartData", "启动投递失败");
            }
        });
    }

    /**
     * 投递开始加载url数据
     */
    public void reportLoadUrl(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put(qd_source_key, ChannelInfo.getChannel(context));
        map.put(qiyi_id_key, DeviceIds.getDeviceId(context));
        // game_id2set参数
        map.put(game_id_key, AppState.getInstance().getGameId());
        // terminal 固定值
        map.put(terminal_key, String.valueOf(terminal_value));
        map.put(wd_func_key, String.valueOf(LOAD_GAME));
        // Unlike the start report, load reports also send the kernel type that AppState currently
        // holds.
        map.put(kernel_type_key, String.valueOf(AppState.getInstance().getKernelType()));
        HttpHelper.post(NetConfig.getInstance().getBaseUrl(), map, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String jsonObject) {
                LogUtils.debug("postStartLoadUrl", "加载url投递成功");
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                LogUtils.error("postStartLoadUrl", "加载url投递失败");
            }
        });
    }

    /**
     * 投递url加载成功
     */
    public void reportLoadSuccess(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put(qd_source_key, ChannelInfo.getChannel(context));
        map.put(qiyi_id_key, DeviceIds.getDeviceId(context));
        // game_id2set参数
        map.put(game_id_key, AppState.getInstance().getGameId());
        // terminal 固定值
        map.put(terminal_key, String.valueOf(terminal_value));
        map.put(wd_func_key, String.valueOf(LOAD_SUCCESS));
        map.put(kernel_type_key, String.valueOf(AppState.getInstance().getKernelType()));
        HttpHelper.post(NetConfig.getInstance().getBaseUrl(), map, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String jsonObject) {
                LogUtils.debug("postLoadUrlSuccess", "成功加载url投递成功");
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                LogUtils.error("postLoadUrlSuccess", "成功加载url投递失败");
            }
        });
    }

    /**
     * 投递url加载失败
     */
    public void reportLoadFail(Context context, int fail_code, String fail_msg, String real_url) {
        HashMap<String, String> map = new HashMap<>();
        map.put(qd_source_key, ChannelInfo.getChannel(context));
        map.put(qiyi_id_key, DeviceIds.getDeviceId(context));
        // game_id2set参数
        map.put(game_id_key, AppState.getInstance().getGameId());
        // terminal 固定值
        map.put(terminal_key, String.valueOf(terminal_value));
        map.put(wd_func_key, String.valueOf(LOAD_FAIL));
        map.put(kernel_type_key, String.valueOf(AppState.getInstance().getKernelType()));
        // fail_type is always the fixed fail_type_value. fail_code, fail_msg and the URL are sent
        // exactly as the caller passes them, null included.
        map.put(fail_type_key, String.valueOf(fail_type_value));
        map.put(fail_code_key, String.valueOf(fail_code));
        map.put(fail_msg_key, fail_msg);
        map.put(url_key, real_url);
        HttpHelper.post(NetConfig.getInstance().getBaseUrl(), map, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String jsonObject) {
                LogUtils.debug("postLoadUrlFail", "加载url失败，投递成功");
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                LogUtils.error("postLoadUrlFail", "加载url失败，投递失败");
            }
        });
    }

    /**
     * 投递弹框点击按钮数据
     */
    public void reportExitDialog(Context context, int event) {
        HashMap<String, String> map = new HashMap<>();
        map.put(qd_source_key, ChannelInfo.getChannel(context));
        map.put(qiyi_id_key, DeviceIds.getDeviceId(context));
        // game_id2set参数
        map.put(game_id_key, AppState.getInstance().getGameId());
        // terminal 固定值
        map.put(terminal_key, String.valueOf(terminal_value));
        // Maps caller codes to event ids: 1 becomes SHOW_EXIT (5), 3 becomes CANCEL_EXIT (7), 2
        // and 5 both become CONFIRM_EXIT (6), and 4 becomes CLOSE_EXT (8).
        switch (event) {
            case 1:
                map.put(wd_func_key, String.valueOf(SHOW_EXIT));
                break;
            case 3:
                map.put(wd_func_key, String.valueOf(CANCEL_EXIT));
                break;
            case 2:
            case 5:
                map.put(wd_func_key, String.valueOf(CONFIRM_EXIT));
                break;
            case 4:
                map.put(wd_func_key, String.valueOf(CLOSE_EXT));
                break;
            // An unknown code is logged, and the report is still posted, but without any wd_func
            // field.
            default:
                LogUtils.error("postExitDialog","type is "+event);
                break;
        }
        map.put(kernel_type_key, String.valueOf(AppState.getInstance().getKernelType()));
        // Only the exit report carries uid. UserSession gives "" when no user id is set.
        map.put(uid_key, UserSession.getInstance().getUid());
        HttpHelper.post(NetConfig.getInstance().getBaseUrl(), map, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String jsonObject) {
                // The exit runs inside the callback so that the post finishes before the process
                // ends. Code 5 reports the same confirm event but does not exit.
                LogUtils.debug("postExitDialog", "退出引导框，投递成功 type = " + event);
                // 类型2投递完成后退出进程
                if(event == 2){
                    exitProcess();
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                LogUtils.error("postExitDialog", "退出引导框，投递失败 type = " + event);
                // The error path exits as well, so confirming exit always closes the game whether
                // or not the report reached the server.
                if(event == 2){
                    exitProcess();
                }
            }
        });
    }


    /**
     * 投递分享点击trackerid id
     */
    public void reportShare(Context context,String trackerid, int event) {
        HashMap<String, String> map = new HashMap<>();
        map.put(qd_source_key, ChannelInfo.getChannel(context));
        map.put(qiyi_id_key, DeviceIds.getDeviceId(context));
        // game_id2set参数
        map.put(game_id_key, AppState.getInstance().getGameId());
        // terminal 固定值
        map.put(terminal_key, String.valueOf(terminal_value));
        //分享渠道
        map.put(share_qd_key, trackerid);
        map.put(kernel_type_key, String.valueOf(AppState.getInstance().getKernelType()));
        map.put(wd_func_key, String.valueOf(event));//事件id

        HttpHelper.post(NetConfig.getInstance().getBaseUrl(), map, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String jsonObject) {
                LogUtils.debug("postLoadUrlFail", "分享，投递成功");
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                LogUtils.error("postLoadUrlFail", "分享，投递失败");
            }
        });


    }

    // 退出进程
    public static void exitProcess() {
        // Ends the whole process at once with status 0. Nothing after this call runs, including
        // pending reports.
        System.exit(0);
    }

}
