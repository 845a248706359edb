/*
 * Cursor with one column and no rows that carries the bridge binder in its extras Bundle under
 * KEY_BRIDGE, so whoever receives the cursor can read that binder from getExtras.
 */
package com.iqiyi.cable;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.BundleCompat;

public class CableCursor extends MatrixCursor {

    private static final String KEY_BRIDGE = "KEY_BRIDGE";
    private static final String[] COLUMNS = new String[]{"bridge"};
    private Bundle extras = new Bundle();

    private CableCursor(String[] columns, IBinder bridge) {
        super(columns);
        BundleCompat.putBinder(extras, KEY_BRIDGE, bridge);
    }

    static MatrixCursor create(IBinder bridge) {
        return new CableCursor(COLUMNS, bridge);
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }
}
