/*
 * Chooses which image loader serves a request, based on the request's view and the config. A
 * request with a SimpleDraweeView, a plain ImageView or no view gets the secondary loader when the
 * config is enabled and one is set, and the default loader otherwise. Any other view type is
 * rejected.
 */
package org.velreren.basecore.imageloader;

import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 根据请求选择合适的ImageLoader实现类
 */
public final class ImageLoaderSelector {
    private ImageLoaderConfig config;

    private AbstractImageLoader defaultLoader;
    /**
     * 备用方案，有可能为空
     */
    private AbstractImageLoader secondaryLoader;

    private AbstractImageLoader tertiaryLoader;

    public ImageLoaderSelector(ImageLoaderConfig config, AbstractImageLoader defaultLoader) {
        this.config = config;
        this.defaultLoader = defaultLoader;
    }

    public AbstractImageLoader selectLoader(ImageRequest2 request) {
        AbstractImageLoader result;
        View view = request.getView();
        if (view != null) {
            // SimpleDraweeView is an ImageView subclass, so this test must come before the
            // ImageView test for its own branch to be reached.
            if (view instanceof SimpleDraweeView) {
                if (isSecondaryEnabled()) {
                    result = secondaryLoader;
                } else {
                    if (isSpecialView(view)) {
                        result = tertiaryLoader;
                    } else {
                        result = defaultLoader;
                    }
                }
            } else if (view instanceof ImageView) {
                if (isSpecialView(view)) {
                    result = tertiaryLoader;
                } else {
                    if (isSecondaryEnabled()) {
                        result = secondaryLoader;
                    } else {
                        result = defaultLoader;
                    }
                }
            } else {
                if (isSpecialView(view)) {
                    result = tertiaryLoader;
                } else {
                    // This throws instead of returning null, so a caller such as
                    // ImageLoaderFacade.loadRequest fails for a view that is not an ImageView.
                    throw new IllegalStateException("unsupported view type=" + view.getClass().getName());
                }
            }
        } else {
            if (isSpecialView((View) null)) {
                result = tertiaryLoader;
            } else {
                if (isSecondaryEnabled()) {
                    result = secondaryLoader;
                } else {
                    result = defaultLoader;
                }
            }
        }
        return result;
    }

    private boolean isSecondaryEnabled() {
        // Both conditions are needed, since an enabled config alone would hand back a null
        // secondary loader.
        return config.isEnabled() && secondaryLoader != null;
    }

    private boolean isSpecialView(View imageView) {
        return false;
    }

}
