/*
 * A filter that fills in shared identity, device and timing parameters from the current
 * PingbackContext. It uses addParamIfAbsent, so values a caller has already set are kept.
 */
package org.velreren.android.pingback.defaults.params;

import android.support.annotation.NonNull;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackManagerWrapper;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.context.PingbackDeviceInfo;
import org.velreren.android.pingback.filter.BasePingbackFilter;

public class CommonParams extends BasePingbackFilter {
    @Override
    public boolean accept(@NonNull Pingback p) {
        PingbackContext ctx = PingbackManagerWrapper.getPingbackContext();
        // Without a context the pingback passes through unchanged rather than being rejected.
        if (ctx == null) {
            return true;
        }
        // rn is the current time in milliseconds, so it changes with each filter run, while stime
        // is the pingback's creation time.
        String rn = String.valueOf(System.currentTimeMillis());
        p.addParamIfAbsent("p1", ctx.getPlatform())
                .addParamIfAbsent("u", ctx.getUserId())
                .addParamIfAbsent("pu", ctx.getPassportUid())
                .addParamIfAbsent("v", ctx.getVersion())
                .addParamIfAbsent("rn", rn)
                .addParamIfAbsent("de", ctx.getDeviceId())
                .addParamIfAbsent("hu", ctx.getVipType())
                .addParamIfAbsent("mkey", ctx.getMkey())
                .addParamIfAbsent("stime", String.valueOf(p.getCreateAt()))
                .addParamIfAbsent("mod", ctx.getMode())
                .addParamIfAbsent("ua_model", PingbackDeviceInfo.getEncodedModel())
                .addParamIfAbsent("qyidv2", ctx.getIdV2());
        return true;
    }
}
