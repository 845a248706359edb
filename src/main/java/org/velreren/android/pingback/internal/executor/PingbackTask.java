/*
 * Runnable base that keeps the pingbacks it works on, so a reject handler receiving the task can
 * still reach them.
 */
package org.velreren.android.pingback.internal.executor;

import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import org.velreren.android.pingback.Pingback;

/**
 * 关于Pingback的异步任务使用 PingbackTask 将自己的任务对象携带在 runnable,
 * 如果由于队列长度被丢弃，在 RejectedExecutionHandler 中可以拦截到该异步任务并从中获取任务
 */
public abstract class PingbackTask implements Runnable {

    protected final List<Pingback> pingbacks;

    public PingbackTask(List<Pingback> pingback) {
        pingbacks = pingback;
    }

    /**
     * A single pingback is wrapped in an immutable one-element list; null gives a null list, which
     * getPingbacks returns as is.
     */
    public PingbackTask(Pingback pingback) {
        if (pingback != null) {
            this.pingbacks = Collections.singletonList(pingback);
        } else {
            this.pingbacks = null;
        }
    }

    @Nullable
    public List<Pingback> getPingbacks() {
        return pingbacks;
    }
}
