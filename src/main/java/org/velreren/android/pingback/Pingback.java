/*
 * Holds one pooled, serializable pingback request: target URL, parameter map, send policy, batch
 * type, HTTP method, delay and retry budget. Instances come from create() or obtain(), which take
 * one from a synchronized pool of up to ten or construct a new one. Either way init() stores the
 * configuration and clears per-send state. recycle() resets an instance and hands it back to the
 * pool. Fluent setters adjust an instance, and getParams() or applyCommonParams() add common and
 * network-security parameters once each through filters looked up in PingbackUrlConfig.
 * setMaxRetry() seeds a retry counter that scheduleRetry() advances while turning the request into
 * a delayed one.
 */
package org.velreren.android.pingback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pools;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.velreren.android.pingback.internal.log.PingbackLog;
import org.velreren.android.pingback.internal.util.UrlUtils;
import org.velreren.android.pingback.filter.PingbackFilter;
import org.velreren.android.pingback.util.QueryParser;

public final class Pingback implements Serializable {

    private static final String TAG = "PingbackManager.PingbackClass";

    /**
     * Instances cache for frequently generated pingback object
     */
    private static final Pools.Pool<Pingback> pool = new Pools.SynchronizedPool<>(10);

    /**
     * hasId() accepts only positive ids, so 0 also counts as unassigned, not just this value.
     */
    public static final long ID_NOT_ASSIGNED = -1;
    private static final long serialVersionUID = 909050000L;

    private long id = ID_NOT_ASSIGNED;
    /**
     * 发送策略
     */
    private PbSendPolicy mSendPolicy;
    /**
     * obtain() and reset() always set BATCH.
     */
    private PbBatchSupport mBatchType;
    private PbMethod mMethod;
    /**
     * 是否添加固定参数
     */
    private boolean mAddDefaultParams;
    private boolean mAddNetSecurityParams;
    /**
     * Wall-clock creation time set by init() and -1 after reset(); it becomes the "stime"
     * parameter in addCommonParams().
     */
    private long mCreateAt;
    /**
     * Equals mCreateAt after init(); only toString() reads it.
     */
    private long mTrackingId;
    /**
     * Absolute send time in milliseconds, computed by updateSendTargetTime() for DELAY pingbacks
     * and 0 otherwise.
     */
    private long mSendTargetTimeMillis = 0;
    /**
     * Either 0 or at least 1000, because setDelay() zeroes anything shorter.
     */
    private long mDelayTimeMillis;
    private String mPingbackUrl;
    /**
     * 0 while retry is unconfigured; setMaxRetry() sets it to 1 and scheduleRetry() raises it by
     * one per retry.
     */
    private int mRetryCount;
    /**
     * 0 means retry disabled; setMaxRetry() caps it at 10.
     */
    private int mMaxRetry;
    /**
     * Null until ensureParams() creates an insertion-ordered LinkedHashMap, or the caller's own
     * map as passed to obtain() or the constructor.
     */
    private Map<String, String> mParams;

    /**
     * recycle() acts only while this is true, and clearState() sets it back to false, so a second
     * recycle() does nothing.
     */
    private transient boolean inUse = false;
    /**
     * {@link Pingback}加入队列的时间
     */
    private transient long addTimestamp = 0;
    /**
     * 是否已添加了公共的固定参数
     */
    private boolean hasAddedFixedParams;

    /**
     * Stops the network-security appender from running more than once per use.
     */
    private boolean hasAddNetSecurityParams;

    /**
     * GET is the method used by obtain() and restored by reset().
     */
    private static PbMethod defaultMethod() {
        return PbMethod.GET;
    }

    /**
     * @deprecated Use {{@link #create()}} to create pooled instance.
     */
    @Deprecated
    protected Pingback(String url, @Nullable Map<String, String> params,
            PbSendPolicy sendPolicy, PbBatchSupport batchType, PbMethod method,
            boolean shouldAddDefaultParams) {
        // Delegates to init(), the same path a reused pooled instance takes.
        init(url, params, sendPolicy, batchType, method, shouldAddDefaultParams);
    }

