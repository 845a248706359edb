/*
 * Starts the pingback pipeline inside Robolectric as a new app process would, against a StubServer
 * with a PingbackCollector registered on it. It hands tests the server, collector, context and
 * repository. The constructor first saves core static fields by reflection, then resets the
 * pipeline's once-only statics and runs the network setup and PingbackBootstrap.init. It then
 * clears every stored row. stop() shuts the server and writes back the saved fields and the
 * SharedPreferenceHelper instances map, so each test must call it in teardown or finally. await
 * polls while idling the main looper, which is how queued main-thread work gets to run.
 */
package org.velreren.android.pingback;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.selnorio.micro.client.h5game.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.internal.PingbackPreferences;
import org.velreren.android.pingback.internal.db.PingbackRepository;
import org.velreren.android.pingback.internal.util.NetworkUtils;
import org.velreren.basecore.utils.SharedPreferenceHelper;
import org.velreren.context.ContextHelper;
import org.velreren.context.device.DeviceIdentifier;
import org.velreren.context.device.QyIdProvider;
import org.velreren.net.HttpLog;
import org.velreren.net.HttpManager;
import org.velreren.stubs.PingbackCollector;
import org.velreren.stubs.StubServer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The pingback pipeline as the app starts it (network, then PingbackBootstrap.init), the
 * stand-in collector, and the levers the tests pull: network on/off, the pending alarm, waiting.
 */
final class PingbackTestEnv {

    final StubServer server;
    final PingbackCollector collector;
    final Context context;
    /**
     * Repository built on the pipeline's own context, used to count and clear rows.
     */
    final PingbackRepository store;
    /**
     * Core's process-wide caches that the common parameters fill (the device ids and the
     * preference helpers that keep them), as they were before the test; stop() puts them back.
     */
    private final Map<Field, Object> coreState = new HashMap<>();
    /**
     * Copy of the SharedPreferenceHelper instances map taken before the pipeline starts. stop()
     * refills the live map from it, so helpers created during the test are dropped.
     */
    private final Map<String, Object> preferenceHelpers;

    private PingbackTestEnv(StubServer server) throws Exception {
        this.server = server;
        // The collector registers on the server before any pingback can be sent.
        this.collector = new PingbackCollector().registerOn(server);
        Application app = RuntimeEnvironment.getApplication();
        // These fields are saved before startAsNewProcess and init change anything, so stop()
        // restores the values from before the test, null ones included.
        for (String name : new String[]{"qyIdCache", "imeiCache", "macMd5Cache", "openUdidCache"}) {
            save(QyIdProvider.class, name);
        }
        save(DeviceIdentifier.class, "idV2Cache");
        save(ContextHelper.class, "context");
        // Copied into a new map because the live map keeps changing during the test.
        preferenceHelpers = new HashMap<>(preferenceHelpers());
        startAsNewProcess();
        // as MyApp.onCreate does
        initNetworkAsMyApp(app);
        PingbackBootstrap.init(app);
        // Set after init so the core code sees this test's Application; stop() puts the saved
        // value back.
        ContextHelper.context = app;
        // Read from the pipeline's holder rather than from app, so a null here means init did not
        // set it.
        context = ContextHolder.getContext();
        assertNotNull("pingback initialized", context);
        store = new PingbackRepository(context);
        setOnline(true);
        // Clears rows left by an earlier test in every policy, so counts start at zero.
        for (PbSendPolicy policy : PbSendPolicy.values()) {
            store.deleteAll(store.getPingbacks(policy.ordinal(), 0));
        }
    }

    static PingbackTestEnv start() throws Exception {
        return new PingbackTestEnv(StubServer.start());
    }

    void stop() throws Exception {
        server.stop();
        for (Map.Entry<Field, Object> e : coreState.entrySet()) {
            // The saved fields are static, so the target object is null.
            e.getKey().set(null, e.getValue());
        }
        // Clearing and refilling keeps the same map object the class holds, instead of putting a
        // new map into the field.
        preferenceHelpers().clear();
        preferenceHelpers().putAll(preferenceHelpers);
    }

    /**
     * Records the current value of a static field of owner, keyed by its Field so stop() can set
     * it back.
     */
    private void save(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        coreState.put(f, f.get(null));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> preferenceHelpers() throws Exception {
        Field f = SharedPreferenceHelper.class.getDeclaredField("instances");
        f.setAccessible(true);
        return (Map<String, Object>) f.get(null);
    }

    /**
     * The pipeline keeps its state in statics, made once per process; Robolectric runs every test
     * in one process with a new Application each, so the statics that hold the old Application or
     * the once-only flags go back to how a new process starts.
     */
    private static void startAsNewProcess() throws Exception {
        reset(PingbackInitializer.class, "initialized", false);
        reset(PingbackManager.class, "instance", null);
        reset(PingbackManager.class, "initialized", false);
        reset(PingbackManager.class, "appContext", null);
        reset(NetworkUtils.class, "connectivityManager", null);
        reset(PingbackPreferences.class, "preferences", null);
    }

    /**
     * getDeclaredField finds only fields declared on owner itself, and a renamed field fails here
     * with NoSuchFieldException.
     */
    private static void reset(Class<?> owner, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The steps of MyApp.initNetwork. */
    private static void initNetworkAsMyApp(Application app) {
        HttpLog.setDebug(true);
        HttpManager.Builder builder = new HttpManager.Builder().cacheDir(app.getDir(
                "qiyi_http_cache", Context.MODE_PRIVATE));
        builder.addCertificate(app.getResources().openRawResource(R.raw.global_sign_iqiyi));
        HttpManager.getInstance().init(app, builder);
    }

    void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // All networks are cleared first, so only the active one set next is seen. A null active
        // network info makes the device look offline.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    void setPreference(String key, int value) {
        // commit writes synchronously, so the new value is in the preference file before the next
        // pingback is added.
        context.getSharedPreferences("pb_preferences", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    int stored(PbSendPolicy policy) {
        return store.countByType(policy.ordinal());
    }

    /** Fires the alarm the pingback code set last and lets the broadcast reach its receiver. */
    void fireAlarm() throws Exception {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final ShadowAlarmManager alarms = shadowOf(alarmManager);
        // The alarm may be set after the row is already counted, so this polls until one is
        // scheduled.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alarms.peekNextScheduledAlarm() != null;
            }
        }, "an alarm is set");
        // getNextScheduledAlarm removes the alarm from the shadow's list, unlike the peek above.
        // Its PendingIntent is sent directly, and idling the main looper delivers the broadcast.
        PendingIntent operation = alarms.getNextScheduledAlarm().operation;
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns once at least count records have arrived, so callers that need an exact count check
     * the size themselves. The timeout message lists what was received.
     */
    List<PingbackCollector.Record> awaitReceived(final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return collector.received().size() >= count;
            }
        }, "collector received " + count + ", has " + collector.received());
        return collector.received();
    }

    static void await(Callable<Boolean> condition, String what) throws Exception {
        // Polls for up to 10 seconds. Between checks it idles the main looper so posted
        // main-thread work runs, and sleeps 20 ms so background threads can progress. fail()
        // throws, which ends the loop on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
