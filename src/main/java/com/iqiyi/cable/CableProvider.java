/*
 * Exposes one bridge object to other processes through a ContentProvider. Any query returns a
 * cursor built around the CableBridge singleton. getUri builds the authority URI a caller uses to
 * reach the provider running in a given process. onCreate hands the provider's context to
 * CableConfig, and getUri later reads that context for the package name and the main-process
 * check. The numbered empty subclasses share all of this behavior and are kept by @Keep as
 * separate provider classes.
 */
package com.iqiyi.cable;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.iqiyi.cable.util.ProcessUtils;

@SuppressLint("Registered")
public class CableProvider extends ContentProvider {

    /**
     * The main process uses the authority "<package>.cable". Any other process appends its alias,
     * so each process gets its own authority.
     */
    private static final String CONTENT_URI_MAIN = "content://%s.cable/bridge";
    private static final String CONTENT_URI_SUB = "content://%s.cable.%s/bridge";

    public static Uri getUri(String processName) {
        String processNameAlias = null;
        if (!ProcessUtils.isMainProcess(CableConfig.getContext(), processName)) {
            processNameAlias = getSimpleProcessNameAlias(processName);
        }
        String pkgName = CableConfig.getContext().getPackageName();
        // A null alias (main process) or an empty one falls back to the main URI. The alias is
        // empty when the process name ends in ":".
        return TextUtils.isEmpty(processNameAlias) ? Uri.parse(String.format(CONTENT_URI_MAIN, pkgName)) :
                Uri.parse(String.format(CONTENT_URI_SUB, pkgName, processNameAlias));
    }

    /**
     * Keeps only the text after the last colon, then turns dots into underscores so the alias
     * reads as one authority segment. Example: "a:b.c" gives "b_c", and "x.y" with no colon gives
     * "x_y".
     */
    private static String getSimpleProcessNameAlias(String processName) {
        if (processName.contains(":")) {
            processName = processName.substring(processName.lastIndexOf(":") + 1);
        }
        if (processName.contains(".")) {
            processName = processName.replaceAll("\\.", "_");
        }
        return processName;
    }

    @Override
    public boolean onCreate() {
        // CableConfig must be initialized here before getUri or anything else reads
        // CableConfig.getContext().
        CableConfig.init(getContext());
        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri, projection, selection and sort arguments are all ignored. Every query yields a
        // cursor over the same bridge instance.
        return CableCursor.create(CableBridge.getInstance());
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(@NonNull Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Each subclass is an empty copy of CableProvider that inherits all of its behavior.
     */
    @Keep
    public static class P0 extends CableProvider {
    }

    @Keep
    public static class P1 extends CableProvider {
    }

    @Keep
    public static class P2 extends CableProvider {
    }

    @Keep
    public static class P3 extends CableProvider {
    }

    @Keep
    public static class P4 extends CableProvider {
    }

    @Keep
    public static class P5 extends CableProvider {
    }

    @Keep
    public static class P6 extends CableProvider {
    }

    @Keep
    public static class P7 extends CableProvider {
    }

    @Keep
    public static class P8 extends CableProvider {
    }

    @Keep
    public static class P9 extends CableProvider {
    }

    @Keep
    public static class P10 extends CableProvider {
    }

    @Keep
    public static class P11 extends CableProvider {
    }

    @Keep
    public static class P12 extends CableProvider {
    }

    @Keep
    public static class P13 extends CableProvider {
    }

    @Keep
    public static class P14 extends CableProvider {
    }

    @Keep
    public static class P15 extends CableProvider {
    }

    @Keep
    public static class P16 extends CableProvider {
    }

    @Keep
    public static class P17 extends CableProvider {
    }

    @Keep
    public static class P18 extends CableProvider {
    }

    @Keep
    public static class P19 extends CableProvider {
    }

    @Keep
    public static class P20 extends CableProvider {
    }

    @Keep
    public static class P21 extends CableProvider {
    }

    @Keep
    public static class P22 extends CableProvider {
    }

    @Keep
    public static class P23 extends CableProvider {
    }

    @Keep
    public static class P24 extends CableProvider {
    }

    @Keep
    public static class P25 extends CableProvider {
    }

    @Keep
    public static class P26 extends CableProvider {
    }

    @Keep
    public static class P27 extends CableProvider {
    }

    @Keep
    public static class P28 extends CableProvider {
    }

    @Keep
    public static class P29 extends CableProvider {
    }
}