    /**
     * Create a general purposed pingback instance.
     * Default pingback create policy is {@link PbSendPolicy#IMMEDIATELY}
     * @return a {@link Pingback} instance
     */
    public static Pingback create() {
        // always use: IMMEDIATELY
        return createWithPolicy(PbSendPolicy.IMMEDIATELY);
    }

    /**
     * Starts with no URL and no params, with default params enabled.
     */
    private static Pingback createWithPolicy(PbSendPolicy policy) {
        return obtain(null, null, policy, true);
    }

    /**
     * Create a pingback instance that holds url
     */
    @Deprecated
    public static Pingback createWithUrl(String url) {
        // With default params off, addCommonParams() skips the registered appender and only adds
        // "stime" when the URL lacks it.
        return create().setUrl(url).disableDefaultParams();
    }

    /**
     * @deprecated use {{@link #create()}} to obtain pooled pingback instance, and add parameters
     * through {{@link #addParam(String, String)}}
     */
    @Deprecated
    public static Pingback obtain(String url, @Nullable Map<String, String> params,
            PbSendPolicy policy, boolean addDefaultParams) {

        // acquire() returns null when the pool is empty, which leads to a fresh instance.
        Pingback p = pool.acquire();

        if (p == null) {
            // Create new instance
            PingbackLog.verbose(TAG, "Create new");
            p = new Pingback(url, params, policy, PbBatchSupport.BATCH,
                    defaultMethod(), addDefaultParams);
        } else {
            // Obtained from pool
            PingbackLog.verbose(TAG, "Obtained from pool");
            // Re-initializing overwrites every field left by the previous user.
            p.init(url, params, policy, PbBatchSupport.BATCH, defaultMethod(), addDefaultParams);
        }

        // Must come after init(), because init() calls clearState(), which sets inUse to false;
        // without this line recycle() would ignore the instance.
        p.inUse = true;
        return p;
    }

    /**
     * Recycle current pingback instance
     */
    public void recycle() {
        // Only instances that came from obtain() and are still in use get reset and pooled.
        if (inUse) {
            // Resetting before release means pooled instances keep no URL, params or retry state.
            reset();
            final boolean succeed;
            try {
                // release() returns false when all ten slots are taken; SynchronizedPool throws
                // IllegalStateException if this same object is already pooled.
                succeed = pool.release(this);
                if (!succeed) {
                    // pool is full
                    PingbackLog.verbose(TAG, "Pool is full.");
                } else {
                    PingbackLog.verbose(TAG, "Pingback recycled.");
                }
            } catch (IllegalStateException e) {
                // already in pool
                PingbackLog.verbose(TAG, "Already in pool.");
            }
        }
    }

    /**
     * Keeps the passed params map by reference, so later addParam() calls write into the caller's
     * map.
     */
    private void init(String url, @Nullable Map<String, String> params, PbSendPolicy sendPolicy,
            PbBatchSupport batchSupport, PbMethod method, boolean shouldAddDefaultParams) {


        mPingbackUrl = url;
        mParams = params;
        mSendPolicy = sendPolicy;
        mBatchType = batchSupport;
        mMethod = method;
        mAddDefaultParams = shouldAddDefaultParams;

        mCreateAt = System.currentTimeMillis();
        mTrackingId = mCreateAt;

        // Clears delay, retry, id, flags and the parsed-URL cache, so a reused instance starts
        // with no leftovers.
        clearState();

        // Only logs diagnostics; it never changes the configuration.
        checkConfig();
    }

