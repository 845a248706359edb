package org.velreren.android.pingback.internal.db;

import java.util.List;

import org.velreren.android.pingback.Pingback;

/**
 * Persistent storage of pending pingbacks; policy arguments are PbSendPolicy ordinals.
 */
public interface PingbackDataSource {

    /**
     * 插入一条Pingback到数据库
     */
    long insert2(Pingback pingback);

    /**
     * 批量插入Pingback到数据库
     */
    int insertAll(List<Pingback> pingbacks);

    /**
     * 批量删除持久化的Pingback
     */
    int deleteAll(List<Pingback> pingbacks);

    /**
     * 获取发送策略为{@link PbSendPolicy#DELAY}且执行时间小于等于指定时间的Pingback
     *
     * @param targetTime 指定的执行时间
     */
    List<Pingback> getPingbacks(long targetTime);

    /**
     * 获取指定{@link PbSendPolicy}的Pingback
     *
     * @param policy 发送策略
     * @param limit 限制数量
     */
    List<Pingback> getPingbacks(int policy, int limit);

    /**
     * 获取指定{@link PbSendPolicy}的Pingback
     *
     * @param policy 发送策略
     * @param limit 限制数量
     * @param expireTime Pingback的目标执行时间
     */
    List<Pingback> getPingbacks(int policy, int limit, long expireTime);

    /**
     * 获取指定{@link PbSendPolicy}的Pingback数量。
     *
     * @param policy 发送策略
     */
    int countByType(int policy);
}
