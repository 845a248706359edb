/*
 * Stores pingbacks through the library's content provider, keeping each one as a serialized blob
 * alongside an id, its send-policy ordinal as type, and its target time. Writes build
 * ContentValues and call the ContentResolver's insert or applyBatch. Reads build a selection over
 * type, excluded ids and target time, deserialize each row, and then delete rows that failed to
 * convert. A shared enabled flag and failure counter let handleError switch the whole source off,
 * after which methods return 0 or an empty list. The constructor initializes the provider first
 * because the URI and batch authority come from its static authority.
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.velreren.android.pingback.PbSendPolicy;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.util.ErrorReportUtils;
import org.velreren.android.pingback.internal.log.PingbackLog;

/**
 * 存储在数据库中的Pingback的读取、新增、删除操作
 */
class PingbackSQLiteDataSource implements PingbackDataSource {
    private static final String TAG = "PingbackManager.PingbackSQLiteDataSource";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_BIZ_TYPE = "type";
    private static final String COLUMN_TARGET_TIMESTAMP = "target_timestamp";
    /**
     * The object column holds the whole Pingback as bytes; type and target_timestamp exist so
     * queries can filter and sort without deserializing.
     */
    private static final String COLUMN_OBJECT = "object";

    private static final String[] PROJECTION = {
            COLUMN_ID,
            COLUMN_BIZ_TYPE,
            COLUMN_TARGET_TIMESTAMP,
            COLUMN_OBJECT
    };

    private Context context;
    private Uri uri;

    /**
     * Once false it stays false for this instance; nothing in the class sets it back.
     */
    private boolean enabled = true;
    /**
     * Counts down with each error that does not disable storage; each such error is also reported
     * through ErrorReportUtils.
     */
    private int remainingFailures = 10;