    /**
     * Puts the instance back to pooled defaults: ACCUMULATE policy, GET, default params on, and -1
     * timestamps.
     */
    private void reset() {
        mPingbackUrl = null;
        mParams = null;
        mSendPolicy = PbSendPolicy.ACCUMULATE;
        mBatchType = PbBatchSupport.BATCH;
        mMethod = defaultMethod();
        mAddDefaultParams = true;
        mAddNetSecurityParams = false;

        // 默认时间无效
        mCreateAt = -1;
        mTrackingId = -1;

        clearState();
    }

    /**
     * Nulling mPingbackHost forces parseUrl() to parse again on its next call.
     */
    private void clearState() {
        mDelayTimeMillis = 0;
        mRetryCount = 0;
        mMaxRetry = 0;
        mSendTargetTimeMillis = 0;
        mQueryParams = null;
        mPingbackHost = null;
        inUse = false;
        addTimestamp = -1;
        id = ID_NOT_ASSIGNED;
        hasAddedFixedParams = false;
        hasAddNetSecurityParams = false;
    }

    public Pingback setUrl(String url) {
        mPingbackUrl = url;
        return this;
    }

    /**
     * 设置请求为Post方式
     */
    public Pingback post() {
        mMethod = PbMethod.POST;
        return this;
    }

    /**
     * When UrlUtils reports the URL empty, the configured default replaces it and is stored, so
     * later calls return that same value.
     */
    public final String getUrl() {
        if (UrlUtils.isEmpty(mPingbackUrl)) {
            mPingbackUrl = PingbackUrlConfig.getInstance().getDefaultUrl();
        }
        return mPingbackUrl;
    }

    /**
     * The returned map is never null. Common params are appended here only while PingbackLog is
     * enabled; otherwise they arrive through applyCommonParams().
     */
    @NonNull
    public final Map<String, String> getParams() {
        ensureParams();
        if (PingbackLog.isEnabled()) {
            addCommonParams();
        }

        return mParams;
    }

    private void addCommonParams() {
        // Each block is guarded by its own flag, so repeated calls apply each appender at most
        // once.
        if (mAddDefaultParams && !hasAddedFixedParams) {
            // 添加默认参数
            final PingbackFilter appender = PingbackUrlConfig.getInstance().getParameterAppender(getUrl());
            if (appender != null) {
                appender.accept(this);
            } else {
                PingbackLog.warn(TAG, "No common parameters registered for url: ", getUrl());
            }
            // Set even when no appender is found, so the warning is logged only once.
            hasAddedFixedParams = true;
        }

        if (mAddNetSecurityParams && !hasAddNetSecurityParams) {
            ensureParams();
            final PingbackFilter appender = PingbackUrlConfig.getInstance().getNetworkSecurityParameterAppender();
            if (appender != null) {
                appender.accept(this);
            }
            hasAddNetSecurityParams = true;
        }

        // "stime" is skipped if the URL string already carries it, e.g. "...?stime=5", and
        // addParamIfAbsent keeps any value already in the map.
        if (!TextUtils.isEmpty(mPingbackUrl) && !mPingbackUrl.contains("stime=")) {
            // 添加创建时间
            addParamIfAbsent("stime", String.valueOf(mCreateAt));
        }
    }

    public Pingback addParam(@NonNull String key, @Nullable String value) {
        ensureParams();
        // A null value is dropped without adding the key; an existing key with a non-null value is
        // overwritten.
        if (value != null) {
            mParams.put(key, value);
        }
        return this;
    }

    public Pingback addParamIfAbsent(@NonNull String key, @Nullable String value) {
        // A null map counts as absent; an existing key keeps its value even if the new one
        // differs.
        if (mParams == null || !mParams.containsKey(key)) {
            return addParam(key, value);
        }
        return this;
    }

    private void ensureParams() {
        if (mParams == null) {
            mParams = new LinkedHashMap<>();
        }
    }

