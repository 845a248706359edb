/*
 * Tells whether the device has a connected network, using a ConnectivityManager that is fetched
 * lazily and cached for the whole process. isNetworkAvailable first checks the active network and
 * then falls back to scanning every network. On API 21 and above the scan skips VPN transports,
 * and below it uses getAllNetworkInfo. findConnectedNetwork relies on the cached manager, which
 * isNetworkAvailable sets up before calling it. The MissingPermission lint check is suppressed, so
 * the host app must hold the network-state permission.
 */
package org.velreren.android.pingback.internal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@SuppressLint("MissingPermission")
public class NetworkUtils {
    /**
     * The field is volatile so the double-checked init publishes the manager safely to other
     * threads.
     */
    private static volatile ConnectivityManager connectivityManager;

    private NetworkUtils() {

    }

    @SuppressLint("WrongConstant")
    private static void initConnectivityManager(@NonNull Context cx) {
        if (connectivityManager == null) {
            synchronized (NetworkUtils.class) {
                if (connectivityManager == null) {
                    // The manager is taken from the application context, so the cached static
                    // reference does not hold the caller's Activity.
                    connectivityManager = (ConnectivityManager) cx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                }
            }
        }
    }

    /**
     * 通过系统API查询是否存在连上的网络.
     *
     * @return 已连接的网络信息，不存在已连接的网络则返回null
     */
    @Nullable
    private static NetworkInfo findConnectedNetwork() {
        // The cached manager is read once into a local. It must already be set, otherwise the
        // calls below throw a NullPointerException.
        ConnectivityManager cm = connectivityManager;
        // getAllNetworks and NetworkCapabilities only exist from API 21, so older releases use the
        // per-type NetworkInfo list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if (networkInfos != null && networkInfos.length > 0) {
                for (NetworkInfo ni : networkInfos) {
                    if (ni != null && ni.isConnected()) {
                        return ni;
                    }
                }
            }
        } else {
            Network[] networks = cm.getAllNetworks();
            if (networks != null && networks.length > 0) {
                for (Network network : networks) {
                    NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                    // Null capabilities count as non-VPN, so such a network is still checked.
                    boolean vpn = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);

                    // 若为VPN网络，则忽略
                    if (vpn)
                        continue;

                    // A NullPointerException from a single network is swallowed, so the scan goes
                    // on to the next network.
                    try {
                        NetworkInfo networkInfo = cm.getNetworkInfo(network);
                        if (networkInfo != null && networkInfo.isConnected()) {
                            return networkInfo;
                        }
                    } catch (NullPointerException e) {
                        // 忽略异常，继续查找下一个网络
                    }
                }
            }
        }

        return null;
    }

    /**
     * 获取当前手机网络状态信息.
     *
     * @param ctx 获取context
     * @return boolean 网络连接判断  true则当前手机已联网，false则当前手机未联网
     */
    public static boolean isNetworkAvailable(Context ctx) {
        if (ctx == null)
            return false;

        // This call must come first because the next statement uses the static manager directly.
        initConnectivityManager(ctx);

        // 方式一：用getActiveNetworkInfo判断当前激活的网络是否已连接
        NetworkInfo curNetwork = connectivityManager.getActiveNetworkInfo();
        // If the active network is connected, the answer is true at once and the full scan is
        // skipped.
        if (curNetwork != null && curNetwork.isConnected())
            return true;

        // 方式二：遍历所有网络，查找已连接的网络
        return findConnectedNetwork() != null;
    }
}
