package com.selnorio.micro.client.h5game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.velreren.stubs.AdpCollector;
import org.velreren.stubs.AppUpdateInfoHandler;
import org.velreren.stubs.DfpServerStub;
import org.velreren.stubs.FalconUpdateHandler;
import org.velreren.stubs.H5StatsCollector;
import org.velreren.stubs.PassportServerStub;
import org.velreren.stubs.PingbackCollector;
import org.velreren.stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The program's start under Robolectric, the Android host here; the host's part only. Run by
 *   mvn -B -ntp -o test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false
 * and not by the normal test run (the name is outside surefire's default includes). It starts the
 * server stand-ins, lets Robolectric boot MyApp from the manifest, resolves the MAIN/LAUNCHER
 * intent through the manifest and starts that activity, grants the permissions the activity asks
 * for as a user taps "allow", and leaves target/start/screen.png and target/start/log.txt (logcat
 * and the requests the stand-ins received).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    /**
     * Relative to the working directory, so the files land under that directory's target folder.
     */
    private static final File OUT = new File("target/start");
    private static StubServer server;
    private static PrintStream log;

    /** Before MyApp is created, so that its start-up requests reach the stand-ins. */
    @BeforeClass
    public static void startServers() throws Exception {
        OUT.mkdirs();
        // Autoflush writes each line at once, so the log survives an aborted run.
        log = new PrintStream(new FileOutputStream(new File(OUT, "log.txt")), true, "UTF-8");
        // Logcat goes into the same file as the lines printed here.
        ShadowLog.stream = log;
        server = StubServer.start();
        PassportServerStub.install(server);
        new PingbackCollector().registerOn(server);
        new H5StatsCollector().registerOn(server);
        new AdpCollector().registerOn(server);
        new AppUpdateInfoHandler().registerOn(server);
        server.register(DfpServerStub.HOST, new DfpServerStub(3600));
        server.register(FalconUpdateHandler.HOST, new FalconUpdateHandler());
        log.println("start: stand-ins at " + server.baseUrl());
    }

    @AfterClass
    public static void stopServers() {
        // A null query is written without the "?".
        for (StubServer.Request r : server.recorded()) {
            log.println("stand-in received: " + r.method + " " + r.host + r.path
                    + (r.query == null ? "" : "?" + r.query));
        }
        server.stop();
        log.close();
        // Later test classes must not write to the closed stream.
        ShadowLog.stream = null;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        log.println("start: application " + app.getClass().getName());

        // setPackage keeps resolution to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        if (launcher == null) {
            throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        }
        String name = launcher.activityInfo.name;
        log.println("start: launcher activity " + name);
        Class<? extends Activity> activityClass;
        try {
            // asSubclass throws ClassCastException if the named class is no Activity.
            activityClass = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the launcher activity " + name + " is not in the build", e);
        }
        Intent launch = new Intent(main).setClassName(app.getPackageName(), name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // Gives start-up answers time to be handled before the permission request is checked.
        idle(1000);

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            log.println("start: the user allows " + String.join(", ", asked.requestedPermissions));
            // Granted first, so checks made inside the result callback already see the
            // permissions.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // One result per requested permission, all granted.
            int[] granted = new int[asked.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        idle(3000);

        View root = activity.getWindow().getDecorView().getRootView();
        // createBitmap rejects a zero width or height, which an unlaid-out view reports, so each
        // side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(OUT, "screen.png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        log.println("start: screenshot of " + name + " in " + new File(OUT, "screen.png"));
    }

    /** Runs the main looper for a while, so answers from the stand-ins are handled. */
    private static void idle(long millis) throws InterruptedException {
        // Runs on wall-clock time so that answers arriving on other threads get posted; with 20 ms
        // sleeps, idle(1000) makes at most about 50 passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
