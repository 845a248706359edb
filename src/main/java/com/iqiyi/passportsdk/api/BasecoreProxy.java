/*
 * Host-supplied services the passport code calls through one interface. They cover typed reads and
 * writes that each take a trailing sp argument, plus image loading, toasts and posting a Runnable.
 */
package com.iqiyi.passportsdk.api;

import android.content.Context;

import org.velreren.basecore.imageloader.AbstractImageLoader;

public interface BasecoreProxy {

    /**
     * Unlike the three-argument getString below, this one takes no default value.
     */
    String getString(String name, String sp);

    int getInt(String name, int def, String sp);

    long getLong(String name, long def, String sp);

    boolean getBoolean(String name, boolean def, String sp);

    String getString(String name, String def, String sp);

    void putString(String name, String value, String sp);

    void putInt(String name, int value, String sp);

    void putLong(String name, long value, String sp);

    void putBoolean(String name, boolean value, String sp);

    void remove(String name, String sp);

    void clear(String name, String sp);

    /**
     * Takes no value argument, unlike the three-argument putString above.
     */
    void putString(String name, String sp);

    void loadImage(Context context, String url, boolean resizable, AbstractImageLoader.ImageLoadListener listener);

    void showToast(Context context, String msg);

    void showToast(Context context, int res);

    void showToast(Context context, String msg, int time);

    void post(Runnable runnable);
}
