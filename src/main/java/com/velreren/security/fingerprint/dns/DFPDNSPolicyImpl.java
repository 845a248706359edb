/*
 * Resolves host names for the network layer. At construction it reads a raw JSON array of IPs,
 * picks one at random and builds an HttpDnsResolver for a fixed DNS host. If reading or parsing
 * fails, it builds the resolver with a null IP instead. When FingerPintHelper's static flag is set
 * and a positive count of cloud IPs is stored, each lookup returns one of those IPs at random.
 * Otherwise the lookup goes to the resolver.
 */
package com.velreren.security.fingerprint.dns;

import android.content.Context;

import com.velreren.security.fingerprint.R;
import com.velreren.security.fingerprint.utils.FingerPintHelper;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.velreren.android.corejar.log.CoreLog;
import org.velreren.net.dns.DnsPolicy;
import org.velreren.net.dns.httpdns.HttpDnsResolver;

public class DFPDNSPolicyImpl implements DnsPolicy {

    public static final String TAG = "DFPDNSPolicyImpl ";
    /**
     * Assigned in the constructor on the success path and on each caught failure.
     */
    private HttpDnsResolver mResolver;

    public DFPDNSPolicyImpl(Context context) {
        InputStream ins = context.getResources().openRawResource(R.raw.ip_raw);
        BufferedReader bufferedReader = null;
        bufferedReader = new BufferedReader(new InputStreamReader(ins));
        String curStr;
        StringBuilder sb = new StringBuilder();

        try {
            String ip = null;
            // Lines are joined without newlines, which JSON treats as optional whitespace outside
            // strings.
            while ((curStr = bufferedReader.readLine()) != null) {
                sb.append(curStr);
            }

            // 从内置的IP列表中随机选取一个
            JSONArray arry = new JSONArray(String.valueOf(sb));
            Random ra = new Random();
            // An empty array makes nextInt(0) throw IllegalArgumentException, which neither catch
            // handles, so construction fails. With 3 entries the index is 0, 1 or 2.
            ip = arry.get(ra.nextInt(arry.length())).toString();
            mResolver = new HttpDnsResolver(ip, "dns.cloud.example");

        } catch (IOException e) {
            CoreLog.debug(TAG, (Object) e);
            mResolver = new HttpDnsResolver(null, "dns.cloud.example");

        } catch (JSONException je) {
            CoreLog.debug(TAG, (Object) je);
            mResolver = new HttpDnsResolver(null, "dns.cloud.example");
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped raw-resource stream; a close
                // failure is only logged.
                bufferedReader.close();
            } catch (IOException e) {
                CoreLog.debug(TAG, (Object) e);
            }
        }
    }


    @Override
    public String getIpAddressByHostName(String host) {
        // The backup path ignores the host argument: every name maps into the same stored IP pool.
        // A count of 0 or less falls through to the resolver.
        if(FingerPintHelper.isUseBackUpIp()) {
            int count = FingerPrintUtils.getCloudIpNum();
            if(count > 0 ) {
                Random ra = new Random();
                // The index is in the range 0 to count-1.
                return FingerPrintUtils.getCloudIp(ra.nextInt(count));
            }
        }
        String result = null;
        try {
            result =mResolver.resolve(host);
        } catch (Exception e ) {
            // Any resolver exception is logged by message only, and the method returns null.
            CoreLog.debug(TAG , (Object) e.getMessage());
        }
        return result;
    }
}
