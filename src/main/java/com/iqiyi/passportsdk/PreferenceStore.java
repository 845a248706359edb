/*
 * Serves as the default BasecoreProxy that PassportManager's config builds. Each read or write
 * opens the named preferences file through the application context, and post hands work to one
 * Handler on the main thread.
 */
package com.iqiyi.passportsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.iqiyi.passportsdk.api.BasecoreProxy;

import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.ImageLoaderFacade;

/**
 * The host services PassportManager uses while no host has set its own: the app's shared
 * preferences (sp names the file), its image loader, toasts, and the main thread for post.
 */
public class PreferenceStore implements BasecoreProxy {

    /**
     * Bound to the main looper when the object is built, so post called from any thread runs the
     * runnable on the main thread, after what is already queued there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Looked up on every call rather than kept; Android hands back the same SharedPreferences
     * instance for a file name within a process. PassportManager.getApplicationContext() must be
     * non-null by the first call.
     */
    private static SharedPreferences prefs(String sp) {
        return PassportManager.getApplicationContext().getSharedPreferences(sp, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String name, String sp) {
        // A missing key reads as "", as the three-argument overload does with def "".
        return prefs(sp).getString(name, "");
    }

    @Override
    public int getInt(String name, int def, String sp) {
        return prefs(sp).getInt(name, def);
    }

    @Override
    public long getLong(String name, long def, String sp) {
        return prefs(sp).getLong(name, def);
    }

    @Override
    public boolean getBoolean(String name, boolean def, String sp) {
        return prefs(sp).getBoolean(name, def);
    }

    @Override
    public String getString(String name, String def, String sp) {
        return prefs(sp).getString(name, def);
    }

    @Override
    public void putString(String name, String value, String sp) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read right after sees the value (PassportSession.getLastUserUid after saveLastUser), but
        // a crash before the write can lose it.
        prefs(sp).edit().putString(name, value).apply();
    }

    @Override
    public void putInt(String name, int value, String sp) {
        prefs(sp).edit().putInt(name, value).apply();
    }

    @Override
    public void putLong(String name, long value, String sp) {
        prefs(sp).edit().putLong(name, value).apply();
    }

    @Override
    public void putBoolean(String name, boolean value, String sp) {
        prefs(sp).edit().putBoolean(name, value).apply();
    }

    @Override
    public void remove(String name, String sp) {
        prefs(sp).edit().remove(name).apply();
    }

    /** Empties the whole file sp. */
    @Override
    public void clear(String name, String sp) {
        // name is not used.
        prefs(sp).edit().clear().apply();
    }

    /** Stores name with an empty value. */
    @Override
    public void putString(String name, String sp) {
        putString(name, "", sp);
    }

    @Override
    public void loadImage(Context context, String url, boolean resizable, AbstractImageLoader.ImageLoadListener listener) {
        // The flag reaches the image loader inverted: resizable true passes false.
        ImageLoaderFacade.loadImage(context, url, !resizable, listener);
    }

    @Override
    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(Context context, int res) {
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(Context context, String msg, int time) {
        // time goes to Toast as its duration unchanged, e.g. Toast.LENGTH_LONG.
        Toast.makeText(context, msg, time).show();
    }

    @Override
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
