/*
 * Checks under Robolectric that the application the manifest names has put each service in place
 * once it has started: image pipeline, sharing, ad context, network stack, pingback, globals,
 * content-provider tables, modules, ad SDK and the passport callback. A second test sends an
 * exception report through the job queue and reads it back from the shadow log. A third resets the
 * back-bar manager's singleton, opens a page from a deep link and checks that the popup bar shows,
 * then hides on the background broadcast. The tests take a finished marker job on JobExecutor to
 * mean that the jobs posted before it have run.
 */
package com.selnorio.micro.client.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.PassportModule;
import com.selnorio.micro.client.h5game.share.ShareImageLoader;
import com.velreren.share.config.WeiboConfig;
import com.sylaro.adplus.logic.AppContext;
import com.velreren.security.fingerprint.FingerPrintModule;
import com.velreren.share.delegate.ShareDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.velreren.android.corejar.log.CoreLog;
import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.basecore.exception.SimpleExceptionReporter;
import org.velreren.basecore.db.QiyiContentProvider;
import org.velreren.basecore.global.AppGlobals;
import org.velreren.basecore.jobquequ.JobExecutor;
import org.velreren.context.ContextHelper;
import org.velreren.context.back.BackPopLayerManager;
import org.velreren.context.monitor.AppStatusMonitor;
import org.velreren.net.HttpManager;
import org.velreren.video.module.icommunication.ModuleManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app starts as the manifest names it (MyApp, run by Robolectric before the test) and
 * each step of its start has taken effect.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppStartTest {

    @Test
    public void startSetsUpEachPartOfTheApp() throws Exception {
        // The cast holds only while the manifest's application class is MyApp, and getInstance
        // must hand back that same object.
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertSame(app, MyApp.getInstance());

        assertNotNull("image pipeline", Fresco.getImagePipeline());
        assertTrue("share config", ShareDelegate.getInstance().getImageLoader() instanceof ShareImageLoader);
        assertEquals("share config of initShare", "YOUR_WECHAT_APP_ID", WeiboConfig.sinaAppSecret);
        assertSame("ADP", app, AppContext.getInstance().context);
        assertEquals("YOUR_ADP_APP_ID", AppContext.getInstance().appKey);
        assertTrue("network stack", HttpManager.getInstance().isInitialized());
        assertNotNull("pingback", ContextHolder.getContext());
        assertSame(app, AppGlobals.application);
        assertSame(app, ContextHelper.context);

        // the user-record tables were registered and created: user_tbl answers a query
        final CountDownLatch jobs = new CountDownLatch(1);
        // Table creation may still be queued from the app's start, so a marker job is posted and
        // awaited first; after five seconds the test fails instead of hanging.
        JobExecutor.post(jobs::countDown, "flush");
        assertTrue(jobs.await(5, TimeUnit.SECONDS));
        // A null projection returns every column, and getColumnIndex gives -1 for a missing one,
        // so the check below proves the table has userAccount.
        Cursor cursor = app.getContentResolver().query(QiyiContentProvider.createUri("user_tbl"),
                null, null, null, null);
        assertNotNull(cursor);
        assertTrue(cursor.getColumnIndex("userAccount") >= 0);
        cursor.close();

        assertSame(PassportModule.getInstance(), ModuleManager.getInstance().getModule("passport", true));
        assertSame(FingerPrintModule.getInstance(), ModuleManager.getInstance().getModule("fingerprint", true));
        assertNotNull("ad SDK", TTAdSdk.getAdManager());

        // the passport callback is the app's handler: open game pages close
        PassportConfig.callback.invoke();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.clear.game", sent.get(sent.size() - 1).getAction());
    }

    /** A report reaches the reporter MyApp set and is written to the app's log. */
    @Test
    public void exceptionReportsAreWrittenToTheLog() throws Exception {
        // Debug is turned on so that CoreLog writes the report at all, and it is turned off again
        // so later tests log as usual.
        CoreLog.setDebug(true);
        SimpleExceptionReporter.create().setModule("game").setTag("load").setSeedAndRange(100, 100)
                .setThrowable(new IllegalStateException("made-up failure"), true).report();
        flushJobs(); // the report job
        flushJobs(); // the proxy's job
        CoreLog.setDebug(false);
        // The first entry under the tag is taken, so an earlier entry under that tag in the same
        // run would be read instead.
        String log = ShadowLog.getLogsForTag("ExceptionReporter").get(0).msg;
        assertTrue(log, log.contains("\"module\":\"game\"") && log.contains("made-up failure"));
    }

    /** The back bar's manager, started in the app, arms from the page's link; the bar goes in the background. */
    @Test
    public void theBackBarArmsFromTheOpenedPageAndGoesInTheBackground() throws Exception {
        // The reflective lookup depends on the static field being named exactly instance; with a
        // null value, getInstance below builds a fresh manager.
        Field instance = BackPopLayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // a new process: the manager starts anew in this app
        BackPopLayerManager manager = BackPopLayerManager.getInstance();
        Activity page = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                "h5game://open?content=Back&deeplink=caller%3A%2F%2Fhome&package=com.caller.app&sid=s-2"))).setup().get();
        // Lets the manager's queued handling of the page start finish before tryShow reads it.
        flushJobs();
        manager.tryShow(page, "");
        // Runs the UI work posted to the main looper so the popup is actually shown before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar.isShowing());

        // The broadcast's receiver runs only when the main looper is idled, which is why the
        // second idle comes before the check.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppStatusMonitor.ACTION_ENTER_BACKGROUND));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.isShowing());
    }

    /**
     * Posts a marker job and waits up to five seconds for it, failing the test if the queue does
     * not reach it.
     */
    private static void flushJobs() throws InterruptedException {
        final CountDownLatch jobs = new CountDownLatch(1);
        JobExecutor.post(jobs::countDown, "flush");
        assertTrue(jobs.await(5, TimeUnit.SECONDS));
    }
}
