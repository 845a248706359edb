/*
 * Drives BackPopLayerManager with a deep link under Robolectric. handleIntent reads the link's
 * query parameters on the launch activity, then tryShow is called page by page. settle waits for
 * the JobExecutor queue and runs the main looper so the popup state is current before each
 * assertion. The first test registers a fake caller activity so the back button has a target. The
 * second uses a package that, as the test expects, shows the bar on every page and shares the
 * popup data through QyContextProvider.
 */
package org.velreren.context.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.velreren.basecore.jobquequ.JobExecutor;
import org.velreren.context.provider.QyContextProvider;
import org.velreren.res.R;

/**
 * Back popup: a deep link from another app arms the "back to app" bar; it shows on the
 * page the link opened, and its back button returns to the calling app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackPopLayerManagerTest {

    public static class LaunchActivity extends Activity {
    }

    public static class OtherActivity extends Activity {
    }

    /**
     * Waits for the job queue first, then idles the main looper, since work finished on a job may
     * post to the main thread to show or hide the popup.
     */
    private static void settle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        JobExecutor.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        }, "settle");
        assertTrue(done.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deepLinkShowsTheBarOnItsPageAndBackReturnsToTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName caller = new ComponentName("com.caller.app", "com.caller.app.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ActivityInfo info = new ActivityInfo();
        info.packageName = caller.getPackageName();
        info.name = caller.getClassName();
        info.exported = true;
        pm.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("caller");
        pm.addIntentFilterForActivity(caller, filter);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "h5game://open?content=Back%20to%20Caller&deeplink=caller%3A%2F%2Fhome&package=com.caller.app&sid=s-1"));
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();
        BackPopLayerManager manager = BackPopLayerManager.getInstance();
        manager.handleIntent(launch, launch.getIntent());
        settle();

        // another page of the app does not get the bar: it belongs to the page the link opened
        Activity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        // On a page other than the one the link opened, the bar must stay hidden, so no popup
        // window exists yet.
        manager.tryShow(other, "");
        settle();
        assertNull(shadowOf(app).getLatestPopupWindow());

        manager.tryShow(launch, "");
        settle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        View bar = popup.getContentView();
        assertEquals("Back to Caller", ((TextView) bar.findViewById(R.id.popup_content)).getText().toString());

        // Back is expected to start an intent with the deep link as data, limited to the caller's
        // package, then dismiss the bar and clear the pending popup.
        bar.findViewById(R.id.popup_back).performClick();
        settle();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("caller://home"), back.getData());
        assertEquals("com.caller.app", back.getPackage());
        assertFalse(popup.isShowing());
        assertFalse(manager.getPopupInfo().hasPopupToShow());
    }

    @Test
    public void aConfiguredDisplayPageAppShowsOnEveryPageAndOtherProcessesCanReadIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "h5game://open?content=Back&deeplink=browser%3A%2F%2Fhome&package=com.android.browser&sid=9a06d7c3"));
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();
        BackPopLayerManager manager = BackPopLayerManager.getInstance();
        manager.handleIntent(launch, launch.getIntent());
        settle();

        // queryData with key backpop_info must return a BackPopupInfo whose action, packageName
        // and sourceId come from the link's deeplink, package and sid.
        BackPopupInfo shared = (BackPopupInfo) QyContextProvider.queryData(app, "backpop_info");
        assertEquals("browser://home", shared.action);
        assertEquals("com.android.browser", shared.packageName);
        assertEquals("9a06d7c3", shared.sourceId);

        Activity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        manager.tryShow(other, "");
        settle();
        // Unlike the first test, the bar appears on a page that never received the link.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // the configured text replaces the link's, and this entry shows its close mark
        assertEquals("\u6d4f\u89c8\u5668", ((TextView) popup.getContentView().findViewById(R.id.popup_content)).getText().toString());
        View close = popup.getContentView().findViewById(R.id.popup_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Close, unlike back, must dismiss the bar without starting any activity.
        close.performClick();
        settle();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
