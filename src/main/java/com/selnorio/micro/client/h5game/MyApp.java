package com.selnorio.micro.client.h5game;

import android.app.Application;
import android.content.Context;

import org.velreren.basecore.imageloader.ImageLoaderFacade;
import com.iqiyi.passportsdk.PassportCallback;
import com.iqiyi.passportsdk.ClientParams;
import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportModule;
import com.iqiyi.passportsdk.PassportSync;
import com.iqiyi.passportsdk.PreferenceStore;
import com.iqiyi.passportsdk.http.PassportHttpProxy;
import com.selnorio.micro.client.h5game.ads2.AdSdkManager;
import com.selnorio.micro.client.h5game.passport.UserRecordOperator;
import com.selnorio.micro.client.h5game.share.ShareDebugLogger;
import com.velreren.share.delegate.ShareDelegate;
import com.selnorio.micro.client.h5game.share.ShareImageLoader;
import com.selnorio.micro.client.h5game.share.ShareToast;
import com.selnorio.micro.client.h5game.utils.ShareUtils;
import com.velreren.security.fingerprint.FingerPrintModule;
import com.velreren.share.ShareConfig;
import com.sylaro.adplus.ADP;

import org.velreren.android.pingback.PingbackBootstrap;
import org.velreren.basecore.db.EndRegister;
import org.velreren.basecore.global.AppGlobals;
import org.velreren.basecore.jobquequ.JobExecutor;
import org.velreren.context.ContextHelper;
import org.velreren.net.HttpLog;
import org.velreren.net.HttpManager;
import org.velreren.video.module.icommunication.ModuleManager;

public class MyApp extends Application {
    private static Application sInstance;
    private static final String APPID = "YOUR_ADP_APP_ID";
    private UserRecordOperator userRecord;
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoaderFacade.initFresco(this);
        MyApp.sInstance = this;
        //设置分享平台woid信息
        ShareUtils.initShareConfig();
        ADP.getInstance().init(this, APPID);
        //初始化分享
        initShare();
        //初始化网络框架
        initNetwork();
        //初始pingback
        PingbackBootstrap.init(this);
        AppGlobals.application = this;
        ContextHelper.context = this;
        initUserRecord();
        initPassport(this);
        //需要把以下两个module注册到中央机关
        ModuleManager.getInstance().registerModule("passport", PassportModule.getInstance());
        ModuleManager.getInstance().registerModule("fingerprint", FingerPrintModule.getInstance());
        //加载广告SDK
        AdSdkManager.init(this);
    }

    public static Application getInstance() {
        return sInstance;
    }

    private void initUserRecord() {
        userRecord = new UserRecordOperator(this);
        new EndRegister(this);
    }

    /**
     * 初始化登录账号相关信息: the passport SDK gets the app's parts (the user table keeps the
     * signed-in user across restarts), then the stored user is refreshed.
     */
    private void initPassport(final Context context) {
        PassportManager.setConfig(new com.iqiyi.passportsdk.api.PassportConfig.Builder()
                .setHttpProxy(new PassportHttpProxy())
                .setGetter(new ClientParams())
                .setBasecore(new PreferenceStore())
                .setCache(userRecord)
                .build());
        PassportConfig.callback = new PassportCallback() {
            @Override
            public void invoke() {
                com.selnorio.micro.client.h5game.passport.PassportHandler.handle(context);
            }
        };
        // 拉取账号信息
        JobExecutor.post(new Runnable() {
            @Override
            public void run() {
                PassportSync.syncUserInfo(false);
            }
        }, "initPassport");
    }
    private void initNetwork() {
        HttpLog.setDebug(true);
        HttpManager.Builder mBuilder = new HttpManager.Builder().cacheDir(getDir(
                "qiyi_http_cache", MODE_PRIVATE));
        mBuilder.addCertificate(getResources().openRawResource(R.raw.global_sign_iqiyi));
        HttpManager.getInstance().init(this, mBuilder);
    }
    /**
     * 初始化分享的相关信息
     */
    private void initShare() {
        ShareConfig configure =
                new ShareConfig.Builder()
                        .setDebugLog(new ShareDebugLogger())
                        .setToast(new ShareToast())
                        .setImageLoader(new ShareImageLoader())
                        .setAppId("YOUR_QQ_APP_ID")
                        .setAppSecret("YOUR_WECHAT_APP_ID")
                        .setAccessKey("")
                        .setRedirectUrl("")
                        .setScope("")
                        .build();
        ShareDelegate.getInstance().init(configure);
    }
}
