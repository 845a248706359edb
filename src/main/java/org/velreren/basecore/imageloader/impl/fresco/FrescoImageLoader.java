/*
 * Loads images through the Fresco pipeline, either into views or as bitmaps handed to a listener.
 * initFresco must run first and configures the pipeline only once per process. doLoadInto and
 * doLoad wrap their arguments in an ImageRequest2 and pass it to submit. submit resolves the URL,
 * tags the view, sets a placeholder and then takes one of two routes. A SimpleDraweeView with no
 * listener is driven by a drawee controller. Every other request is checked against the implLoader
 * bitmap cache, then fetched and decoded; the bitmap is copied on a pool thread and delivered on
 * the main thread, and the view tag is used to drop stale results.
 */
package org.velreren.basecore.imageloader.impl.fresco;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.common.logging.FLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.ImageLoadTracker;
import org.velreren.basecore.imageloader.ImageLoaderLog;
import org.velreren.basecore.imageloader.ImageRequest2;
import org.velreren.basecore.imageloader.impl.holder.ImageLoaderBackend;

/**
 * <p>
 *     Fresco-based Image Loader.
 * </p>
 */
public class FrescoImageLoader extends AbstractImageLoader {

    private static final String TAG = "FrescoImageLoaderImpl";

    private static final String QYDRAWEEVIEW_CLASS_NAME = "org.velreren.basecore.widget.QiyiDraweeView";

    /**
     * Cached result of the by-name class lookup. It stays null while the class cannot be found, so
     * the lookup is retried on each call.
     */
    private static Class<?> qiyiDraweeViewClass = null;

    private static final int NUM_BACKGROUND_THREADS = 2;

    /**
     * Fixed pool of two threads that receives the data-source callbacks in
     * loadWithDataSubscribers, so decoding results are read and copied off the main thread.
     */
    private Executor executor;

    public FrescoImageLoader(ImageLoadTracker tracker) {
        this.tracker = tracker;
        this.implLoader = new ImageLoaderBackend();
        this.executor = Executors.newFixedThreadPool(NUM_BACKGROUND_THREADS);
    }

    /**
     * Guarded by hasBeenInitialized and the class lock, so only the first call configures Fresco;
     * later calls with other clients or factories change nothing. Any Throwable during setup is
     * only logged, which leaves Fresco uninitialized.
     */
    public static synchronized void initFresco(Context context, OkHttpClient okHttpClient, SSLSocketFactory sslSocketFactory) {
        if (!Fresco.hasBeenInitialized()) {
            try {
                FLog.setMinimumLoggingLevel(ImageLoaderLog.getLevel());

                Set<RequestListener> requestListeners = new HashSet<>();
                requestListeners.add(new RequestLoggingListener());

                final ImagePipelineConfig defaultConfig;
                // The two configurations differ only in the network fetcher: QYNetworkRetryFetcher
                // when a socket factory is given, otherwise the plain OkHttp fetcher. Both decode
                // ARGB_8888, enable downsampling, use buffer memory chunks and log each request.
                if (sslSocketFactory != null) {
                    defaultConfig = ImagePipelineConfig.newBuilder(context)
                            .setRequestListeners(requestListeners)
                            .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                            .setNetworkFetcher(new QYNetworkRetryFetcher(okHttpClient, sslSocketFactory))
                            .setDownsampleEnabled(true)
                            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                            .build();
                } else {
                    defaultConfig = ImagePipelineConfig.newBuilder(context)
                            .setRequestListeners(requestListeners)
                            .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                            .setNetworkFetcher(new OkHttpNetworkFetcher(okHttpClient))
                            .setDownsampleEnabled(true)
                            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                            .build();
                }

                // SoLoader reads the app's native library directory; a host that installs no
                // native libraries (the JVM) names none, so it is given an empty one
                ApplicationInfo appInfo = context.getApplicationInfo();
                if (appInfo.nativeLibraryDir == null) {
                    appInfo.nativeLibraryDir = context.getDir("lib", Context.MODE_PRIVATE).getPath();
                }
                Fresco.initialize(context, defaultConfig);
            } catch (Throwable throwable) {
                ImageLoaderLog.error(TAG, "fresco init failed with exception");
            }
        }
    }

