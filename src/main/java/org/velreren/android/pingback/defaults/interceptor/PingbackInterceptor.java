/*
 * A predicate run on each pingback before sending. It may drop mbd act pingbacks and otherwise
 * always accepts, changing the pingback in place on the way. Depending on URL prefix and stored
 * switches, it switches to POST, enables retry, delays downloader pingbacks and sets network
 * security parameters, in that order.
 */
package org.velreren.android.pingback.defaults.interceptor;

import android.support.annotation.NonNull;

import org.velreren.android.pingback.PbSendPolicy;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.config.PingbackConfiguration;
import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.predicate.PingbackPredicate;
import org.velreren.android.pingback.internal.log.PingbackLog;
import org.velreren.basecore.utils.PreferenceUtils;

public class PingbackInterceptor implements PingbackPredicate {

    private static final String HOST_V2 = "http://collector.example/v5/alt/act";
    private static final String MBD_DOWNLOAD_PINGBACK_URL = "http://collector.example/v5/mbd/universaldownloader";
    private static final String TAG = "PingbackManager.Interceptor";

    @Override
    public boolean accept(@NonNull Pingback p) {
        String url = p.getUrl();
        // mbd act pingbacks are dropped while they are switched off
        if (url.startsWith("http://collector.example/v5/mbd/act") && isMbdActDisabled()) {
            return false;
        }

        if (PingbackConfiguration.isUsePost(ContextHolder.getContext())
                && (url.startsWith(HOST_V2) || url.startsWith("http://collector.example/v5/mbd/act"))) {
            p.post();
        }

        // Retry is only enabled when no retry count is set yet, so an explicit retry setting is
        // kept.
        if (p.getRetryCount() <= 0 && needsRetry(p)) {
            p.enableRetry();
            PingbackLog.verbose(TAG, "This Pingback need RETRY");
        }

        // Accumulated pingbacks are left alone and a delayed one keeps its own delay. Any other
        // policy becomes a POST with a 30 second delay.
        if (p.getSendPolicy() != PbSendPolicy.ACCUMULATE && isUniversalDownloader(p)) {
            if (p.getSendPolicy() != PbSendPolicy.DELAY) {
                p.post();
                p.setDelaySeconds(30L);
            }
            PingbackLog.verbose(TAG, "This Pingback need DELAY and MERGE.");
        }

        if (url.startsWith(HOST_V2)) {
            p.setNetSecurityParams(true);
        }
        return true;
    }

    private static boolean needsRetry(@NonNull Pingback p) {
        final String url = p.getUrl();
        // This is an exact match, not a prefix test as elsewhere, so a URL with anything appended
        // never qualifies.
        if (!HOST_V2.equals(url)) return false;

        final String bstp = p.getParams().get("bstp");
        return "3".equals(bstp);
    }

    private static boolean isUniversalDownloader(@NonNull Pingback p) {
        return p.getUrl().startsWith(MBD_DOWNLOAD_PINGBACK_URL);
    }

    private static boolean isMbdActDisabled() {
        // The default is 1, so mbd act pingbacks are dropped unless the stored flag holds another
        // value.
        int disableMbdAct = PreferenceUtils.getInt(ContextHolder.getContext(), "disable_mbd_act", 1);
        return disableMbdAct == 1;
    }
}
