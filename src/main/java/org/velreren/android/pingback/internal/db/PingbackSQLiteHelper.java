/*
 * Keeps a single SQLite database, pingback.db, with one table, pingback_storage. It wraps insert,
 * update, delete and query so that each call does nothing and returns a neutral result when the
 * database is not open or the call throws. Callers take the shared helper from getInstance and
 * must call openDatabase before any data method, because every data method checks isDatabaseOpen
 * first. Errors are logged, not thrown, so a failure shows only as -1, 0 or null.
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import org.velreren.android.pingback.internal.log.PingbackLog;

/**
 * 本地数据持久化存储
 */
class PingbackSQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = "PingbackManager.SQLiteHelper";

    private static final String DB_NAME = "pingback.db";
    private static final int DB_VERSION = 1;
    /**
     * Each row has an integer _id key, an integer type, an integer target timestamp and a blob
     * payload.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS pingback_storage (_id INTEGER PRIMARY KEY,type INTEGER,target_timestamp INTEGER,object BLOB)";
    private static final String SQL_CLEAR = "DROP TABLE IF EXISTS pingback_storage";

    /**
     * The field is volatile so the double-checked null test in getInstance sees a fully built
     * helper.
     */
    private static volatile PingbackSQLiteHelper instance = null;
    private SQLiteDatabase database;

    /**
     * The static synchronized modifier and the inner block both lock the class monitor. The
     * context is used only on the first call, and later contexts are ignored.
     */
    public synchronized static PingbackSQLiteHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PingbackSQLiteHelper.class) {
                if (instance == null) {
                    instance = new PingbackSQLiteHelper(context);
                }
            }
        }
        return instance;
    }

    private PingbackSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // empty
    }

    /**
     * On a downgrade the table is dropped and created again, so all stored rows are lost. Each
     * step has its own try, so the create still runs if the drop fails.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL(SQL_CLEAR);
        } catch (Exception e) {
            PingbackLog.errorThrowable(TAG, e);
        }

        try {
            db.execSQL(SQL_CREATE_ENTRIES);
        } catch (SQLException e) {
            PingbackLog.errorThrowable(TAG, e);
        }
    }

    /**
     * On failure the handle is set to null, so the data methods turn into no-ops until a later
     * open succeeds.
     */
    public void openDatabase(boolean isReadOnly) {
        try {
            // 保证存在初始化SQLiteOpenHelper.onCreate完成
            if (isReadOnly) {
                database = getReadableDatabase();
            } else {
                database = getWritableDatabase();
            }
        } catch (Exception e) {
            PingbackLog.errorThrowable(TAG, e);
            database = null;
        }
    }

    public boolean isDatabaseOpen() {
        return null != database && database.isOpen();
    }

    /**
     * CONFLICT_REPLACE makes a row with an existing _id replace the old row. The result is -1 when
     * the database is closed or the insert fails.
     */
    public long insert(String table, ContentValues values) {
        long ret = -1;
        if (isDatabaseOpen()) {
            try {
                ret = database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                PingbackLog.errorThrowable(TAG, e);
            }
        }
        return ret;
    }

    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        int ret = 0;
        // A null table, null values or empty values skip the update, and the method returns 0
        // rows.
        if (isDatabaseOpen() && table != null && values != null && values.size() > 0) {
            try {
                ret = database.update(table, values, selection, selectionArgs);
            } catch (Exception e) {
                PingbackLog.errorThrowable(TAG, e);
            }
        }
        return ret;
    }

    public int delete(String table, String selection, String[] selectionArgs) {
        int ret = 0;
        // A null selection passed to SQLiteDatabase.delete removes every row in the table.
        if (isDatabaseOpen() && table != null) {
            try {
                ret = database.delete(table, selection, selectionArgs);
            } catch (Exception e) {
                PingbackLog.errorThrowable(TAG, e);
            }
        }
        return ret;
    }

    @Nullable
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        Cursor cursor = null;
        if (isDatabaseOpen()) {
            try {
                // The first argument true makes this a DISTINCT query. The caller owns the
                // returned cursor and must close it, and null means the database is closed or the
                // query failed.
                cursor = database.query(true, table, columns, selection, selectionArgs, null, null, orderBy, limit);
            } catch (Exception e) {
                PingbackLog.errorThrowable(TAG, e);
            }
        }
        return cursor;
    }

    @Override
    public void close() {
        // The field is not cleared afterwards, but isOpen() on the closed handle then makes
        // isDatabaseOpen return false.
        if (isDatabaseOpen()) {
            try {
                database.close();
            } catch (Exception e) {
                PingbackLog.errorThrowable(TAG, e);
            }
        }
    }
}
