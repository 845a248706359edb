/*
 * Turns a list of pingbacks into senders and runs them in order on the calling thread. Each GET
 * pingback gets its own GetRequestSender, and each POST pingback marked NO_BATCH gets its own
 * PostRequestSender. All other POST pingbacks are merged into one PostRequestSender per
 * combination of host, default-params flag and network-security flag. Senders appear in the result
 * in the order of their first pingback in the input.
 */
package org.velreren.android.pingback.internal.sender;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.velreren.android.pingback.PbBatchSupport;
import org.velreren.android.pingback.PbMethod;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.log.PingbackLog;

/**
 * Pingback网络请求管理类.
 */
public class RequestFactory {
    private static final String TAG = "PingbackManager.PingbackRequestFactory";

    /**
     * Each send finishes its request before the next sender starts, and the callback can be called
     * once per request, so a single call may bring several callbacks.
     */
    public static void sendAll(List<Pingback> pingbacks, SendCallback callback) {
        List<AbstractSender> senders = createSenders(pingbacks);

        for (AbstractSender sender : senders) {
            sender.send(callback);
        }
    }

    @VisibleForTesting
    @NonNull
    public static List<AbstractSender> createSenders(List<Pingback> pingbacks) {
        List<AbstractSender> result = new LinkedList<>();

        // Created only when the first batchable POST pingback appears.
        HashMap<GroupKey, PostRequestSender> groups = null;

        for (Pingback pingback : pingbacks) {
            if (pingback.getMethod() == PbMethod.GET) {
                // A GET marked BATCH is only warned about; it is still sent alone as a GET.
                if (pingback.getBatchType() == PbBatchSupport.BATCH) {
                    PingbackLog.warn(TAG, "Invalid pingback: BATCH and GET, ", pingback);
                }
                GetRequestSender sender = new GetRequestSender(pingback);
                result.add(sender);
            } else {
                // POST 模式
                if (pingback.getBatchType() == PbBatchSupport.NO_BATCH) {
                    PostRequestSender sender = new PostRequestSender(pingback);
                    result.add(sender);
                } else {
                    if (groups == null) {
                        groups = new HashMap<>(2);
                    }
                    // Example: two pingbacks for the same host with equal flags share a sender,
                    // while the same host with a different network-security flag gets its own
                    // sender.
                    GroupKey key = new GroupKey(pingback);
                    PostRequestSender sender = groups.get(key);
                    if (sender == null) {
                        sender = new PostRequestSender(pingback);
                        groups.put(key, sender);
                        // Added to the result when its group is created, so the sender keeps its
                        // first pingback's position; later members are appended through
                        // addPingback and are sent in the same send.
                        result.add(sender);
                    } else {
                        sender.addPingback(pingback);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Groups by host, getAddDefaultParams and getAddNetSecurityParams, so pingbacks from
     * different groups never share a POST.
     */
    private static class GroupKey {
        private final String url;
        private final boolean secure;
        private final String key;

        /**
         * String concatenation turns a null host into "null", so pingbacks without a host still
         * group together.
         */
        GroupKey(Pingback pingback) {
            this.url = pingback.getHost();
            // The sender uses getAddNetSecurityParams, not this flag; that setting is also part
            // of the key below.
            this.secure = pingback.getAddDefaultParams();
            // A joined string such as "host-true-false" stands for all three settings in equals
            // and hashCode.
            key = url + '-' + secure + '-' + pingback.getAddNetSecurityParams();
        }

        @Override
        public int hashCode() {
            // Hash and equality both use only the joined key, which keeps them consistent for
            // HashMap lookups.
            return key.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // instanceof is false for null as well, so equals(null) returns false.
            if (!(obj instanceof GroupKey)) {
                return false;
            }
            GroupKey other = (GroupKey) obj;
            return other.key.equals(this.key);
        }
    }
}
