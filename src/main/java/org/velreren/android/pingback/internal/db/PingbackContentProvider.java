/*
 * Exposes the pingback SQLite table through an Android ContentProvider whose authority is the app
 * package name plus a fixed suffix. initialize must run before any URI is matched, because it
 * fills in the static authority, the URI matcher and the code-to-table map. Each CRUD call
 * resolves its URI to a table name and forwards the call to PingbackSQLiteHelper. An unmatched URI
 * gives null from query and insert, and 0 from delete and update.
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

public class PingbackContentProvider extends ContentProvider {
    private static final String AUTHORITY_SUFFIX = ".pingback.provider";

    /** 标识已经执行过了初始化 */
    private static boolean initialized = false;

    /**
     * Package-visible so the data source can build its content URI and batch authority from it; it
     * is null until initialize runs.
     */
    static String authority;

    private final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Maps matcher code 1 to its table; a URI that matches nothing yields NO_MATCH (-1), which has
     * no entry, so getTableName returns null.
     */
    private final static SparseArrayCompat<String> tableNames = new SparseArrayCompat<>(1);

    private PingbackSQLiteHelper databaseHelper;

    private String getTableName(Uri uri) {
        return tableNames.get(uriMatcher.match(uri));
    }

    public static void initialize(Context context) {
        // Only the first call registers the path; later calls, even with another context, keep the
        // first authority.
        if (!initialized) {
            setAuthority(context.getPackageName() + AUTHORITY_SUFFIX);

            uriMatcher.addURI(authority, "pingback_storage", 1);
            tableNames.put(1, "pingback_storage");

            initialized = true;
        }
    }

    private static void setAuthority(String authority) {
        PingbackContentProvider.authority = authority;
    }

    @Override
    public boolean onCreate() {
        // Without a context the provider reports a failed start and databaseHelper stays null.
        Context context = getContext();
        if (context != null) {
            databaseHelper = PingbackSQLiteHelper.getInstance(getContext());
            databaseHelper.openDatabase(false);
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String tableName = getTableName(uri);
        return tableName != null ? databaseHelper.query(tableName, projection, selection, selectionArgs, sortOrder, null) : null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        String tableName = getTableName(uri);
        Uri newUri = null;
        if (tableName != null) {
            long id = databaseHelper.insert(tableName, values);
            // The helper's row id is appended to the request URI, e.g. id 42 gives
            // .../pingback_storage/42, which the caller reads back with ContentUris.parseId.
            newUri = ContentUris.withAppendedId(uri, id);
        }
        return newUri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getTableName(uri);
        return tableName != null ? databaseHelper.delete(tableName, selection, selectionArgs) : 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getTableName(uri);
        return tableName != null ? databaseHelper.update(tableName, values, selection, selectionArgs) : 0;
    }
}
