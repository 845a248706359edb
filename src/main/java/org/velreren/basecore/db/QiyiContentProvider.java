/*
 * Static state (the tables map, the authority and one AppAdapter) is shared by the static register
 * methods and the provider instance. query, insert, update and delete resolve the table from the
 * URI's last segment against that map and run on the adapter's writable database, notifying
 * observers of the URI when rows change. The open helper walks a copy of the map when SQLite asks
 * for create, upgrade or downgrade, so tables must be registered before the database first opens.
 * Every read and write of the map holds the class lock.
 */
package org.velreren.basecore.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.jobquequ.JobExecutor;

/**
 * The app's shared database behind a content provider. Each module registers its tables with
 * their create and upgrade steps (register / registerTable) before the first access; a table's
 * rows are reached through {@link #createUri(String)}. An end register (a TableRegister whose
 * isEndRegister is true) marks the end of registration: the database is then opened in the
 * background, so every registered table is created or upgraded at once.
 * <p>
 * insert first asks the table which rows the new values stand for (whereClause/whereArgs): when
 * some match they are updated, else the row is inserted (replacing a row with the same key).
 */
public class QiyiContentProvider extends ContentProvider {
    private static final String TAG = "QiyiContentProvider";
    /**
     * Appended to the package name by the first registerTable call to form the authority that
     * createUri puts in each table's URI.
     */
    public static final String AUTHORITY_SUFFIX = ".basecore.provider";
    private static final String DB_NAME = "qiyi_basecore.db";
    /**
     * Above every table's last upgrade step (the user record's is 86).
     */
    private static final int DB_VERSION = 87;

    /**
     * LinkedHashMap keeps registration order, so create and upgrade visit tables in that order;
     * registering a name again replaces its table but keeps its place.
     */
    private static final Map<String, ITable> tables = new LinkedHashMap<>();
    private static String authority;
    /**
     * Rebuilt by adapter() whenever the application context it was made from differs.
     */
    private static AppAdapter appAdapter;

    /**
     * A table in the shape UserRecordOperator implements.
     */
    public interface ITable {
        /**
         * Selects the existing rows the new values stand for. When it is non-empty and matches,
         * insert updates those rows instead of inserting.
         */
        String whereClause(ContentValues values);

        /**
         * Arguments for the placeholders of whereClause, taken from the same values.
         */
        String[] whereArgs(ContentValues values);

        void createDatabase(SQLiteDatabase db, AppAdapter.BaseDBHelper helper);

        /**
         * Every table gets the same call, so each table must apply only its own steps between
         * oldVersion and newVersion. On a supported downgrade oldVersion is the larger one.
         */
        void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion, AppAdapter.BaseDBHelper helper);