    /**
     * A non-null cached class is returned without locking. Otherwise the class is loaded by name
     * under the class lock. If the class is absent, this logs and returns null, and
     * loadSimpleDraweeView then falls back to the controller path.
     */
    private Class<?> getQiyiDraweeViewClass() {

        if (qiyiDraweeViewClass != null) {
            return qiyiDraweeViewClass;
        }

        synchronized (FrescoImageLoader.class) {
            try {
                qiyiDraweeViewClass = Class.forName(QYDRAWEEVIEW_CLASS_NAME);
            } catch (ClassNotFoundException e) {
                ImageLoaderLog.error(TAG, "cannot find class ", QYDRAWEEVIEW_CLASS_NAME);
            }
            return qiyiDraweeViewClass;
        }

    }

    @Override
    protected void doLoadInto(Context context, ImageView imageView, String url,
            final ImageLoadListener imgListener, boolean isFullQuality) {

        // Only the into-view path reports a start; doLoad reports none. Completion is reported
        // later by the listeners built in loadSimpleDraweeView and loadWithDataSubscribers, except
        // for the QiyiDraweeView route and a memory-cache hit.
        tracker.onStart(url, 512);

        ImageLoaderLog.info(TAG, "loadImageImpl(), image loaded by fresco loader, url=", url);

        // View loads always use FULL_FETCH, whatever level the caller might want.
        ImageRequest2.Builder builder = new ImageRequest2.Builder()
                .setContext(context)
                .setUrl(url)
                .setListener(imgListener)
                .setFetchLevel(FetchLevel.FULL_FETCH)
                .setFullQuality(isFullQuality)
                .setView(imageView);

        submit(builder.build());

    }

    @Override
    protected void doLoad(Context context, String url, final ImageLoadListener imgListener,
            boolean isFullQuality, FetchLevel fetchLevel) {

        ImageLoaderLog.info(TAG, "fetchBitmapRawDataImpl(), url=", url, ", isFullQuality=", isFullQuality, ", fetchLevel=", fetchLevel.name());

        ImageRequest2.Builder builder = new ImageRequest2.Builder()
                .setContext(context)
                .setUrl(url)
                .setListener(imgListener)
                .setFullQuality(isFullQuality)
                .setFetchLevel(fetchLevel);

        submit(builder.build());

    }

    @Override
    protected void submit(ImageRequest2 imageRequest) {

        View imageView = imageRequest.getView();

        // The resolved form is what gets stored in the view tag and used as the cache key, so both
        // must see the same string. A null URL throws here because resolveUrl calls startsWith on
        // it.
        String url = resolveUrl(imageRequest.getUrl());

        ImageLoadListener imageListener = imageRequest.getListener();
        boolean isFullQuality = imageRequest.isFullQuality();
        FetchLevel fetchLevel = imageRequest.getFetchLevel();
        int placeholderId = imageRequest.getResId();

        if (imageView != null) {
            // The tag must be set before loading starts. BitmapDataSubscriber.deliverBitmap
            // applies a result only while the tag still equals this URL, so a reused view that has
            // been given a newer URL ignores the older result.
            imageView.setTag(url);
        }

        setPlaceholder(imageView, placeholderId);

        // Any view that is not a SimpleDraweeView, or any request with a listener, goes to the
        // subscriber route. That route casts the view to ImageView, so the view must be null or an
        // ImageView.
        if (imageListener == null && imageView instanceof SimpleDraweeView) {
            loadSimpleDraweeView((SimpleDraweeView) imageView, Uri.parse(url), isFullQuality, fetchLevel);
        } else {
            loadWithDataSubscribers((ImageView) imageView, Uri.parse(url), imageListener, isFullQuality, fetchLevel);
        }

    }

