/*
 * Sets up pingback with default wiring. It builds an error reporter that forwards to
 * SimpleExceptionReporter and registers the default URL and parameter appenders in
 * PingbackUrlConfig. It then runs PingbackInitializer with the context, a logger adapter, the core
 * debug flag and one interceptor. Any exception from initialization is logged instead of thrown.
 */
package org.velreren.android.pingback;

import android.content.Context;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.android.pingback.context.DefaultPingbackContext;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.defaults.interceptor.PingbackInterceptor;
import org.velreren.android.pingback.defaults.logger.LoggerAdapter;
import org.velreren.android.pingback.defaults.params.CommonParams;
import org.velreren.android.pingback.defaults.params.NetworkParams;
import org.velreren.android.pingback.error.ErrorReporter;
import org.velreren.basecore.exception.SimpleExceptionReporter;

public class PingbackBootstrap {
    /**
     * 简单初始化
     * @param context Context
     */
    public static void init(Context context) {
        // A null PingbackContext makes the overload use DefaultPingbackContext.
        init(context, null);
    }

    /**
     * 初始化
     * @param context Context
     * @param pingbackContext 动态参数上下文，如果为null则使用默认{@link DefaultPingbackContext}
     */
    public static void init(Context context, PingbackContext pingbackContext) {
        // 后台异常统计工具
        final ErrorReporter reporter = new ErrorReporter() {
            @Override
            public void reportError(String tag, String desc, Throwable e,
                    boolean mayBeTraped, int raRate) {
                // Each error becomes a report in module "analytics" at level 2, passing raRate
                // with a range of 100 along with the tag, description and throwable.
                SimpleExceptionReporter.create()
                        .setModule("analytics")
                        .setLevel(2)
                        .setTag(tag)
                        .setSeedAndRange(raRate, 100)
                        .setDesc(desc)
                        .setThrowable(e, mayBeTraped)
                        .report();
            }
        };

        // Set default params appender
        final CommonParams commonParams = new CommonParams();
        // The registry is filled on every call, before initialization runs. One CommonParams
        // instance serves as the default appender and for both paths, while network-security
        // params come from a separate NetworkParams.
        PingbackUrlConfig registry = PingbackUrlConfig.getInstance();
        registry.setDefaultUrl("http://msg.stats.example/v5/alt/act");
        registry.setDefaultParameterAppender(commonParams);
        registry.setNetworkSecurityParameterAppender(new NetworkParams());
        registry.setParameterAppender("/v5/alt/act", commonParams);
        registry.setParameterAppender("/v5/mbd/act", commonParams);

        // 动态参数上下文
        if (pingbackContext == null) {
            pingbackContext = new DefaultPingbackContext();
        }

        // A second call reaches initialize() and triggers AlreadyInitializedException, which the
        // catch below turns into a log entry.
        try {
            new PingbackInitializer(context)
                    .setPingbackContext(pingbackContext)
                    // 内部使用的Log系统
                    .setLogger(new LoggerAdapter())
                    .setDebugMode(CoreLog.isDebug())
                    // 添加统计数据拦截器
                    .addInterceptor(new PingbackInterceptor())
                    // 异常统计
                    .setErrorReporter(reporter)
                    .initialize();
        } catch (Exception e) {
            // Initialization failures are only logged, so the caller cannot tell that setup did
            // not finish.
            CoreLog.error("PingbackInitHelper", e);
        }
    }
}
