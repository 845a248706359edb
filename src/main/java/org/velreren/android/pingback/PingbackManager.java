/*
 * Accepts pingbacks, filters them and either sends them in batches or stores them in a local
 * repository for later delivery. On add, shouldHandle checks the pingback on the caller's thread.
 * The rest runs as a task on PingbackExecutorUtil: interceptors, a network check, queryByTrigger
 * to pick a batch, then a send or persistPingback. Send results come back through sendListener to
 * onPingbacksSent or onPingbacksFailed, which adjust DelayManager alarms and re-save retried
 * pingbacks. All shared state is static and set up once by init; until then the repository is a
 * no-op source, and delayManager and appContext stay null.
 */
package org.velreren.android.pingback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.velreren.android.pingback.config.PingbackConfiguration;
import org.velreren.android.pingback.context.EmptyPingbackContext;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.predicate.PingbackPredicate;
import org.velreren.android.pingback.internal.CompositePingbackMonitor;
import org.velreren.android.pingback.internal.DelayManager;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.android.pingback.internal.executor.PingbackTask;
import org.velreren.android.pingback.internal.log.PingbackLog;
import org.velreren.android.pingback.internal.sender.SendCallback;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.db.PingbackRepository;
import org.velreren.android.pingback.internal.db.NoOpPingbackDataSource;
import org.velreren.android.pingback.internal.util.NetworkUtils;
import org.velreren.android.pingback.internal.util.UrlUtils;

final class PingbackManager
{
    private static final String TAG = "PingbackManager.PingbackManagerTag";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile PingbackManager instance;

    /**
     * Application context captured by init. While it is null, no repository or DelayManager is
     * created and the network check in handlePingbacks is skipped, which treats the device as
     * online.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Set by the first init call even when no context could be found, so later init calls are
     * ignored whatever arguments they pass.
     */
    private static boolean initialized = false;

    /**
     * 上下文环境
     */
    private static PingbackContext pingbackContext = EmptyPingbackContext.getInstance();

    /**
     * Starts as a no-op source so code running before init can call it without null checks; init
     * replaces it only when an application context is available.
     */
    private static PingbackDataSource repository = NoOpPingbackDataSource.getInstance();

    /**
     * Monitor told about every added pingback, every trigger run and each reset in init.
     */
    private static CompositePingbackMonitor pingbackTracker = CompositePingbackMonitor.getInstance();

    /**
     * Stays null unless init obtained a context, so every use below is null-checked.
     */
    @SuppressLint("StaticFieldLeak")
    private static DelayManager delayManager;

    /**
     * The single callback passed to every PingbackExecutorUtil.sendPingbacks call; it routes
     * results to onPingbacksSent and onPingbacksFailed.
     */
    private SendCallback sendListener = new SendCallback()
    {
        @Override
        public void onSuccess(List<Pingback> pingbackList) {
            onPingbacksSent(pingbackList);
        }

        @Override
        public void onFailure(List<Pingback> pingbackList, Exception e) {
            onPingbacksFailed(pingbackList, e);
        }
    };

    /**
     * 用户定义的拦截器
     */
    private ArrayList<PingbackPredicate> interceptors = new ArrayList<>(5);

    private PingbackManager() { }

    public
    static PingbackManager getInstance() {
        if (instance == null) {
            synchronized (PingbackManager.class) {
                if (instance == null) {
                    instance = new PingbackManager();
                }
            }
        }

        return instance;
    }