    private String resolveUrl(String url) {

        String finalUrl = url;

        if (url.startsWith("/")) { // plain file path, resolved to a file uri
            File file = new File(url);
            if (file.exists() && file.isFile()) {
                finalUrl = Uri.fromFile(file).toString();
            }
        } else if (url.startsWith("android.resource://")) {
            Uri uri = Uri.parse(url);
            Uri newUri = new Uri.Builder().scheme("res")
                    .authority(uri.getAuthority())
                    .path(uri.getPath())
                    .build();
            finalUrl = newUri.toString();
        }

        return finalUrl;

    }

    /**
     * Does nothing for a null view or a resource id of zero or below. A drawee view gets the
     * placeholder in its hierarchy, so it shows until the controller sets the final image. A plain
     * ImageView shows the resource directly until the bitmap arrives.
     */
    private void setPlaceholder(View imageView, int placeholderId) {

        if (imageView != null && placeholderId > 0) {
            if (imageView instanceof SimpleDraweeView) {
                SimpleDraweeView sdv = (SimpleDraweeView) imageView;
                GenericDraweeHierarchy gdh = sdv.getHierarchy();
                gdh.setPlaceholderImage(placeholderId);
                sdv.setHierarchy(gdh);
            } else if (imageView instanceof ImageView) {
                ((ImageView) imageView).setImageResource(placeholderId);
            }
        }
    }

