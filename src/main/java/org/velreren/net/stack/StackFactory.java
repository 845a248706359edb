package org.velreren.net.stack;

import android.content.Context;

import org.velreren.net.NetworkConfig;

public interface StackFactory {

    /**
     * 请求创建一个HttpStack
     */
    HttpStack createStack(Context context, NetworkConfig.Builder baseConfig);
}
