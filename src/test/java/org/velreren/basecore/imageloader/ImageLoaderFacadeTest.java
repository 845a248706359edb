package org.velreren.basecore.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velreren.stubs.ImageHostHandler;
import org.velreren.stubs.StubServer;

/** J34: the facade picks the Fresco loader, which fetches the image and sets it on the view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderFacadeTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start().register("img.example", new ImageHostHandler());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void displayPutsTheServedImageIntoTheView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The JVM can't load Fresco's native memory chunks: Fresco is set up first, as initFresco
        // would, with the facade's OkHttp client but Java buffer memory; initFresco then keeps it.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setNetworkFetcher(new OkHttpNetworkFetcher(OkHttpClientFactory.createClient(
                        new ImageLoaderConfig.ImageLoaderConfigBuilder(app).build())))
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build());
        ImageLoaderFacade.initFresco(app);
        ImageView view = new ImageView(app);
        view.setTag("http://img.example/logo.png?w=8&h=6");

        ImageLoaderFacade.display(view);

        long deadline = System.currentTimeMillis() + 10000;
        while (!(view.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(8, bitmap.getWidth());
        assertEquals(6, bitmap.getHeight());
        assertEquals(ImageHostHandler.colorOf("/logo.png"), bitmap.getPixel(3, 3));
        assertEquals(1, server.recorded("img.example").size());
    }
}
