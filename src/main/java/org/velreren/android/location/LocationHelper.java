/*
 * A singleton whose one query, getLocation, first checks for fine or coarse location permission.
 * It then asks LocationManager for the last known fix of each enabled provider and keeps the one
 * with the newest timestamp. It requests no new fix, so the answer can be old, or empty when no
 * provider has one.
 */
package org.velreren.android.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * The device's last known position.
 */
public class LocationHelper {
    private static final LocationHelper instance = new LocationHelper();

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        return instance;
    }

    /**
     * {latitude, longitude} of the newest last-known fix of any provider, as decimal strings;
     * {"", ""} without a location permission or a fix.
     */
    @SuppressLint("MissingPermission")
    public String[] getLocation(Context context) {
        String[] result = {"", ""};
        // Either permission is enough: the early return needs a null context, or both permissions
        // missing.
        if (context == null
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            return result;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return result;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers. With none, the loop does nothing and
        // {"", ""} is returned.
        for (String provider : lm.getProviders(true)) {
            Location loc = lm.getLastKnownLocation(provider);
            // Example: a gps fix at time 1000 and a network fix at 1500 yield the network fix. On
            // equal times, the provider listed first stays, because the comparison is strict.
            if (loc != null && (best == null || loc.getTime() > best.getTime())) {
                best = loc;
            }
        }
        if (best != null) {
            // String.valueOf writes the full double text, for instance "39.9042", with no
            // rounding.
            result[0] = String.valueOf(best.getLatitude());
            result[1] = String.valueOf(best.getLongitude());
        }
        return result;
    }
}
