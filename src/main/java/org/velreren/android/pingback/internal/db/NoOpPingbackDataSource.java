/*
 * Supplies a do-nothing PingbackDataSource for when pingbacks should not be persisted. Every write
 * returns 0, every query returns a new empty list, and countByType returns 0, so callers can keep
 * their storage calls unchanged.
 */
package org.velreren.android.pingback.internal.db;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.pingback.Pingback;

public class NoOpPingbackDataSource implements PingbackDataSource {
    /**
     * The JVM initializes this holder only when getInstance first reads it, so the single instance
     * is created lazily and without explicit locking.
     */
    private static class InstanceHolder {
        private static final NoOpPingbackDataSource INSTANCE = new NoOpPingbackDataSource();
    }

    public static PingbackDataSource getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private NoOpPingbackDataSource() {
    }

    @Override
    public long insert2(Pingback pingback) {
        return 0;
    }

    @Override
    public int insertAll(List<Pingback> pingbackList) {
        return 0;
    }

    @Override
    public int deleteAll(List<Pingback> pingbackList) {
        return 0;
    }

    @Override
    public List<Pingback> getPingbacks(long expireTime) {
        return new ArrayList<>(1);
    }

    @Override
    public List<Pingback> getPingbacks(int type, int limit) {
        return new ArrayList<>(1);
    }

    @Override
    public List<Pingback> getPingbacks(int type, int limit, long expireTime) {
        return new ArrayList<>(1);
    }

    @Override
    public int countByType(int policy) {
        return 0;
    }
}
