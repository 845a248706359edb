/*
 * Contract for building an HttpStack from a context and the manager's builder configuration.
 */
package org.velreren.net.stack;

import android.content.Context;

import org.velreren.net.HttpManager;

public interface StackFactory {

    /**
     * 请求创建一个HttpStack
     */
    HttpStack createStack(Context context, HttpManager.Builder baseConfig);
}