    /**
     * Synchronized so two concurrent first calls cannot both build a repository and register the
     * receiver. The application context comes from the given context, or failing that from the
     * PingbackContext's own context. If neither gives one, only the PingbackContext is stored.
     */
    public
    static synchronized void init(@NonNull Context context, @NonNull PingbackContext pingbackContext) {
        if (!initialized) {
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }

            PingbackManager.pingbackContext = pingbackContext;
            if (appContext == null) {
                appContext = PingbackManager.pingbackContext.getContext().getApplicationContext();
            }

            if (appContext != null) {
                repository = new PingbackRepository(appContext);
                delayManager = new DelayManager(appContext);
                delayManager.enableReceiver();

                // The executor is given the same repository instance, so saves made through it and
                // queries made here use one store.
                PingbackExecutorUtil.setDataSource(repository);
            }

            pingbackTracker.onReset();

            initialized = true;
        }
    }

    static PingbackContext getPingbackContext() {
        return pingbackContext;
    }

    /**
     * The monitor is notified before any filtering, so it also sees pingbacks that shouldHandle or
     * an interceptor later rejects.
     */
    void add(Pingback pingback) {
        pingbackTracker.onPingback(pingback);

        handlePingbacks(PbTrigger.ADD, pingback, 0L);
    }

    /**
     * Null interceptors are ignored. The rest run in the order they were added, on the executor
     * thread, for each non-null pingback.
     */
    void addInterceptor(PingbackPredicate interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
    }

    /**
     * A target time of zero or less means now. Stored DELAY pingbacks are counted by the enum
     * ordinal, the same type code used in queryByTrigger. If any exist, a DELAY_TIME_UP pass runs;
     * otherwise only alarm targets up to that time are cleared.
     */
    void handlePingbackScheduled(final long targetTime) {
        final long finalTargetTime = targetTime > 0 ? targetTime : System.currentTimeMillis();
        PingbackExecutorUtil.execute2(new Runnable() {
            @Override
            public void run() {
                if (repository != null && repository.countByType(PbSendPolicy.DELAY.ordinal()) > 0) {
                    handlePingbacks(PbTrigger.DELAY_TIME_UP, null, finalTargetTime);
                    PingbackLog.verbose(TAG, "handlePingbackScheduled, has task, from ", finalTargetTime);
                } else {
                    if (delayManager != null) {
                        delayManager.removeStaleTargets(finalTargetTime);
                    }
                    PingbackLog.verbose(TAG, "reset alarm handlePingbackScheduled, not fit duration from ", finalTargetTime);
                }
            }
        });
    }

    /**
     * 用户定制的拦截
     * @param pingback 拦截的Pingback
     * @return true:接受(不拦截), false:拦截掉
     */
    private boolean runInterceptors(@NonNull Pingback pingback) {
        if (!interceptors.isEmpty()) {
            final int interceptorCount = interceptors.size();
            for (int i = 0; i < interceptorCount; i++) {
                PingbackPredicate interceptor = interceptors.get(i);
                if (!interceptor.accept(pingback)) {
                    PingbackLog.debug(TAG, "Interceptor returned false!");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The pingback is null for scheduled triggers such as DELAY_TIME_UP. shouldHandle runs
     * synchronously, so a rejected add costs no task. All further work happens inside the
     * submitted task.
     */
    private void handlePingbacks(final PbTrigger from, final Pingback pingback, final long targetTime) {
        if (shouldHandle(from, pingback)) {
            PingbackExecutorUtil.execute2(new PingbackTask(pingback) {
                @Override
                public void run() {
                    pingbackTracker.onPingbackTrigger(pingback, from);
                    PingbackLog.debug(TAG, "handlePingbacks from: ", from, " Pingback: ", pingback, " targetTime: ", targetTime);

                    if (pingback != null) {
                        if (!runInterceptors(pingback)) {
                            return;
                        }
                        pingback.resetId();
                    }

                    // When offline, a new pingback is stored whatever its policy and then
                    // recycled. Scheduled triggers do nothing while offline.
                    if (appContext != null && !NetworkUtils.isNetworkAvailable(appContext)) {
                        if (pingback != null) {
                            PingbackLog.verbose(TAG, "No network, save ", pingback);
                            repository.insert2(pingback);
                            pingback.recycle();
                        }
                    } else {
                        final List<Pingback> pendingPingbacks = selectPingbacksToSend(from, pingback, targetTime);
                        if (PingbackLog.isEnabled()) {
                            PingbackLog.verbose(TAG, "Pingbacks ready to send: ", pendingPingbacks.size(), " ", pendingPingbacks);
                        } else {
                            PingbackLog.debug(TAG, "Pingbacks ready to send: ", pendingPingbacks.size(), " Pingbacks.");
                        }

                        // An empty selection means no send threshold was reached. persistPingback
                        // then stores a new pingback, or just adjusts alarms for a scheduled
                        // trigger.
                        if (!pendingPingbacks.isEmpty()) {
                            PingbackExecutorUtil.sendPingbacks(pendingPingbacks, sendListener);
                        } else {
                            persistPingback(from, pingback, targetTime);
                        }
                    }
                }
            });
        }
    }

    /**
     * The checks run in order. Being uninitialized only logs and does not block. A null add throws
     * when logging is enabled and is otherwise dropped. With the switch off, the pingback is
     * dropped and recycled. An empty URL causes a recycle and then, when logging is enabled, a
     * throw, so the caller must not reuse the pingback.
     */
    private boolean shouldHandle(PbTrigger from, Pingback pingback) {
        boolean ret = true;
        if (!initialized && PingbackLog.isEnabled()) {
            PingbackLog.error(TAG, "Do pingback before initialized.");
            PingbackLog.debug(TAG, new RuntimeException(String.valueOf(pingback)));
        }

        if (from == PbTrigger.ADD && pingback == null) {
            PingbackLog.debug(TAG, "Added a null Pingback!");
            if (PingbackLog.isEnabled()) {
                throw new PingbackRuntimeException("Added a null pingback!");
            } else {
                ret = false;
            }
        } else if (!PingbackConfiguration.isCardPingbackEnabled(appContext)) {
            PingbackLog.debug(TAG, "Pingback Switch is OFF.");
            ret = false;

            if (pingback != null) {
                pingback.recycle();
            }
        } else if (pingback != null && UrlUtils.isEmpty(pingback.getUrl())) {
            PingbackLog.debug(TAG, "Pingback with empty url: ", pingback);
            ret = false;

            pingback.recycle();
            if (PingbackLog.isEnabled()) {
                throw new IllegalArgumentException("PM_empty_url_pingback");
            }
        }

        return ret;
    }

    @NonNull
    private List<Pingback> selectPingbacksToSend(PbTrigger from, Pingback pingback, long targetTime) {
        return queryByTrigger(from, pingback, targetTime);
    }

    /**
     * ADD and RETRY share one path. A DELAY pingback gets its send target time updated before
     * insert, so the stored record carries it.
     */
    private void persistPingback(PbTrigger from, Pingback pingback, long targetTime) {
        switch (from) {
            case ADD:
            case RETRY:
                if (pingback != null) {
                    PbSendPolicy policy = pingback.getSendPolicy();
                    if (policy == PbSendPolicy.DELAY) {
                        pingback.updateSendTargetTime();
                    }

                    long id = repository.insert2(pingback);
                    if (id > 0) {
                        PingbackLog.verbose(TAG, "persist pingback from add id: ", String.valueOf(id));
                    }

                    // An id of zero or less means the insert did not store it, so it is sent at
                    // once with its delay cleared rather than lost.
                    if (id <= 0) {
                        // Not persisted, so send it right away
                        pingback.setDelay(0L);

                        PingbackExecutorUtil.sendPingbacks(Collections.singletonList(pingback), sendListener);
                    } else if (policy == PbSendPolicy.DELAY) {
                        // update alarm, fit DELAY_TIME_UP rule
                        if (delayManager != null) {
                            delayManager.scheduleTargetTime(pingback.getSendTargetTimeMillis());
                        }
                        pingback.recycle();
                    } else if (policy == PbSendPolicy.ACCUMULATE) {
                        // Already persisted, it goes out with a later batch.
                        pingback.recycle();
                    }
                }
                break;
            // CLIENT_START with nothing due only logs.
            case CLIENT_START:
                PingbackLog.verbose(TAG, "CLIENT_START query nothing by time:", targetTime);
                break;
            // When a DELAY_TIME_UP pass finds nothing due, alarm targets up to that time are
            // cleared, so the same empty alarm does not fire again.
            case DELAY_TIME_UP:
                PingbackLog.verbose(TAG, "DELAY_TIME_UP query nothing by time: ", targetTime, " and resetAlarm");
                // reset Alarm, fit DELAY_TIME_UP rule
                if (delayManager != null) {
                    delayManager.removeStaleTargets(targetTime);
                }
                break;
            default:
                break;
        }
    }

    /**
     * DelayManager is given the list before the loop recycles each pingback.
     */
    private void onPingbacksSent(List<Pingback> pingbacks) {
        if (pingbacks != null && !pingbacks.isEmpty()) {
            if (delayManager != null) {
                delayManager.updateAlarm(pingbacks);
            }

            PingbackLog.verbose(TAG, "===== ", pingbacks.size(), " pingbacks sent.");

            for (Pingback pingback : pingbacks) {
                PingbackLog.debug(TAG, "Pingback success ", pingback);
                pingback.recycle();
            }

            PingbackLog.verbose(TAG, "============");
        }
    }

    /**
     * Pingbacks older than a week are dropped without being saved. Others are saved again only if
     * hasRetry and scheduleRetry both succeed; the rest are dropped. maxDelay is the latest old
     * target among the kept ones and newDelay the latest new one. Example: old targets 100, 200
     * and 300, and one retry re-targeted to 5000, give removeStaleTargets(300) and
     * scheduleTargetTime(5000).
     */
    private void onPingbacksFailed(List<Pingback> pingbacks, Exception e) {
        if (pingbacks != null && !pingbacks.isEmpty()) {
            long maxDelay = 0L;
            long newDelay = 0L;
            List<Pingback> delayPingbacks = new ArrayList<>();

            // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which fits in int arithmetic without
            // overflow before it widens to long.
            final long birthTimeOfOldest = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000; /* 1 week ago */

            for (Pingback pendingPingback : pingbacks) {
                long createAt = pendingPingback.getCreateAt();
                // A createAt of zero or less is treated as unknown, so such a pingback never ages
                // out.
                if (createAt > 0 && createAt < birthTimeOfOldest) {
                    // This Pingback is old enough, save it no more
                    PingbackLog.verbose(TAG, "This Pingback is old enough, dropping.", pingbacks);
                    continue;
                }

                if (pendingPingback.getSendTargetTimeMillis() > maxDelay) {
                    maxDelay = pendingPingback.getSendTargetTimeMillis();
                }

                if (pendingPingback.hasRetry()) {
                    if (pendingPingback.scheduleRetry()) {
                        PingbackLog.verbose(TAG, "Scheduling retry No.",
                                pendingPingback.getRetryCount(), " ", pendingPingback);

                        delayPingbacks.add(pendingPingback);

                        long updatedTargetTime = pendingPingback.updateSendTargetTime();
                        if (updatedTargetTime > newDelay) {
                            newDelay = updatedTargetTime;
                        }
                    } else {
                        // drop it
                        PingbackLog.debug(TAG, "Drop pingback after retry ", pendingPingback, ", ", e != null ? e.getMessage() : "");
                    }
                } else {
                    // drop it
                    PingbackLog.debug(TAG, "Drop pingback due to request failure. ", pendingPingback, ", ", e != null ? e.getMessage() : "");
                }
            }

            if (delayManager != null) {
                if (maxDelay > 0) {
                    delayManager.removeStaleTargets(maxDelay);
                }

                if (newDelay > 0) {
                    // update retry alarm, fit DELAY_TIME_UP rule
                    delayManager.scheduleTargetTime(newDelay);
                }
            }

            if (!delayPingbacks.isEmpty()) {
                PingbackExecutorUtil.savePingbacks(delayPingbacks, repository);
            }
        }
    }

    /**
     * The stored type code is the policy's ordinal, so reordering PbSendPolicy constants would
     * mismatch stored data. For ACCUMULATE and DELAY, a batch forms only when the stored count
     * plus the new one reaches the limit. With limit 10 and 8 stored, 8 + 1 < 10, so nothing is
     * selected and the pingback is persisted. With 9 stored, the stored ones are fetched and the
     * new one appended. IMMEDIATELY always sends the new one, together with stored ones of its
     * type due by now. RETRY matches no case and yields an empty list.
     */
    @NonNull
    private List<Pingback> queryByTrigger(PbTrigger from, Pingback pingback, long targetTime) {
        List<Pingback> ret = null;
        switch(from) {
            case ADD:
                if (pingback != null && !TextUtils.isEmpty(pingback.getUrl())) {
                    boolean addNewToResult = false;

                    PbSendPolicy policy = pingback.getSendPolicy();
                    final int type = policy.ordinal();
                    final int limit = PingbackConfiguration.getLimitNum(appContext);
                    switch (policy) {
                        case ACCUMULATE:
                            if (repository.countByType(type) + 1 >= limit) {
                                ret = repository.getPingbacks(type, limit);
                                addNewToResult = true;
                            }
                            break;
                        case DELAY:
                            if (repository.countByType(type) + 1 >= limit) {
                                // DELAY batches take every stored pingback due by now plus this
                                // pingback's own delay.
                                targetTime = pingback.getDelayTimeMillis() + System.currentTimeMillis();
                                ret = repository.getPingbacks(targetTime);
                                addNewToResult = true;
                            }
                            break;
                        case IMMEDIATELY:
                            addNewToResult = true;
                            ret = repository.getPingbacks(type, limit, System.currentTimeMillis());
                            break;
                    }

                    if (addNewToResult) {
                        if (ret == null) {
                            ret = new LinkedList<>();
                        }
                        ret.add(pingback);
                    }
                } else {
                    PingbackLog.debug(TAG, "Pingback with empty url: ", pingback);
                }

                break;
            case CLIENT_START:
                if (targetTime <= 0) {
                    targetTime = System.currentTimeMillis();
                }
                // Collects everything due within 60 seconds after the target time, so targets that
                // are close together go out in one send.
                ret = repository.getPingbacks(targetTime + /* 60 * 1000 */60000L);
                break;
            case DELAY_TIME_UP:
                if (targetTime <= 0) {
                    targetTime = System.currentTimeMillis();
                }
                ret = repository.getPingbacks(targetTime + /* 60 * 1000 */60000L);
                break;
        }

        // A null result becomes an empty list, so callers always get a non-null list.
        return ret != null ? removeDeletable(ret) : Collections.<Pingback>emptyList();
    }

    /**
     * Stored pingbacks in the batch are deleted before sending, so a later query cannot pick them
     * up again; failures are re-saved through onPingbacksFailed. If the deleted count differs from
     * the number asked for, every stored pingback is taken out of this batch and only new ones are
     * sent. Example: 5 stored but deleteAll returns 4, so all 5 are removed from the list.
     */
    private List<Pingback> removeDeletable(List<Pingback> pendingPingbacks) {
        // Collect the persisted ones of the current batch
        List<Pingback> toDeletes = new ArrayList<>();
        for (Pingback pingback : pendingPingbacks) {
            if (pingback.hasId()) {
                toDeletes.add(pingback);
            }
        }

        // Delete those from persistent unit
        if (!toDeletes.isEmpty()) {
            if (repository.deleteAll(toDeletes) != toDeletes.size()) {
                pendingPingbacks.removeAll(toDeletes);
            }
        }

        return pendingPingbacks;
    }
}