    /**
     * 设定间隔发送的延迟时间，单位为毫秒
     */
    public Pingback setDelay(long delayTimeMillis) {

        // 1000 ms is the threshold: setDelay(1500) switches to DELAY, while setDelay(500) or
        // setDelay(0) falls back to IMMEDIATELY. The target time is computed later by
        // updateSendTargetTime().
        if (delayTimeMillis >= 1000) {
            mDelayTimeMillis = delayTimeMillis;
            mSendPolicy = PbSendPolicy.DELAY;

            PingbackLog.info(TAG, "Set delay: ", delayTimeMillis, " ms");

        } else {
            mDelayTimeMillis = 0;
            mSendTargetTimeMillis = 0;
            mSendPolicy = PbSendPolicy.IMMEDIATELY;
        }
        return this;
    }

    public Pingback setDelaySeconds(long delay) {
        // Converts seconds to milliseconds, so 1 second is the shortest delay that keeps DELAY.
        return setDelay(delay * 1000);
    }

    /**
     * 禁用固定参数
     */
    public Pingback disableDefaultParams() {
        mAddDefaultParams = false;
        return this;
    }

    public Pingback setNetSecurityParams(boolean add) {
        mAddNetSecurityParams = add;
        return this;
    }

    public boolean getAddNetSecurityParams() {
        return mAddNetSecurityParams;
    }

    public Pingback enableRetry() {
        // A maximum of 3, which gives two retries, as traced in scheduleRetry().
        return setMaxRetry(3);
    }

    boolean hasRetry() {
        return mMaxRetry != 0;
    }

    /**
     * Set max retry time.
     */
    public Pingback setMaxRetry(int maxRetry) {
        // Takes effect only before retry is configured: setMaxRetry(25) stores 10 and sets the
        // count to 1, so a later setMaxRetry(2) is ignored.
        if (mRetryCount <= 0) {
            if (maxRetry >= 10) {
                // 10以及以上称为“必达”
                mMaxRetry = 10;
            } else {
                mMaxRetry = maxRetry;
            }
            // init retry count
            mRetryCount = 1;
        }

        return this;
    }

    /**
     * 更新发送时间
     */
    long updateSendTargetTime() {
        // Recomputed from the current clock on every call, so calling it again moves the target
        // later.
        if (mSendPolicy == PbSendPolicy.DELAY) {
            mSendTargetTimeMillis = System.currentTimeMillis() + mDelayTimeMillis;
            PingbackLog.verbose(TAG, "Delay target time updated: ", Long.valueOf(mSendTargetTimeMillis));
        } else {
            mSendTargetTimeMillis = 0;
        }
        return mSendTargetTimeMillis;
    }

    /**
     * Assign an id for current {@link Pingback} instance
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Reset pingback id to {@link #ID_NOT_ASSIGNED}
     */
    void resetId() {
        this.id = ID_NOT_ASSIGNED;
    }

    /**
     * Get pingback internal unique id for query.
     *
     * @return Id or {@link #ID_NOT_ASSIGNED} if id is not assigned.
     */
    public long getId() {
        return id;
    }

    /**
     * Whether current pingback instance has a valid id that is assigned
     */
    public boolean hasId() {
        // Ids of 0 or below, including ID_NOT_ASSIGNED, count as unassigned.
        return id > 0;
    }

    public PbSendPolicy getSendPolicy() {
        return mSendPolicy;
    }

    public PbMethod getMethod() {
        return mMethod;
    }

    public PbBatchSupport getBatchType() {
        return mBatchType;
    }