    private void loadSimpleDraweeView(SimpleDraweeView draweeView, Uri uri, boolean isFullQuality, FetchLevel fetchLevel) {
        ImageLoaderLog.info(TAG, "loadImageInternal(), this is a SimpleDraweeView, ", draweeView.getClass().getName(), ", url=", uri);
        Class<?> clazz = getQiyiDraweeViewClass();
        // QiyiDraweeView instances, including subclasses, only receive the URI. No resize options,
        // listener or tracker completion are attached on that route.
        if (clazz != null && clazz.isInstance(draweeView)) {
            ImageLoaderLog.verbose(TAG, "loadImageInternal(), this is a QiyiDraweeView or subclass");
            draweeView.setImageURI(uri);
        } else {
            final String finalUrl = uri.toString();
            ControllerListener<ImageInfo> innerListener = new BaseControllerListener<ImageInfo>() {

                @Override
                public void onFinalImageSet(String s, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(s, imageInfo, animatable);
                    // Animated results start playing as soon as the final image is set.
                    if (animatable != null) {
                        animatable.start();
                    }
                    // The tracker is told about success or failure using the resolved URL that was
                    // tagged and passed to tracker.onStart.
                    tracker.onFinish(finalUrl, true, 512);

                }

                @Override
                public void onFailure(String s, Throwable throwable) {
                    super.onFailure(s, throwable);
                    tracker.onFinish(finalUrl, false, 512);
                    ImageLoaderLog.error(TAG, "loadImageInternal() onFailure url=", finalUrl, throwable);
                }
            };

            ImageRequestBuilder builder = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setResizeOptions(createResizeOptions(draweeView, isFullQuality))
                    .setProgressiveRenderingEnabled(finalUrl.endsWith(".jpg"))
                    .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build());
            // NETWORK_ONLY skips the disk cache. Every other level keeps Fresco's default caching.
            if (fetchLevel == FetchLevel.NETWORK_ONLY) {
                builder = builder.disableDiskCache();
            }
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(builder.build())
                    .setControllerListener(innerListener)
                    .setOldController(draweeView.getController())
                    .build();

            draweeView.setController(controller);
        }
    }

    private void loadWithDataSubscribers(ImageView imageView, Uri uri, final ImageLoadListener imageListener, boolean isFullQuality,
            FetchLevel fetchLevel) {

        if (imageView == null) {
            ImageLoaderLog.info(TAG, "loadImageWithDataSubscribers(), this has a listener and no view, url=", uri);
        } else {
            ImageLoaderLog.info(TAG, "loadImageWithDataSubscribers(), this is a view, ", imageView.getClass().getName());
        }

        String url = uri.toString();

        // The implLoader cache is keyed by the resolved URL and filled by deliverBitmap below.
        Bitmap bitmap = implLoader.getBitmap(url);

        // A recycled cached bitmap counts as a miss. On a hit the result is delivered
        // synchronously on the caller's thread, before this method returns, and the tracker
        // receives no finish call.
        if (bitmap != null && !bitmap.isRecycled()) {
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            if (imageListener != null) {
                imageListener.onSuccess(bitmap, url);
            }
            ImageLoaderLog.debug(TAG, "loadImageWithDataSubscribers() ImageMemoryCache hit, key=", url);
            return;
        }

        // Adds caching and tracking to the base subscriber's delivery. deliverBitmap runs on the
        // main thread and stores the copied bitmap before showing it, so a later request for the
        // same URL is served from implLoader.
        BitmapDataSubscriber dataSubscriber = new BitmapDataSubscriber(imageView, url, imageListener) {

            @Override
            protected void deliverBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    implLoader.putBitmap(url, bitmap);
                }
                super.deliverBitmap(bitmap);
                // This reports success for any non-null bitmap, and it is reported after the view
                // and listener have been served.
                tracker.onFinish(url, bitmap != null, 512);

            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                super.onFailureImpl(dataSource);
                // Unlike the success path, this runs on the pool thread. The base method only
                // posts the listener notification, so the tracker may be told about the failure
                // before the listener is.
                tracker.onFinish(url, false, 512);
                ImageLoaderLog.error(TAG, "loadImageWithDataSubscribers() onFailure url=", url, dataSource.getFailureCause());
            }
        };

        ImageRequestBuilder builder = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(createResizeOptions(imageView, isFullQuality))
                .setProgressiveRenderingEnabled(false)
                .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build());

        if (fetchLevel == FetchLevel.NETWORK_ONLY) {
            builder = builder.disableDiskCache();
        }

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource
                = imagePipeline.fetchDecodedImage(builder.build(), null);
        // Passing the executor makes onNewResultImpl and onFailureImpl run on the two pool
        // threads, never on the caller's thread.
        dataSource.subscribe(dataSubscriber, executor);

    }

    /**
     * Holds the view only weakly, so a pending fetch does not keep a discarded view alive. The
     * view and listener may each be null.
     */
    private static class BitmapDataSubscriber extends BaseDataSubscriber<CloseableReference<CloseableImage>> {

        WeakReference<ImageView> imageViewRef = null;
        ImageLoadListener listener = null;
        String url = "";

        BitmapDataSubscriber(ImageView imageView, String url, ImageLoadListener listener) {
            if (imageView != null) {
                imageViewRef = new WeakReference<>(imageView);
            }
            this.listener = listener;
            this.url = url;
        }

        @Override
        protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            // Intermediate results are ignored; only the final result is turned into a bitmap.
            if (dataSource.isFinished()) {
                // The references are closed once the bitmap has been handed
                // over for copying.
                CloseableReference<CloseableImage>
                        image = dataSource.getResult();
                Bitmap bitmap = null;
                CloseableReference<Bitmap> previewBitmap = null;
                // A static image gives its underlying bitmap. An animated image gives its preview
                // frame, which the request asks Fresco to decode. Any other image type, or a
                // missing result, leaves the bitmap null and ends in a failure.
                if (image != null && image.get() instanceof CloseableBitmap) {
                    bitmap = ((CloseableBitmap) image.get()).getUnderlyingBitmap();
                } else if (image != null && image.get() instanceof CloseableAnimatedImage) {
                    AnimatedImageResult imageResult = ((CloseableAnimatedImage) image.get()).getImageResult();
                    previewBitmap = imageResult.getPreviewBitmap();
                    if (previewBitmap != null) {
                        bitmap = previewBitmap.get();
                    }
                }

                // The copy is made inside try so it exists before finally closes both references.
                // Once they are closed, the pooled source bitmap may be reused or recycled, so
                // only the copy may leave this method.
                try {
                    deliverBitmapCopy(bitmap);
                } finally {
                    CloseableReference.closeSafely(image);
                    CloseableReference.closeSafely(previewBitmap);
                }
            }
        }

        /**
         * A single main-looper handler shared by all subscribers; every delivery is posted through
         * it so views and listeners are touched only on the main thread.
         */
        static Handler mainHandler = new Handler(Looper.getMainLooper());

        protected void deliverBitmapCopy(Bitmap bitmap) {
            // A null or recycled source is reported as a failure with no cause, which
            // deliverFailure turns into code 2.
            if (bitmap == null || bitmap.isRecycled()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverFailure(null);
                    }
                });
                return;
            }
            // Do a deep copy of the bitmap
            Bitmap copyBm = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverBitmap(copyBm);
                }
            });
        }

        @MainThread
        protected void deliverBitmap(Bitmap bitmap) {
            // A failed or recycled copy is reported to the listener with -3. The view is left
            // unchanged.
            if (bitmap == null || bitmap.isRecycled()) {
                if (listener != null) {
                    listener.onFailure(-3);
                }
                return;
            }

            // The bitmap is set only while the view is still alive and its tag is still the URL of
            // this request.
            if (imageViewRef != null && imageViewRef.get() != null) {
                ImageView imageView = imageViewRef.get();
                if (imageView != null && imageView.getTag() instanceof String) {
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }

            if (listener != null) {
                listener.onSuccess(bitmap, url);
            }

        }

        @Override
        protected void onFailureImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverFailure(dataSource.getFailureCause());
                }
            });
        }

        protected void deliverFailure(final Throwable throwable) {
            if (listener != null) {
                // The code is 3 when the data source supplied a cause and 2 when none is known, as
                // in the null-bitmap case.
                listener.onFailure(throwable == null ? 2 : 3);
            }
        }

    }

    /**
     * With no view, a full-quality request is bounded by the screen's width and height; otherwise
     * by screen width, a height of 1 and a 384000 limit. For a view, a positive layout width is
     * used as given; otherwise the smaller of max width and screen width. A positive layout height
     * is used as given; otherwise max height if it is not larger than the screen height, else 1.
     * For example, a 300x200 layout gives 300x200; MATCH_PARENT with no max size gives screen
     * width x 1.
     */
    private ResizeOptions createResizeOptions(ImageView imageView, boolean isFullQuality) {

        ResizeOptions resizeOptions;

        if (imageView == null) {
            if (isFullQuality) {
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                resizeOptions = new ResizeOptions(width, height);
            } else {
                int width = displayMetrics.widthPixels;
                int height = 1;
                resizeOptions = new ResizeOptions(width, height, 384000.0F);
            }
        } else {
            int width;
            int height;
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            int mMaxWidth = Integer.MAX_VALUE;
            int mMaxHeight = Integer.MAX_VALUE;
            // getMaxWidth and getMaxHeight exist only from API 16; on earlier versions both stay
            // at Integer.MAX_VALUE and the screen-based fallbacks apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mMaxWidth = imageView.getMaxWidth();
                mMaxHeight = imageView.getMaxHeight();
            }

            if (layoutParams != null && layoutParams.width > 0) {
                width = layoutParams.width;
            } else if (mMaxWidth > displayMetrics.widthPixels) {
                width = displayMetrics.widthPixels;
            } else {
                width = mMaxWidth;
            }

            if (layoutParams != null && layoutParams.height > 0) {
                height = layoutParams.height;
            } else if (mMaxHeight > displayMetrics.heightPixels) {
                height = 1;
            } else {
                height = mMaxHeight;
            }
            resizeOptions = new ResizeOptions(width, height);
        }

        return resizeOptions;
    }
}
