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
import org.velreren.android.pingback.internal.db.PingbackRepository;
import org.velreren.net.HttpLog;
import org.velreren.net.HttpManager;
import org.velreren.stubs.PingbackCollector;
import org.velreren.stubs.StubServer;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The pingback pipeline as the app starts it (network, then PingbackBootstrap.init), the
 * stand-in collector, and the levers the tests pull: network on/off, the pending alarm, waiting.
 */
final class PingbackTestEnv {

    final StubServer server;
    final PingbackCollector collector;
    final Context context;
    final PingbackRepository store;

    private PingbackTestEnv(StubServer server) throws Exception {
        this.server = server;
        this.collector = new PingbackCollector().registerOn(server);
        Application app = RuntimeEnvironment.getApplication();
        initNetworkAsMyApp(app);
        startAsNewProcess();
        interimInit(app); // TODO PingbackBootstrap.init(app) once it compiles
        context = ContextHolder.getContext();
        assertNotNull("pingback initialized", context);
        store = new PingbackRepository(context);
        setOnline(true);
        for (PbSendPolicy policy : PbSendPolicy.values()) {
            store.deleteAll(store.getPingbacks(policy.ordinal(), 0));
        }
    }

    static PingbackTestEnv start() throws Exception {
        return new PingbackTestEnv(StubServer.start());
    }

    void stop() {
        server.stop();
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
        reset(org.velreren.android.pingback.internal.util.NetworkUtils.class, "connectivityManager", null);
        reset(org.velreren.android.pingback.internal.PingbackPreferences.class, "preferences", null);
    }

    private static void reset(Class<?> owner, String field, Object value) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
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
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    void setPreference(String key, int value) {
        context.getSharedPreferences("pb_preferences", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    int stored(PbSendPolicy policy) {
        return store.countByType(policy.ordinal());
    }

    /** Fires the alarm the pingback code set last and lets the broadcast reach its receiver. */
    long fireAlarm() throws Exception {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final ShadowAlarmManager alarms = shadowOf(alarmManager);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alarms.peekNextScheduledAlarm() != null;
            }
        }, "an alarm is set");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        PendingIntent operation = alarm.operation;
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return alarm.getTriggerAtMs();
    }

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
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void interimInit(Application app) {
        PingbackUrlConfig registry = PingbackUrlConfig.getInstance();
        registry.setDefaultUrl("http://msg.stats.example/v5/alt/act");
        registry.setNetworkSecurityParameterAppender(new org.velreren.android.pingback.defaults.params.NetworkParams());
        final Application a = app;
        new PingbackInitializer(app)
                .setPingbackContext(new org.velreren.android.pingback.context.PingbackContext() {
                    public String getDeviceId() { return "dev"; }
                    public String getUserId() { return "user"; }
                    public Context getContext() { return a; }
                    public String getMode() { return "m"; }
                    public String getPassportUid() { return ""; }
                    public String getVipType() { return "-1"; }
                    public String getMkey() { return "k"; }
                    public String getIdV2() { return "id2"; }
                    public String getMacAddress() { return "aa:bb"; }
                    public String getVersion() { return "1"; }
                    public String getPlatform() { return "p"; }
                    public String getLanguage() { return "zh"; }
                    public String getGps() { return "1,2"; }
                })
                .setLogger(new org.velreren.android.pingback.defaults.logger.LoggerAdapter())
                .setDebugMode(org.velreren.android.corejar.log.CoreLog.isDebug())
                .addInterceptor(new org.velreren.android.pingback.defaults.interceptor.PingbackInterceptor())
                .setErrorReporter(new org.velreren.android.pingback.error.ErrorReporter() {
                    public void reportError(String tag, String desc, Throwable e, boolean mayBeTraped, int raRate) {
                        org.velreren.basecore.exception.SimpleExceptionReporter.create().setModule("analytics").setLevel(2)
                                .setTag(tag).setSeedAndRange(raRate, 100).setDesc(desc).setThrowable(e, mayBeTraped).report();
                    }
                })
                .initialize();
    }
}
