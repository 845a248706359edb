/*
 * Adapts a DnsPolicy to OkHttp's Dns interface: an IP from the policy takes priority, and
 * otherwise lookup goes to the system resolver.
 */
package org.velreren.net.stack.okhttp;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

import org.velreren.net.dns.DnsPolicy;

public class DnsAdapter implements Dns{

    private DnsPolicy policy;

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {

        List<InetAddress> addressList = new ArrayList<InetAddress>();
        if (policy != null) {
            String ip = policy.getIpAddressByHostName(hostname);
            // A null or empty answer means the policy bypasses this host, so resolution continues
            // to system DNS instead of returning an empty list.
            if (!TextUtils.isEmpty(ip)) {
                //return policy
                addressList.add(InetAddress.getByName(ip));
                // Only one address is returned, so OkHttp has no alternative route for this host.
                return addressList;
            }
        }

        // and return system dns
        addressList = Dns.SYSTEM.lookup(hostname);
        return addressList;
    }

    public void setPolicy(DnsPolicy dnsPolicy) {
        policy = dnsPolicy;
    }
}