    PingbackSQLiteDataSource(Context context) {
        PingbackContentProvider.initialize(context);
        this.context = context;
        uri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + PingbackContentProvider.authority + "/" + "pingback_storage");
    }

    private void handleError(Exception e, String type, Object extra) {
        PingbackLog.errorThrowable(TAG, e);

        // 当报错是因为传参不合法时，如果累计失败次数超过阈值，关闭本地存储功能
        if (e instanceof IllegalArgumentException && remainingFailures <= 0) {
            enabled = false;
        } else {
            // Starting from 10, ten errors of any kind bring the counter to 0; the next
            // IllegalArgumentException then disables storage without a report, while other
            // exception types keep decrementing below zero and keep being reported.
            remainingFailures--;
            ErrorReportUtils.log(type, String.valueOf(extra), e, true);
        }
    }

    @Override
    public long insert2(@Nullable Pingback pingback) {
        if (pingback == null || !enabled) {
            return 0;
        }

        // Stays -1 when the provider throws or returns a null URI, which tells failure apart from
        // the 0 returned for a null pingback or disabled storage.
        long id = -1;
        ContentValues contentValues = toContentValues(pingback);
        try {
            Uri uri = context.getContentResolver().insert(this.uri, contentValues);
            if (uri != null) {
                id = ContentUris.parseId(uri);
            }

            PingbackLog.debug(TAG, "Pingback inserted with id: ", id);
        } catch (Exception e) {
            handleError(e, "PM_db_insert_failure", String.valueOf(pingback));
        }

        return id;
    }

    @Override
    public int insertAll(@Nullable List<Pingback> pingbacks) {
        if (!enabled || pingbacks == null || pingbacks.isEmpty()) {
            return 0;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>(pingbacks.size());
        int inserted = 0;
        try {
            for (Pingback pingback : pingbacks) {
                ContentProviderOperation operation = ContentProviderOperation
                        .newInsert(uri)
                        .withValues(toContentValues(pingback))
                        .build();
                operations.add(operation);
            }

            ContentResolver resolver = context.getContentResolver();
            // All inserts go to the provider in one applyBatch call; an exception before the
            // results are counted leaves the result at 0.
            ContentProviderResult[] results = resolver.applyBatch(PingbackContentProvider.authority, operations);
            for (ContentProviderResult result : results) {
                // A result counts when its URI carries a non-negative id, e.g.
                // .../pingback_storage/7; a URI without an id parses to -1 and is skipped.
                if (ContentUris.parseId(result.uri) >= 0) {
                    inserted++;
                }
            }
        } catch (Exception e) {
            handleError(e, "PM_db_insert_multiple_failure", pingbacks);
        }

        return inserted;
    }

    /**
     * Deletes the listed rows with a single provider delete call; queryPingbacks also uses it to
     * purge rows it could not read back. Errors go through handleError and leave 0 affected rows.
     */
    public int deleteByIds(List<Long> ids) {
        if (!enabled) {
            return 0;
        }

        if (ids == null || ids.isEmpty()) {
            return 0;
        }

        int affected = 0;
        String[] formattedIds = new String[ids.size()];
        int index = 0;
        for (Long id : ids) {
            if (id != -1) {
                formattedIds[index++] = "'" + id + "'";
            }
        }

        // Ids are quoted and inlined instead of passed as selection args, e.g. ids 3 and 5 give
        // _id IN ('3','5').
        StringBuilder selection = new StringBuilder()
                .append(COLUMN_ID).append(" IN (").append(TextUtils.join(",", formattedIds)).append(")");
        try {
            // 这个位置有概率会抛异常
            affected = context
                    .getContentResolver()
                    .delete(
                            uri,
                            selection.toString(),
                            null
                    );
        } catch (Exception e) {
            handleError(e, "PM_db_deleteById_failure", ids);
        }

        if (PingbackLog.isEnabled()) {
            PingbackLog.debug(TAG, "deletePingbacks, affected: ", affected, " Ids: ", Arrays.toString(formattedIds));
        }

        return affected;
    }

    @Override
    public int deleteAll(@Nullable List<Pingback> pingbacks) {
        if (!enabled || pingbacks == null || pingbacks.isEmpty()) {
            return 0;
        }

        List<Long> ids = new ArrayList<>();
        Iterator<Pingback> iterator = pingbacks.iterator();
        while (iterator.hasNext()) {
            Pingback pingback = iterator.next();
            // Pingbacks with id -1 are removed from the caller's list in place, so the list must
            // support Iterator.remove and afterwards holds only pingbacks whose deletion was
            // requested.
            if (pingback.getId() == -1) {
                // 移除无效ID
                iterator.remove();
            } else {
                ids.add(pingback.getId());
            }
        }

        // When every pingback had id -1, no delete is issued.
        if (!ids.isEmpty()) {
            return deleteByIds(ids);
        }

        return 0;
    }

    /**
     * Uses the DELAY ordinal as the type and Integer.MAX_VALUE as the limit, so all due delayed
     * pingbacks come back, latest target time first; a non-positive time drops the time filter.
     */
    @Override
    public List<Pingback> getPingbacks(long expireTime) {
        // 获取delay的Pingback，且目标执行时间小于等于expireTime
        return getPingbacks(PbSendPolicy.DELAY.ordinal(), Integer.MAX_VALUE, expireTime);
    }

    @Override
    public List<Pingback> getPingbacks(int type, int limit) {
        // A time of 0 leaves out the target-time filter, so rows come back highest _id first.
        return queryPingbacks(type, limit, null, 0);
    }

    /**
     * 获取指定{@link PbSendPolicy}的Pingback
     *
     * @param type 指定的策略
     * @param limit 限制数量
     * @param expireTime 指定的目标执行时间
     */
    @Override
    public List<Pingback> getPingbacks(int type, int limit, long expireTime) {
        return queryPingbacks(type, limit, null, expireTime);
    }

    /**
     * 查询指定{@link PbSendPolicy}的Pingback
     *
     * @param type 指定的策略
     * @param limit 限制数量
     * @param excludeIds 过滤ID
     * @param expireTime Pingback的目标执行时间
     */
    public List<Pingback> queryPingbacks(int type, int limit, List<String> excludeIds, long expireTime) {
        List<Pingback> pingbacks = new ArrayList<>();
        if (!enabled) {
            return pingbacks;
        }

        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        Cursor cursor = null;
        List<Long> failedIds = null;
        try {
            // 指定type
            if (type >= 0) {
                // A negative type leaves out the type filter, so every policy is queried.
                selection.append(COLUMN_BIZ_TYPE).append("=?");
                args.add(String.valueOf(type));
            }

            // 过滤条件
            if (excludeIds != null && !excludeIds.isEmpty()) {
                if (selection.length() > 0) {
                    selection.append(" AND ");
                }
                // Excluded ids are inlined as given, e.g. ["4", "9"] gives _id NOT IN (4,9), so
                // each entry must already be a valid SQL literal.
                selection.append(COLUMN_ID).append(" NOT IN (").append(TextUtils.join(",", excludeIds)).append(")");
            }

            String orderBy;
            // With a positive expireTime only rows due at or before it are read, latest target
            // time first; otherwise rows come highest _id first.
            if (expireTime > 0) {
                if (selection.length() > 0) {
                    selection.append(" AND ");
                }
                selection.append(COLUMN_TARGET_TIMESTAMP).append("<=?");

                args.add(String.valueOf(expireTime));

                orderBy = COLUMN_TARGET_TIMESTAMP + " DESC";
            } else {
                orderBy = COLUMN_ID + " DESC";
            }
            if (limit > 0) {
                // The limit is appended to the sort string, e.g. target_timestamp DESC LIMIT 20,
                // because this query call takes no separate limit; 0 or below means no limit.
                orderBy += " LIMIT " + limit;
            }

            // 查询数据库
            cursor = context.getContentResolver().query(
                    uri,
                    PROJECTION,
                    selection.toString(),
                    args.toArray(new String[0]),
                    orderBy
            );

            if (cursor != null) {
                // failedIds stays null when no cursor comes back, which skips the purge below.
                failedIds = new ArrayList<>();
                Pingback pingback;
                while (cursor.moveToNext()) {
                    pingback = readPingback(cursor, failedIds);
                    if (pingback != null) {
                        pingbacks.add(pingback);
                    }
                }
            }
        } catch (Exception e) {
            PingbackLog.errorThrowable(TAG, e);

            String extras = String.format(Locale.SIMPLIFIED_CHINESE, "type: %d, limit: %d, excludedIds: %s, targetTime: %d", type, limit, excludeIds == null ? "EMPTY" : TextUtils.join(",", excludeIds), expireTime);
            handleError(e, "PM_db_getPingbacks", extras);
        } finally {
            // The cursor is closed on every path, including after an exception.
            closeQuietly(cursor);
        }

        if (PingbackLog.isEnabled()) {
            PingbackLog.verbose(TAG, "getPingbacks: ", pingbacks.size(), " pingbacks");
        }

        // Rows whose blob failed to deserialize, or produced an invalid Pingback, are deleted here
        // after the cursor is closed; rows with a null blob are skipped but kept.
        if (failedIds != null && !failedIds.isEmpty()) {
            // 发现无法解析的持久化Pingback
            int deletedCount = deleteByIds(failedIds);
            PingbackLog.verbose(TAG, "Failed to convert persistent Pingback: ", String.valueOf(failedIds.size()), "; Deleted ", String.valueOf(deletedCount));
        }

        return pingbacks;
    }

    /**
     * Returns null for a null blob, or for a blob that does not yield a valid Pingback; in the
     * second case the row's _id is also added to unknownIds.
     */
    @Nullable
    private Pingback readPingback(@NonNull Cursor cursor, List<Long> unknownIds) {
        int index = cursor.getColumnIndexOrThrow(COLUMN_OBJECT);
        byte[] bytes = cursor.getBlob(index);
        if (bytes == null) {
            return null;
        }

        Pingback pingback = null;
        try {
            pingback = PingbackSerializer.deserialize(bytes);
            // 使用数据表中的ID，而不是缓存对象中的ID
            index = cursor.getColumnIndexOrThrow(COLUMN_ID);
            long id = cursor.getLong(index);

            // 保证反序列化成功且对象有效
            if (pingback != null && isValid(pingback)) {
                // Setting the row id lets deleteAll later target exactly this row.
                pingback.setId(id);
            } else {
                pingback = null;
                // 记录存储异常的ID
                if (unknownIds != null) {
                    unknownIds.add(id);
                }
            }
        } catch (Exception e) {
            PingbackLog.errorThrowable(TAG, e);
        }
        return pingback;
    }

    /**
     * Counts by loading the matching rows with the full projection and reading the cursor size; a
     * negative policy counts every row. Errors are only logged, not passed to handleError, and
     * give 0.
     */
    @Override
    public int countByType(int policy) {
        if (!enabled) {
            return 0;
        }

        StringBuilder selection = null;
        String[] args = null;
        if (policy >= 0) {
            selection = new StringBuilder();
            selection.append(COLUMN_BIZ_TYPE).append("=?");
            args = new String[]{String.valueOf(policy)};
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri,
                    PROJECTION,
                    selection != null ? selection.toString() : null,
                    args,
                    null
            );

            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            PingbackLog.errorThrowable(TAG, e);
        } finally {
            closeQuietly(cursor);
        }

        return 0;
    }

    /**
     * An id is written only when the pingback has one, so a new pingback gets a provider-assigned
     * row id; the blob is null if serialization fails.
     */
    private static ContentValues toContentValues(@NonNull Pingback pingback) {
        ContentValues contentValues = new ContentValues();

        if (pingback.hasId()) {
            contentValues.put(COLUMN_ID, pingback.getId());
        }
        // Stored as the enum ordinal, which is the value queries compare type against, so
        // reordering PbSendPolicy would change what stored rows mean.
        contentValues.put(COLUMN_BIZ_TYPE, pingback.getSendPolicy().ordinal());
        contentValues.put(COLUMN_TARGET_TIMESTAMP, pingback.getSendTargetTimeMillis());
        contentValues.put(COLUMN_OBJECT, PingbackSerializer.serialize(pingback));

        return contentValues;
    }

    private static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                // Ignored
            }
        }
    }

    /**
     * A deserialized Pingback is accepted only when batch type, send policy and method are all
     * non-null.
     */
    private static boolean isValid(Pingback pingback) {
        return pingback != null
                && pingback.getBatchType() != null
                && pingback.getSendPolicy() != null
                && pingback.getMethod() != null;
    }
}
