/*
 * Adds MAC address, language and GPS parameters from the current PingbackContext, keeping any
 * values already present.
 */
package org.velreren.android.pingback.defaults.params;

import android.text.TextUtils;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackManagerWrapper;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.filter.PingbackFilter;

public final class NetworkParams implements PingbackFilter {
    @Override
    public boolean accept(Pingback p) {
        PingbackContext ctx = PingbackManagerWrapper.getPingbackContext();
        // Unlike CommonParams, a missing context rejects the pingback.
        if (ctx == null) return false;

        String mac = ctx.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            // Gives the normalised form, so "aa:bb:cc" becomes "AA-BB-CC"; an empty or null MAC
            // adds no parameter.
            mac = mac.replaceAll(":", "-").toUpperCase();
            p.addParamIfAbsent("n_mac", mac);
        }
        p.addParamIfAbsent("n_lang", ctx.getLanguage());
        p.addParamIfAbsent("n_gps", ctx.getGps());
        return true;
    }
}
