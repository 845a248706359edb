/*
 * Base for image loaders. Its public entry points validate and normalise a request, then hand it
 * to abstract methods that subclasses implement. load sends cache-level fetches through loadInto
 * and network fetches straight to doLoad. loadInto resolves an application context and a URL,
 * reports bad input to the listener, counts the request and calls doLoadInto. The counters are
 * static, so every loader instance shares them.
 */
package org.velreren.basecore.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import org.velreren.basecore.imageloader.impl.holder.ImageLoaderBackend;

/**
 * 所有图片加载器的基类
 */
public abstract class AbstractImageLoader {

    public enum FetchLevel {
        FULL_FETCH,
        DISK_CACHE,
        ENCODED_MEMORY_CACHE,
        BITMAP_MEMORY_CACHE,
        NETWORK_ONLY,
        NETWORK_AND_CACHE
    }

    public interface ImageLoadListener {

        /**
         * 加载完成回调
         *
         * @param bitmap 加载得到的位图
         */
        void onSuccess(Bitmap bitmap, String url);

        /**
         * 加载失败回调
         *
         * @param id 加载失败的标志
         */
        void onFailure(int id);
    }

    public interface LoaderMarker {
    }

    // record all load image request count.
    protected static volatile long loadCount = 0L;
    protected static volatile long failureCount = 0L;
    protected static volatile long cacheHitCount = 0L;

    /**
     * Read once from the system Resources when the class loads, and shared by all subclasses.
     */
    protected static DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    protected ImageLoadTracker tracker;

    protected ImageLoaderBackend implLoader;

    public void load(Context context, String url, ImageLoadListener imgListener,
                     boolean isFullQuality, FetchLevel fetchLevel) {
        // Cache-level fetches drop fetchLevel and pass a null ImageView, so loadInto needs a
        // non-null listener or it aborts.
        if (fetchLevel != FetchLevel.NETWORK_ONLY && fetchLevel != FetchLevel.NETWORK_AND_CACHE) {
            loadInto(context, null, url, imgListener, isFullQuality);
        } else {
            // Unlike loadInto, this path only logs bad input and does not call onFailure.
            if (context == null || TextUtils.isEmpty(url) || imgListener == null) {
                ImageLoaderLog.error("AbstractImageLoader", "param context==null or url==null or imgListener==null");
                return;
            }

            Context applicationContext = context.getApplicationContext();
            doLoad(applicationContext, url, imgListener, isFullQuality, fetchLevel);
        }
    }

    public void loadInto(Context context, ImageView imageView, String url, ImageLoadListener imgListener, boolean isFullQuality) {
        Context applicationContext = null;
        // An explicit context wins; otherwise the view's context is used. Either one is narrowed
        // to its application context.
        if (context != null) {
            applicationContext = context.getApplicationContext();
        } else if (imageView != null && imageView.getContext() != null) {
            applicationContext = imageView.getContext().getApplicationContext();
        }

        String finalUrl = "";
        if (!TextUtils.isEmpty(url)) {
            finalUrl = url;
        } else {
            // An empty url falls back to the view's tag when that tag is a String; any other tag
            // leaves finalUrl empty.
            if (imageView != null && imageView.getTag() instanceof String) {
                finalUrl = (String) imageView.getTag();
            }
        }

        if (applicationContext == null || TextUtils.isEmpty(finalUrl)) {
            ImageLoaderLog.error("AbstractImageLoader", "param context==null or url==null");
            if (imgListener != null) {
                imgListener.onFailure(-1);
            }
            return;
        }

        // With neither a view nor a listener there is nowhere to deliver the result, so the
        // request stops here without a callback.
        if (imageView == null && imgListener == null) {
            ImageLoaderLog.error("AbstractImageLoader", "param imageView==null and imgListener==null, abort this request");
            return;
        }

        // The count rises only after validation passes, and the network path in load never reaches
        // this counter.
        loadCount++;
        ImageLoaderLog.verbose("AbstractImageLoader", "total load image count=", loadCount);

        doLoadInto(applicationContext, imageView, finalUrl, imgListener, isFullQuality);
    }

    protected abstract void submit(ImageRequest2 request);

    protected abstract void doLoadInto(Context context, ImageView imageView, String url, ImageLoadListener imgListener, boolean isFullQuality);

    protected abstract void doLoad(Context applicationContext, String url, ImageLoadListener imgListener, boolean isFullQuality, FetchLevel fetchLevel);
}
