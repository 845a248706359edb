/*
 * Runs ImageLoaderFacade end to end under Robolectric with native graphics, against a StubServer
 * that answers for img.example through ImageHostHandler. The image URL goes in the view's tag, and
 * the test expects an 8 by 6 bitmap for w=8&h=6. Results arrive through the main looper, which the
 * test thread must drive itself. The tests therefore poll, idling the looper, until the result
 * appears or ten seconds pass.
 */
package org.velreren.basecore.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.velreren.stubs.ImageHostHandler;
import org.velreren.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

/**
 * After the app's start, the facade picks the Fresco loader, which fetches the image and
 * sets it on the view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderFacadeTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // MyApp, the manifest's application, has set the images up through initFresco
        server = StubServer.start().register("img.example", new ImageHostHandler());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the server never outlives its test.
        server.stop();
    }

    @Test
    public void displayPutsTheServedImageIntoTheViewAndServesItAgainFromMemory() throws Exception {
        ImageView view = new ImageView(app);
        view.setTag("http://img.example/logo.png?w=8&h=6");

        ImageLoaderFacade.display(view);
        awaitBitmap(view);

        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(8, bitmap.getWidth());
        assertEquals(6, bitmap.getHeight());
        // Pixel (3, 3) lies inside the 8 by 6 image and must carry the colour ImageHostHandler
        // gives that path, which proves the pixels came from the server.
        assertEquals(ImageHostHandler.colorOf("/logo.png"), bitmap.getPixel(3, 3));

        ImageView again = new ImageView(app);
        again.setTag("http://img.example/logo.png?w=8&h=6");
        ImageLoaderFacade.display(again);
        // No looper pumping happens before this check. The second display must set the same Bitmap
        // instance at once, and the server must have recorded only the first request.
        assertSame(bitmap, ((BitmapDrawable) again.getDrawable()).getBitmap());
        assertEquals(1, server.recorded("img.example").size());
    }

    @Test
    public void aFailedFetchReachesTheListenerAsAFailure() throws Exception {
        final List<String> results = new ArrayList<>();
        // nohost.example is not registered with the stub, so the fetch fails. The listener must
        // get onFailure with id 3 and never onSuccess.
        ImageLoaderFacade.loadImage(app, "http://nohost.example/a.png", false,
                new AbstractImageLoader.ImageLoadListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap, String url) {
                        results.add("success");
                    }

                    @Override
                    public void onFailure(int id) {
                        results.add("failure " + id);
                    }
                });

        long deadline = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            // idle() runs whatever has been posted to the main looper, where the listener call is
            // expected; the sleep lets background work progress between pumps.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("[failure 3]", results.toString());
    }

    private static void awaitBitmap(ImageView view) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Loops until the view holds a BitmapDrawable; the assertion after the loop reports a
        // timeout as a failure.
        while (!(view.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
    }
}
