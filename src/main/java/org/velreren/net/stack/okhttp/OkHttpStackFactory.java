/*
 * Supplies OkHttpStack as the HttpStack implementation; each createStack call builds a new stack
 * and therefore a new OkHttp client.
 */
package org.velreren.net.stack.okhttp;

import android.content.Context;

import org.velreren.net.HttpManager;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.StackFactory;

public class OkHttpStackFactory implements StackFactory {
    @Override
    public HttpStack createStack(Context context, HttpManager.Builder builder) {
        return new OkHttpStack(context, builder);
    }
}
