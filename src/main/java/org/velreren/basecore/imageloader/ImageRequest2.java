/*
 * Holds the settings for one image load: the caller chains Builder setters for context, target
 * view, url or resource id, quality, fetch level and listener, and build() copies every Builder
 * field into the final fields of a new request. The options that have no setter here (fallback id,
 * cache skipping, priority, progressive, circle and the loader marker) keep the defaults declared
 * in the Builder.
 */
package org.velreren.basecore.imageloader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

public class ImageRequest2 {

    @NonNull
    private final Context context;
    private final String url;
    @Nullable
    private final View view;
    private final int resId;
    private final int fallbackId;

    private final boolean skipMemoryCache;
    private final boolean skipDiskCache;
    private final int priority;
    private final boolean fullQuality;
    private final boolean progressive;
    private final boolean circle;
    private final AbstractImageLoader.FetchLevel fetchLevel;

    private final AbstractImageLoader.ImageLoadListener listener;
    private final AbstractImageLoader.LoaderMarker loaderListener;

    /**
     * Package-private, so requests are made through Builder.build(); it copies each field once, so
     * setter calls made on the Builder afterwards do not change this request.
     */
    ImageRequest2(Builder builder) {
        this.context = builder.context;
        this.url = builder.url;
        this.view = builder.view;
        this.listener = builder.listener;
        this.resId = builder.resId;
        this.fallbackId = builder.fallbackId;

        this.skipMemoryCache = builder.skipMemoryCache;
        this.skipDiskCache = builder.skipDiskCache;
        this.priority = builder.priority;
        this.fullQuality = builder.fullQuality;
        this.progressive = builder.progressive;
        this.circle = builder.circle;
        this.fetchLevel = builder.fetchLevel;
        this.loaderListener = builder.loaderListener;
    }

    public AbstractImageLoader.ImageLoadListener getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }

    public View getView() {
        return view;
    }

    public int getResId() {
        return resId;
    }

    public boolean isFullQuality() {
        return fullQuality;
    }

    public AbstractImageLoader.FetchLevel getFetchLevel() {
        return fetchLevel;
    }

    public static class Builder {

        private Context context;
        /**
         * Starts as "" and setUrl never stores null or empty, so a request built from this Builder
         * never has a null url.
         */
        private String url = "";
        /**
         * Stays -1 until setResId is called; like fallbackId, it is a plain int with no range
         * check.
         */
        private int resId = -1;

        private View view;
        private AbstractImageLoader.ImageLoadListener listener;
        private AbstractImageLoader.LoaderMarker loaderListener;

        private int fallbackId = -1;
        private boolean skipMemoryCache = false;
        private boolean skipDiskCache = false;
        private int priority = 0;
        private boolean fullQuality = false;
        private boolean progressive = false;
        private boolean circle = false;
        /**
         * FULL_FETCH is used unless setFetchLevel is called; setFetchLevel accepts null and stores
         * it as given.
         */
        private AbstractImageLoader.FetchLevel fetchLevel = AbstractImageLoader.FetchLevel.FULL_FETCH;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * A null or empty argument leaves the previous value, so setUrl("x") followed by
         * setUrl(null) still builds with "x".
         */
        public Builder setUrl(String uriString) {
            if (!TextUtils.isEmpty(uriString)) {
                url = uriString;
            }
            return this;
        }

        public Builder setResId(int id) {
            this.resId = id;
            return this;
        }

        public Builder setFullQuality(boolean fullQuality) {
            this.fullQuality = fullQuality;
            return this;
        }

        public Builder setFetchLevel(AbstractImageLoader.FetchLevel fetchLevel) {
            this.fetchLevel = fetchLevel;
            return this;
        }

        public Builder setListener(AbstractImageLoader.ImageLoadListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Each call creates a separate request from the current Builder state, so one Builder can
         * produce several requests.
         */
        public ImageRequest2 build() {
            return new ImageRequest2(this);
        }
    }
}
