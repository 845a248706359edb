/*
 * Tests the fingerprint module through ModuleManager with the action codes its callers pass: 101
 * and 102 return a cached dfp or "", and 104 returns a cached dfp or fetches a new one and reports
 * to a FingerPrintListener. setUp registers the module, clears the three cache preference keys and
 * sets the stored DNS IP count to 0, so each test starts with an empty cache. Cache contents are
 * written directly through LocalFingerPrintCacheHelper to drive the expiry rules. The StubServer
 * plays the DFP and HTTP-DNS hosts, so the requests, retries and error log the module produces can
 * be checked.
 */
package com.velreren.security.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.velreren.security.fingerprint.cache.LocalFingerPrintCacheHelper;
import com.velreren.security.fingerprint.entity.FingerPrintData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velreren.basecore.utils.PreferenceUtils;
import org.velreren.net.HttpManagerTest;
import org.velreren.stubs.DfpServerStub;
import org.velreren.stubs.HttpDnsServer;
import org.velreren.stubs.StubServer;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.fingerprint.exbean.FingerPrintListener;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The fingerprint module as MyApp registers it and the captcha page asks it (action 101),
 * and the request of a new dfp (action 104) from the DFP server stand-in; then the cache expiry
 * rules and the failure chain those actions rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FingerPrintModuleTest {

    /**
     * The addresses the HTTP-DNS handlers listen on; the retry test expects one of them to be
     * asked with dn=dns.cloud.example.
     */
    private static final String[] DNS_IPS = {"192.0.2.53", "198.51.100.53", "203.0.113.53"};

    private StubServer server;
    private Application app;
    private ModuleCommunication<FingerPrintExBean> module;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        // Sets up the HTTP layer the module sends through; it must run before any action 104
        // request.
        HttpManagerTest.initNetworkAsMyApp();
        ModuleManager.getInstance().registerModule("fingerprint", FingerPrintModule.getInstance());
        module = ModuleManager.getInstance().getFingerprintModule();
        // the preference store outlives one test's Application: start from an empty cache
        for (String key : new String[]{"DFP_DEV_FP", "DFP_FP_EXP_TIME", "DFP_TTL"}) {
            PreferenceUtils.putString(app, key, null);
        }
        // A count of 0 means no cloud IP list from an earlier run; the last test sets it to 1 with
        // one stored entry.
        PreferenceUtils.putInt(app, "sp_key_dns_ip_count_num", 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A bean carries the action code, the context and an optional listener; action 101 is passed a
     * null listener because it answers through its return value.
     */
    private FingerPrintExBean bean(int action, FingerPrintListener listener) {
        FingerPrintExBean bean = new FingerPrintExBean(action);
        bean.context = app;
        bean.listener = listener;
        return bean;
    }

    private String captchaDfp() {
        return module.getDataFromModule(bean(101, null));
    }

    /** Records what the module tells its caller; await() runs the main looper until an answer. */
    private static final class Answers implements FingerPrintListener {
        /**
         * Keeps the order of the callbacks, so a test can check for an error followed by a
         * success.
         */
        final StringBuilder log = new StringBuilder();
        String dfp;
        String error;

        @Override
        public void onSuccess(String fingerPrint) {
            dfp = fingerPrint;
            log.append("ok:").append(fingerPrint).append(';');
        }

        @Override
        public void onError(String message) {
            error = message;
            log.append("error:").append(message).append(';');
        }

        /**
         * Polls for up to 20 s and idles the main looper each pass so callbacks posted there can
         * run. forSuccess picks which field ends the wait, so an error does not end a wait for
         * success. On timeout it returns with that field still null, and the caller's assertions
         * fail.
         */
        Answers await(boolean forSuccess) {
            long end = System.currentTimeMillis() + 20000;
            while ((forSuccess ? dfp == null : error == null) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            return this;
        }
    }

    @Test
    public void newDfpIsRequestedCachedAndHandedToTheCaptchaPage() throws Exception {
        server.register(DfpServerStub.HOST, new DfpServerStub(3600));
        // With nothing cached, action 101 answers "" and sends nothing; the request count of 1 at
        // the end shows this.
        assertEquals("", captchaDfp());

        Answers answers = new Answers();
        // Action 104 returns "" at once while it fetches; the new dfp, 40 characters long, arrives
        // only through onSuccess.
        assertEquals("", module.getDataFromModule(bean(104, answers)));
        answers.await(true);
        assertNull(answers.error);
        assertEquals(40, answers.dfp.length());

        StubServer.Request sent = server.recorded(DfpServerStub.HOST).get(0);
        // With nothing cached, the request sends an empty dfp. dim is Base64 JSON, and its fu
        // field holds the package name.
        assertEquals("", sent.param("dfp"));
        assertEquals("ANDROID", sent.param("plat"));
        JSONObject dim = new JSONObject(new String(Base64.decode(sent.param("dim"), Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertEquals(app.getPackageName(), dim.getString("fu"));

        assertEquals(answers.dfp, captchaDfp());

        // a cached dfp is answered at once, without asking the server again
        Answers again = new Answers();
        // A cached dfp is both returned and passed to onSuccess before the call ends, and the
        // server still has only the first request.
        assertEquals(answers.dfp, module.getDataFromModule(bean(104, again)));
        assertEquals(answers.dfp, again.dfp);
        assertEquals(1, server.recorded(DfpServerStub.HOST).size());
    }

    @Test
    public void cachedDfpExpiresByTtlFirstThenByExpiryTime() {
        LocalFingerPrintCacheHelper cache = new LocalFingerPrintCacheHelper(app);
        // Each write takes a dfp, an expiry time in ms as text, a ttl in seconds as text, and the
        // time of the fetch. For example, a ttl of 60 fetched 120 000 ms ago is expired, because
        // 120 s is more than 60 s.
        long now = System.currentTimeMillis();
        String future = String.valueOf(now + 3600_000L);
        String past = String.valueOf(now - 1000L);

        cache.writeFingerPrintToSP(new FingerPrintData("d1", future, "60"), now - 120_000L);
        assertEquals("ttl of 60 s, fetched 2 min ago", "", captchaDfp());
        cache.writeFingerPrintToSP(new FingerPrintData("d1", past, "60"), now - 10_000L);
        assertEquals("ttl still running wins over a past expiry time", "d1", captchaDfp());
        // A fetch time 60 s ahead of now makes the entry invalid, even though both the ttl and the
        // expiry time would allow it.
        cache.writeFingerPrintToSP(new FingerPrintData("d1", future, "60"), now + 60_000L);
        assertEquals("fetched in the future (clock set back)", "", captchaDfp());
        // With an empty ttl, the expiry time alone decides.
        cache.writeFingerPrintToSP(new FingerPrintData("d1", future, ""), now);
        assertEquals("no ttl: expiry time ahead", "d1", captchaDfp());
        cache.writeFingerPrintToSP(new FingerPrintData("d1", past, ""), now);
        assertEquals("no ttl: expiry time passed", "", captchaDfp());
        cache.writeFingerPrintToSP(new FingerPrintData("d1", "", ""), now);
        assertEquals("neither ttl nor expiry time", "", captchaDfp());
        // A ttl that is not a number counts as invalid, just as an entry with neither ttl nor
        // expiry does.
        cache.writeFingerPrintToSP(new FingerPrintData("d1", "", "soon"), now);
        assertEquals("unreadable ttl", "", captchaDfp());
    }

    @Test
    public void fileCopyServesWhenPreferencesHoldNone() {
        // Only the file copy is written: action 101 falls back to it, while action 102 does not.
        new LocalFingerPrintCacheHelper(app).writeFingerPrintToFile(
                new FingerPrintData("f1", "", "60"), System.currentTimeMillis());
        assertEquals("f1", captchaDfp());
        assertEquals("action 102 reads the preferences only", "", module.getDataFromModule(bean(102, null)));
    }

    @Test
    public void expiredDfpIsReportedThenRenewedWithoutSendingTheOldOne() {
        server.register(DfpServerStub.HOST, new DfpServerStub(3600));
        // A ttl of 1 s fetched 10 s ago is expired.
        new LocalFingerPrintCacheHelper(app).writeFingerPrintToSP(new FingerPrintData("old", "", "1"),
                System.currentTimeMillis() - 10_000L);

        Answers answers = new Answers();
        assertEquals("", module.getDataFromModule(bean(104, answers)));
        answers.await(true);
        // The listener first hears the expiry error, then the success with the new dfp, and the
        // renewal request sends an empty dfp rather than "old".
        assertTrue(answers.log.toString(),
                answers.log.toString().startsWith("error:local dfp get exception : FingerPrint is expired;ok:"));
        assertEquals("", server.recorded(DfpServerStub.HOST).get(0).param("dfp"));
        assertEquals(answers.dfp, captchaDfp());
    }

    @Test
    public void unreachableServerIsRetriedOverHttpDnsThenReportedAndLogged() throws Exception {
        // DfpServerStub.HOST is not registered here, so both requests to it fail; only the
        // HTTP-DNS handlers answer.
        for (String ip : DNS_IPS) {
            server.register(ip, new HttpDnsServer("dns.cloud.example"));
        }
        Answers answers = new Answers();
        module.getDataFromModule(bean(104, answers));
        answers.await(false);

        assertEquals("get remote Ip failed", answers.error);
        assertNull(answers.dfp);
        // first try, then the retry with the HTTP-DNS policy; the cloud IP list (no stand-in) fails
        assertEquals(2, server.recorded(DfpServerStub.HOST).size());
        boolean askedDns = false;
        // recorded() with no host lists every request, so the loop can find the DNS query among
        // them.
        for (StubServer.Request r : server.recorded()) {
            askedDns |= java.util.Arrays.asList(DNS_IPS).contains(r.host) && "dns.cloud.example".equals(r.param("dn"));
        }
        assertTrue("HTTP-DNS server from ip_raw asked", askedDns);

        // The failure is written as JSON to finger/dfp_error.log under files; trim drops
        // surrounding whitespace such as a line end before parsing.
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "finger/dfp_error.log").toPath()),
                StandardCharsets.UTF_8);
        assertEquals("get remote Ip failed", new JSONObject(log.trim()).getString("msg"));
        assertEquals("", captchaDfp());
    }

    @Test
    public void aServerThatFailsTwiceIsAskedAtTheCloudIpsAnEarlierRunStored() throws Exception {
        // One stored cloud IP: a count of 1 and the entry at index 0.
        PreferenceUtils.putInt(app, "sp_key_dns_ip_count_num", 1);
        PreferenceUtils.putString(app, "sp_key_dns_iplist_name_0", "127.0.0.1"); // this machine stands for the backup IP
        DfpServerStub dfp = new DfpServerStub(3600);
        final int[] asked = new int[1];
        // The handler answers 503 to its first two calls and passes the third to the DFP handler,
        // so a success needs at least three attempts.
        server.register(DfpServerStub.HOST, request -> ++asked[0] < 3 ? StubServer.Response.text(503, "busy") : dfp.handle(request));
        Answers answers = new Answers();
        module.getDataFromModule(bean(104, answers));
        answers.await(true);

        // Exactly three calls: the module gave up neither early nor late, and the dfp it got is
        // cached for action 101.
        assertEquals(3, asked[0]);
        assertEquals(answers.dfp, captchaDfp());
    }
}
