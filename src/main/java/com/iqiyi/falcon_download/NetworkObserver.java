/*
 * Tracks the device's active network as one of five coarse types and pushes each change to
 * registered listeners. The connectivity broadcast receiver is registered only while at least one
 * listener exists: the first addListener reads the current type and registers it, and removing the
 * last listener unregisters it. A new listener gets the current type immediately.
 * updateNetworkType can also be called directly, as DownloadTask does after a read failure, and it
 * notifies only when the type actually changes.
 */
package com.iqiyi.falcon_download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkObserver {
    public interface NetworkListener {
        void onNetworkTypeChanged(int type);
    }

    /**
     * TYPE_NONE also covers mobile subtypes that the switch below does not list.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_4G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_2G = 4;

    private final Context appContext;
    private final BroadcastReceiver receiver;
    private final List<NetworkListener> listeners = new ArrayList();

    /**
     * -1 matches no type, so the first update always differs and notifies.
     */
    private int networkType = -1;

    private static volatile NetworkObserver instance = null;
    public static NetworkObserver getInstance(Context appContext) {
        if (instance == null) {
            synchronized (NetworkObserver.class) {
                if (instance == null) {
                    instance = new NetworkObserver(appContext);
                }
            }
        }
        return instance;
    }

    public NetworkObserver(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetworkType();
            }
        };
    }

    public void updateNetworkType() {
        int type = TYPE_NONE;
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing or disconnected network, or a network that is neither wifi nor mobile, stays
        // TYPE_NONE.
        if (networkInfo!=null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                type = TYPE_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes are grouped into 3G, 4G and 2G buckets. An unlisted subtype
                // falls to TYPE_NONE, so tasks pause on it as if offline.
                switch (networkInfo.getSubtype()) {
                    case 15:
                    case 14:
                    case 12:
                    case 10:
                    case 8:
                    case 9:
                    case 6:
                    case 5:
                    case 3:
                        type = TYPE_3G;
                        break;
                    case 13:
                        type = TYPE_4G;
                        break;
                    case 11:
                    case 7:
                    case 4:
                    case 2:
                    case 1:
                        type = TYPE_2G;
                        break;
                    default:
                        type = TYPE_NONE;
                        break;
                }
            }
        }
        if (networkType != type) {
            networkType = type;
            notifyListeners();
        }
    }

    public synchronized void addListener(NetworkListener listener) {
        // The first listener registers the receiver, which reads the current type before the
        // listener is added. That update therefore notifies no one, and the new listener gets the
        // type from the call below.
        if (listeners.isEmpty()) {
            registerReceiver();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            // This runs while holding the observer lock. DownloadTask's start and pause only post
            // messages, but its dispatch to the manager's callback runs here synchronously.
            listener.onNetworkTypeChanged(networkType);
        }
    }

    public synchronized void removeListener(NetworkListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
            // Removing the last listener unregisters the receiver, so the type is no longer
            // tracked until a listener is added again.
            if (listeners.isEmpty()) {
                unregisterReceiver();
            }
        }
    }

    private synchronized void notifyListeners() {
        for (NetworkListener listener : listeners) {
            if (listener != null) {
                listener.onNetworkTypeChanged(networkType);
            }
        }
    }

    private void registerReceiver() {
        updateNetworkType();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        appContext.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        appContext.unregisterReceiver(receiver);
    }
}