        /**
         * False: on a downgrade the table is dropped and created anew.
         */
        boolean isDowngradeSupported();
    }

    /**
     * A table in the shape EndRegister implements; the provider sees it as an {@link ITable}.
     */
    public interface TableRegister extends ITable {
        /**
         * register checks this only after the table is in the map, so the end register's own table
         * is part of the background open.
         */
        boolean isEndRegister();

        String getSelection(ContentValues values);

        String[] getSelectionArgs(ContentValues values);

        void onCreate(SQLiteDatabase db, AppAdapter.BaseDBHelper helper);

        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, AppAdapter.BaseDBHelper helper);

        /**
         * These defaults map the ITable methods onto the TableRegister names, so an implementer
         * writes getSelection, getSelectionArgs, onCreate, onUpgrade and isEndRegister.
         */
        @Override
        default String whereClause(ContentValues values) {
            return getSelection(values);
        }

        @Override
        default String[] whereArgs(ContentValues values) {
            return getSelectionArgs(values);
        }

        @Override
        default void createDatabase(SQLiteDatabase db, AppAdapter.BaseDBHelper helper) {
            onCreate(db, helper);
        }

        @Override
        default void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion, AppAdapter.BaseDBHelper helper) {
            onUpgrade(db, oldVersion, newVersion, helper);
        }

        /**
         * A TableRegister that does not override this is dropped and rebuilt on a downgrade,
         * losing its rows.
         */
        @Override
        default boolean isDowngradeSupported() {
            return false;
        }
    }

    /**
     * The app's database: its open helper and the tables it serves.
     */
    public static class AppAdapter {
        /**
         * Compared by identity in adapter() to decide whether this adapter can be reused.
         */
        private final Context appContext;
        private final BaseDBHelper helper;

        AppAdapter(Context context) {
            appContext = context.getApplicationContext();
            helper = new BaseDBHelper(appContext);
        }

        /**
         * SQLiteOpenHelper opens the file once and caches it. That first call runs onCreate,
         * onUpgrade or onDowngrade synchronously on the calling thread.
         */
        SQLiteDatabase getDatabase() {
            return helper.getWritableDatabase();
        }

        public static class BaseDBHelper extends SQLiteOpenHelper {

            BaseDBHelper(Context context) {
                // The name and version are fixed; raising DB_VERSION is what makes SQLite call
                // onUpgrade on an existing file.
                super(context, DB_NAME, null, DB_VERSION);
            }

            public void execSQL(SQLiteDatabase db, String sql) {
                db.execSQL(sql);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // Iterates over a copy. This runs only when the file is new, so a table registered
                // after that never gets createDatabase from here.
                for (ITable table : snapshot().values()) {
                    table.createDatabase(db, this);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Each table receives the whole range: a file at 85 opened with 87 calls every
                // table with (85, 87).
                for (ITable table : snapshot().values()) {
                    table.upgradeDatabase(db, oldVersion, newVersion, this);
                }
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The map key goes into DROP TABLE, so the registered name has to be the table's
                // SQL name.
                for (Map.Entry<String, ITable> entry : snapshot().entrySet()) {
                    ITable table = entry.getValue();
                    if (table.isDowngradeSupported()) {
                        table.upgradeDatabase(db, oldVersion, newVersion, this);
                    } else {
                        execSQL(db, "DROP TABLE IF EXISTS " + entry.getKey());
                        table.createDatabase(db, this);
                    }
                }
            }
        }
    }

    /**
     * The copy is taken under the lock, so the helper's loops never read the map while
     * registerTable writes to it.
     */
    private static synchronized Map<String, ITable> snapshot() {
        return new LinkedHashMap<>(tables);
    }

    private static synchronized AppAdapter adapter(Context context) {
        // Identity check: a different application context replaces the adapter together with its
        // helper.
        if (appAdapter == null || appAdapter.appContext != context.getApplicationContext()) {
            appAdapter = new AppAdapter(context);
        }
        return appAdapter;
    }

    public static void register(Context context, String tableName, TableRegister table) {
        // The table is added before the end check, so the background open creates or upgrades it
        // too.
        registerTable(context, tableName, table);
        if (table.isEndRegister()) {
            // The adapter is fetched on the calling thread. Only the open, which may run create or
            // upgrade SQL, is posted to JobExecutor under TAG.
            final AppAdapter adapter = adapter(context);
            JobExecutor.post(new Runnable() {
                @Override
                public void run() {
                    adapter.getDatabase();
                }
            }, TAG);
        }
    }

    public static void registerTable(Context context, String tableName, ITable table) {
        synchronized (QiyiContentProvider.class) {
            // Only the first registration sets the authority, built from the package name of the
            // context it is given.
            if (authority == null) {
                authority = context.getPackageName() + AUTHORITY_SUFFIX;
            }
            tables.put(tableName, table);
        }
        CoreLog.debug(TAG, "register table ", tableName);
    }

    public static Uri createUri(String tableName) {
        return Uri.parse("content://" + authority + "/" + tableName);
    }

    private static String tableOf(Uri uri) {
        String table = uri.getLastPathSegment();
        synchronized (QiyiContentProvider.class) {
            if (table == null || !tables.containsKey(table)) {
                throw new IllegalArgumentException("unknown table: " + uri);
            }
        }
        return table;
    }

    /**
     * Returns null for an unknown name; insert calls it only after tableOf has checked the name.
     */
    private static synchronized ITable tableFor(String name) {
        return tables.get(name);
    }

    private SQLiteDatabase db() {
        // If no end register has opened the file yet, the first provider call opens it here and
        // runs create or upgrade on the calling thread.
        return adapter(getContext()).getDatabase();
    }

    @Override
    public boolean onCreate() {
        // Returns true without touching the database; opening waits for the first operation or the
        // end register.
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // setNotificationUri ties the cursor to this URI, so a later notifyChange from insert,
        // update or delete reaches its observers.
        Cursor cursor = db().query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Every registered table gets a directory type, such as vnd.android.cursor.dir/users.
        return "vnd.android.cursor.dir/" + tableOf(uri);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        String table = tableOf(uri);
        ITable itable = tableFor(table);
        SQLiteDatabase db = db();
        long id = -1;
        String where = itable.whereClause(values);
        String[] whereArgs = itable.whereArgs(values);
        // update runs first and && short-circuits, so the plain insert runs when the clause is
        // empty or matched no row. Example: with "account=?" and a stored account, that row is
        // updated and its rowid is returned.
        if (!TextUtils.isEmpty(where) && db.update(table, values, where, whereArgs) > 0) {
            // Limit 1: when several rows matched, one of their rowids becomes the result.
            Cursor cursor = db.query(table, new String[]{"rowid"}, where, whereArgs, null, null, null, "1");
            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        } else {
            // CONFLICT_REPLACE removes a row that clashes on a unique key before inserting; the
            // call gives -1 on failure.
            id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        // A failed insert returns null and notifies no one.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // For rowid 5 the result is .../users/5.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete(tableOf(uri), selection, selectionArgs);
        // Observers hear only of real changes; a delete that removes nothing sends no
        // notification.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db().update(tableOf(uri), values, selection, selectionArgs);
        // An update that touches no row notifies no one.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
