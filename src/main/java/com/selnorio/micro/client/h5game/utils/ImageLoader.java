/*
 * Loads a decoded image from a URI string through the Fresco pipeline and hands a copy of the
 * bitmap to an ImageCallback. loadBitmap parses the string and calls requestImage, which
 * subscribes to the pipeline's data source. A successful result is copied on one background thread
 * and then posted to the main thread, while cancellation and failure are reported straight from
 * the subscriber. Fresco is set up by the lazily created singleton, so getInstance must run before
 * any request reaches the pipeline factory.
 */
package com.selnorio.micro.client.h5game.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.selnorio.micro.client.h5game.MyApp;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 图片加载帮助工具
 */
public class ImageLoader {

    /**
     * One worker thread, so bitmap copies run one at a time in the order results arrive.
     */
    private ExecutorService executor;

    private static ImageLoader instance;

    /**
     * Running Fresco.initialize here is what lets requestImage call
     * ImagePipelineFactory.getInstance(), since requests can only be made through this instance.
     */
    private ImageLoader() {
        executor = Executors.newSingleThreadExecutor();
        Fresco.initialize(MyApp.getInstance());
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * A null or empty url returns without calling any callback method. Anything thrown while
     * building or subscribing is reported through onError on the calling thread, with the Uri
     * parsed again from the string.
     */
    public final void loadBitmap(final String url, final ImageCallback<Bitmap> callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            Uri uri = Uri.parse(url);
            requestImage(uri, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(Uri.parse(url), e);
        }

    }

    private void requestImage(final Uri uri, final ImageCallback<Bitmap> callback) throws Exception {

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        ImageRequest imageRequest = builder.build();
        ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline
                .fetchDecodedImage(imageRequest, null);

        // CallerThreadExecutor runs these callbacks on whatever thread the pipeline delivers on,
        // so onCancelled and onError stay on that thread; only onResult is moved to the main
        // thread, through deliverResult.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(@Nullable final Bitmap bitmap) {
                // A null or recycled bitmap ends the request silently, and no callback method is
                // called for it.
                if (callback != null && bitmap != null && !bitmap.isRecycled()) {
                    // 在后台线程复制位图，再回到主线程回调
                    submitTask(new Callable() {

                        @Override
                        public Object call() throws Exception {
                            return copyBitmap();
                        }

                        public Bitmap copyBitmap() throws Exception {
                            // The copy keeps the source config and mutability; if it comes back
                            // null or recycled, onResult is skipped and the caller hears nothing.
                            Bitmap resultBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
                            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                                deliverResult(resultBitmap, uri, callback);
                            }
                            return resultBitmap;
                        }
                    });
                }
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
                super.onCancellation(dataSource);
                if (callback != null) {
                    callback.onCancelled(uri);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // The cause is read only when a data source is passed, so onError may still
                // receive a null Throwable.
                if (callback != null) {
                    Throwable throwable = null;
                    if (dataSource != null) {
                        throwable = dataSource.getFailureCause();
                    }
                    callback.onError(uri, throwable);
                }
            }
        }, CallerThreadExecutor.getInstance());
    }


    private <T> Future<T> submitTask(Callable<T> task) {
        return executor.submit(task);
    }

    /**
     * Posting through a main-looper Handler makes onResult run on the UI thread.
     */
    private <T> void deliverResult(final T t, final Uri uri, final ImageCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                callback.onResult(uri, t);
            }
        });
    }

    /**
     * Receives the outcome of a loadBitmap call, keyed by the requested Uri.
     */
    public interface ImageCallback<T> {

        void onResult(Uri uri, T result);

        void onCancelled(Uri uri);

        void onError(Uri uri, Throwable e);
    }

}
