/*
 * Lets the app's other processes reach the main process through a content provider whose authority
 * is the package name plus ".qycontext". queryData becomes a call() whose method name is the key.
 * The answer is a Bundle with the value under "data", and only "backpop_info" has one. Activity
 * reports come in as update() on a URI whose last segment is "appstatus" and go to
 * AppStatusMonitor. query, insert, delete and getType do nothing.
 */
package org.velreren.context.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.context.back.BackPopLayerManager;
import org.velreren.context.monitor.AppStatusMonitor;

/**
 * Carries the app's context state between its processes; it runs in the main process. Other
 * processes report their activity state with an update of "appstatus" (to AppStatusMonitor) and
 * read the main process's back-popup info with queryData("backpop_info").
 */
public class QyContextProvider extends ContentProvider {
    private static final String TAG = "QyContextProvider";
    public static final String AUTHORITY_SUFFIX = ".qycontext";
    public static final String KEY_APP_STATUS = "appstatus";
    public static final String KEY_BACKPOP_INFO = "backpop_info";
    private static final String EXTRA_DATA = "data";

    public static Uri buildUri(Context context, String key) {
        return Uri.parse("content://" + context.getPackageName() + AUTHORITY_SUFFIX + "/" + key);
    }

    /**
     * The main process's value for the key, or null when there is none or it cannot be reached.
     */
    public static Object queryData(Context context, String key) {
        try {
            // The key is used both as the URI path and as the method name, and call() reads only
            // the method name.
            Bundle result = context.getContentResolver().call(buildUri(context, key), key, null, null);
            if (result != null) {
                // The parcelable inside is read with this class's loader, because the bundle's
                // default loader may not find the app's own classes.
                result.setClassLoader(QyContextProvider.class.getClassLoader());
                return result.getParcelable(EXTRA_DATA);
            }
        } catch (RuntimeException e) {
            // Failures to reach the provider, such as an unknown authority, come as runtime
            // exceptions. They are logged and end as null, so callers cannot tell them apart from
            // "no value".
            CoreLog.error(TAG, "queryData ", key, " failed: ", e);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(@NonNull String method, String arg, Bundle extras) {
        if (KEY_BACKPOP_INFO.equals(method)) {
            Bundle result = new Bundle();
            result.putParcelable(EXTRA_DATA, BackPopLayerManager.getInstance().getPopupInfo());
            return result;
        }
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The result 1 reports one handled row. Any path other than "appstatus" throws instead of
        // returning 0.
        if (KEY_APP_STATUS.equals(uri.getLastPathSegment())) {
            AppStatusMonitor.getInstance().updateProcessActivity(getContext(), values);
            return 1;
        }
        throw new IllegalArgumentException("unknown uri: " + uri);
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Nothing is served as a cursor, because data moves only through call() and update().
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
