/*
 * Static entry point for image loading. initFresco sets up Fresco with an OkHttp client and builds
 * the selector around a FrescoImageLoader that shares the static tracker. The display methods turn
 * an ImageView and its String tag into a request passed to loadRequest, which asks the selector
 * for a loader and submits the request. loadImage and loadImageWithLevel build a request only for
 * loader selection, then call the loader's load with the raw arguments.
 */
package org.velreren.basecore.imageloader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import org.velreren.basecore.imageloader.impl.fresco.FrescoImageLoader;

public class ImageLoaderFacade {
    /**
     * This one tracker instance is shared with the Fresco loader built in initFresco.
     */
    public static final ImageLoadTracker tracker = new ImageLoadTracker();

    /**
     * Set by initFresco, which must run before any load call, because it is dereferenced without
     * a null check.
     */
    private static ImageLoaderSelector loaderSelector;

    @Deprecated
    public static void initFresco(@NonNull Context context) {
        ImageLoaderConfig imageLoaderConfig = new ImageLoaderConfig.ImageLoaderConfigBuilder(context)
                .setEnabled(true)
                .build();
        // The config was just built with setEnabled(true), so this branch always runs.
        if (imageLoaderConfig.isEnabled()) {
            FrescoImageLoader.initFresco(
                    context,
                    OkHttpClientFactory.createClient(imageLoaderConfig),
                    null);
        }
        loaderSelector = new ImageLoaderSelector(imageLoaderConfig, new FrescoImageLoader(tracker));
    }

    public static void display(ImageView iv) {
        displayWithDefault(iv, -1);
    }

    public static void displayWithDefault(ImageView iv, int res) {
        if (iv != null) {
            // Only a positive resource id is shown as a placeholder; display passes -1 to skip it.
            if (res > 0) {
                iv.setImageResource(res);
            }

            // A view without a String tag is still submitted, with an empty URL.
            String url = "";
            if (iv.getTag() instanceof String) {
                url = (String) iv.getTag();
            }

            ImageRequest2.Builder builder = new ImageRequest2.Builder()
                    .setContext(iv.getContext())
                    .setUrl(url)
                    .setListener(null)
                    .setFullQuality(false)
                    .setResId(res)
                    .setView(iv);
            loadRequest(builder.build());
        }
    }

    public static void loadImage(Context context,
                                 String url,
                                 boolean isFullQuality,
                                 AbstractImageLoader.ImageLoadListener imgListener) {
        // Defaults to NETWORK_ONLY, so AbstractImageLoader.load sends the request to doLoad.
        loadImageWithLevel(context, url, isFullQuality, imgListener, AbstractImageLoader.FetchLevel.NETWORK_ONLY);
    }

    public static void loadImageWithLevel(Context context, String url,
                                          boolean isFullQuality,
                                          AbstractImageLoader.ImageLoadListener imgListener,
                                          AbstractImageLoader.FetchLevel fetchLevel) {
        ImageRequest2.Builder builder = new ImageRequest2.Builder()
                .setContext(context)
                .setUrl(url)
                .setFullQuality(isFullQuality)
                .setListener(imgListener);
        ImageRequest2 request = builder.build();

        // The request has no view, so the selector takes its view-less branch. A null result means
        // nothing is loaded and the listener is not told.
        AbstractImageLoader loader = loaderSelector.selectLoader(request);
        if (loader != null) {
            loader.load(context, url, imgListener, isFullQuality, fetchLevel);
        }
    }

    public static void loadRequest(ImageRequest2 request) {
        AbstractImageLoader loader = loaderSelector.selectLoader(request);
        if (loader != null) {
            loader.submit(request);
        }
    }
}
