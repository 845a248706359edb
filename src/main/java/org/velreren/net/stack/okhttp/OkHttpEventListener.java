/*
 * Records when each phase of one OkHttp call starts and ends (DNS, connect, TLS, request headers
 * and body, response headers and body) using SystemClock.elapsedRealtime. Each phase's cost is
 * derived as end minus start, and the collected statistics are logged when the call ends, fails,
 * or a connection attempt fails. A cost is only meaningful once its start callback has run before
 * its end callback, which is the order OkHttp uses. All timing lives in one stats object per
 * listener, so a listener must be created per call, as OkHttpStack's factory does.
 */
package org.velreren.net.stack.okhttp;

import android.os.SystemClock;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.net.HttpLog;

public class OkHttpEventListener extends EventListener {
    /**
     * Accumulator shared by every callback of this listener. Fields are overwritten, not appended,
     * so a repeated phase such as a second connect attempt keeps only its latest timing.
     */
    private OkHttpStatistics stats = new OkHttpStatistics();

    @Override
    public void callStart(Call call) {
        stats.url = call.request().url().toString();
        // elapsedRealtime is monotonic and unaffected by wall-clock changes, so differences stay
        // valid if the clock is adjusted mid-call.
        stats.callStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        stats.dnsStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void dnsEnd(Call call, String domainName, @Nullable List<InetAddress> inetAddressList) {
        stats.dnsEndTime = SystemClock.elapsedRealtime();
        // For example, dnsStart at 1000 ms and dnsEnd at 1042 ms give a dnsCost of 42 ms.
        stats.dnsCost = stats.dnsEndTime - stats.dnsStartTime;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        stats.connectStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void secureConnectStart(Call call) {
        stats.secureConnectStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        stats.secureConnectEndTime = SystemClock.elapsedRealtime();
        // The TLS handshake happens inside the connect phase, so this cost is also counted within
        // connectCost.
        stats.secureConnectCost = stats.secureConnectEndTime - stats.secureConnectStartTime;
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, @Nullable Proxy proxy, @Nullable Protocol protocol) {
        stats.connectEndTime = SystemClock.elapsedRealtime();
        stats.connectCost = stats.connectEndTime - stats.connectStartTime;
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, @Nullable Proxy proxy, @Nullable Protocol protocol, @Nullable IOException ioe) {
        // A failed attempt still closes the connect timing and logs right away, because OkHttp may
        // try another route that would overwrite these fields.
        stats.connectEndTime = SystemClock.elapsedRealtime();
        stats.connectCost = stats.connectEndTime - stats.connectStartTime;
        HttpLog.log("Statistics: " + stats.toString());
    }

    @Override
    public void requestHeadersStart(Call call) {
        stats.requestHeadersStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        stats.requestHeadersEndTime = SystemClock.elapsedRealtime();
        stats.requestHeadersCost = stats.requestHeadersEndTime - stats.requestHeadersStartTime;
    }

    @Override
    public void requestBodyStart(Call call) {
        stats.requestBodyStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        stats.requestBodyEndTime = SystemClock.elapsedRealtime();
        stats.requestBodyCost = stats.requestBodyEndTime - stats.requestBodyStartTime;
    }

    @Override
    public void responseHeadersStart(Call call) {
        stats.responseHeadersStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        stats.responseHeadersEndTime = SystemClock.elapsedRealtime();
        stats.responseHeadersCost = stats.responseHeadersEndTime - stats.responseHeadersStartTime;
    }

    @Override
    public void responseBodyStart(Call call) {
        stats.responseBodyStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        stats.responseBodyEndTime = SystemClock.elapsedRealtime();
        stats.responseBodyCost = stats.responseBodyEndTime - stats.responseBodyStartTime;
    }

    @Override
    public void callEnd(Call call) {
        stats.callEndTime = SystemClock.elapsedRealtime();
        // callEnd and callFailed are terminal, and either one logs the final snapshot, so
        // statistics print once per finished call plus once per failed connect.
        stats.callCost = stats.callEndTime - stats.callStartTime;
        HttpLog.log("Statistics: " + stats.toString());
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        stats.callEndTime = SystemClock.elapsedRealtime();
        stats.callCost = stats.callEndTime - stats.callStartTime;
        HttpLog.log("Statistics: " + stats.toString());
    }

}
