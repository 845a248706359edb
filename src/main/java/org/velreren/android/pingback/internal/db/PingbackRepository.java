/*
 * Acts as the data source the rest of the library uses, backed by a PingbackSQLiteDataSource built
 * from the given context. Every method forwards unchanged to that instance, so its enabled flag,
 * error handling and return values apply as they are. Creating one also initializes the content
 * provider's authority, through the inner data source's constructor.
 */
package org.velreren.android.pingback.internal.db;

import android.content.Context;

import java.util.List;

import org.velreren.android.pingback.Pingback;

public class PingbackRepository implements PingbackDataSource {

    private final PingbackSQLiteDataSource dataSource;

    public PingbackRepository(Context context) {
        dataSource = new PingbackSQLiteDataSource(context);
    }

    @Override
    public long insert2(Pingback pingback) {
        return dataSource.insert2(pingback);
    }

    @Override
    public int insertAll(List<Pingback> pingbackList) {
        return dataSource.insertAll(pingbackList);
    }

    @Override
    public int deleteAll(List<Pingback> pingbackList) {
        return dataSource.deleteAll(pingbackList);
    }

    @Override
    public List<Pingback> getPingbacks(long timestamp) {
        return dataSource.getPingbacks(timestamp);
    }

    @Override
    public List<Pingback> getPingbacks(int type, int limit) {
        return dataSource.getPingbacks(type, limit);
    }

    @Override
    public List<Pingback> getPingbacks(int type, int limit, long expireTime) {
        return dataSource.getPingbacks(type, limit, expireTime);
    }

    @Override
    public int countByType(int type) {
        return dataSource.countByType(type);
    }
}