    public long getSendTargetTimeMillis() {
        return mSendTargetTimeMillis;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public long getDelayTimeMillis() {
        return mDelayTimeMillis;
    }

    public boolean getAddDefaultParams() {
        return mAddDefaultParams;
    }

    /*******************************************************************************************
     * Parsed url parts
     ******************************************************************************************/
    private String mPingbackHost;
    /**
     * Cache filled by parseUrl() and cleared by clearState(); a null mPingbackHost marks it as not
     * yet parsed.
     */
    private Map<String, String> mQueryParams;

    private void parseUrl() {
        if (mPingbackHost == null) {
            final String pingbackUrl = getUrl();
            final String queryString;

            if (pingbackUrl.indexOf('?') >= 0) {
                final String[] segs = pingbackUrl.split("\\?", 2);
                mPingbackHost = segs[0];
                queryString = segs[1];
            } else {
                mPingbackHost = pingbackUrl;
                queryString = null;
            }
            mQueryParams = QueryParser.parseQuery(queryString);
        }
    }

    public final String getHost() {
        parseUrl();
        return mPingbackHost;
    }

    public final Map<String, String> getQueryParams() {
        parseUrl();
        return mQueryParams;
    }
    /******************************************************************************************/

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Pingback{");

        sb.append("trackId=").append(mTrackingId);
        sb.append(", id=").append(id);
        sb.append(", mSendPolicy=").append(mSendPolicy);
        sb.append(", mBatchType=").append(mBatchType);
        sb.append(", mPbMethod=").append(mMethod);
        sb.append(", mAddDefaultParams=").append(mAddDefaultParams);

        // setMaxRetry() caps the maximum at 10, so this branch covers exactly the capped case.
        if (mMaxRetry >= 10) {
            sb.append(", Retry=[Guaranteed], Requested=").append(mRetryCount);
        } else if (mMaxRetry > 0) {
            // Example: Retry=1/3
            sb.append(", Retry=").append(mRetryCount)
                    .append("/")
                    .append(mMaxRetry);
        } else {
            // Retry has no meaning (mMaxRetry will be 0)
            sb.append(", Retry=[DISABLED]");
        }

        sb.append(", mParams=").append(mParams);
        sb.append(", mUrl=").append(mPingbackUrl);

        return sb.append('}').toString();
    }

    private void checkConfig() {

        // With logging off no checks run, so none of these diagnostics cost anything in release
        // use.
        if (!PingbackLog.isEnabled()) {
            return;
        }

        if (!TextUtils.isEmpty(mPingbackUrl) && mPingbackUrl.indexOf('?') >= 0) {
            if (mMethod == PbMethod.GET) {
                PingbackLog.info(TAG, "Passing pingback parameters in Url query string! -- ", mPingbackUrl);
            } else {
                PingbackLog.warn(TAG, "Passing pingback parameters in Url query string while Posting -- ",
                        mPingbackUrl);
            }
        }

        // Inside init() this check follows clearState(), which has just set the delay to 0.
        if (mDelayTimeMillis > 0 && mSendPolicy != PbSendPolicy.DELAY) {
            PingbackLog.verbose(TAG,
                    new RuntimeException("Invalid Pingback config: Set a delay time but "
                            + "mSendPolicy is not DELAY!"));
        }
    }

    public long getAddTimestamp() {
        return addTimestamp;
    }

    /**
     * Transient, and reset to -1 by clearState().
     */
    public void setAddTimestamp(long addTimestamp) {
        this.addTimestamp = addTimestamp;
    }

    public long getCreateAt() {
        return mCreateAt;
    }

    boolean scheduleRetry() {
        // The gap is the current count × 10 s. With a maximum of 3: count 1 gives 10 s and
        // "retry_times"=1; count 2 gives 20 s and "retry_times"=2; count 3 returns false. The gap
        // is never under 10 s, so setDelaySeconds() always selects DELAY.
        if (mRetryCount < mMaxRetry) {
            // Linearly increasing retry gap
            long delay = mRetryCount * 10L;
            if (delay > 300) {
                // max retry gap: 5min
                delay = 300;
            }
            mRetryCount++;
            setDelaySeconds(delay);

            // retry times:
            addParam("retry_times", String.valueOf(mRetryCount - 1));
            return true;
        }
        return false;
    }

    /**
     * Public entry to the same flag-guarded appending that getParams() does only when logging is
     * enabled.
     */
    public final void applyCommonParams() {
        addCommonParams();
    }
}
