/*
 * Holds image loader settings built through a nested builder. The private constructor copies each
 * builder field, and only enabled, the SSL factory and the params provider have getters. The
 * builder starts enabled and non-verbose, and stores the application context of the context it
 * receives.
 */
package org.velreren.basecore.imageloader;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * 图片加载库配置类
 */
public class ImageLoaderConfig {
    public interface ParamsProvider {
        Map<String, Object> getParams();
    }

    private Context context;
    private boolean enabled;
    private boolean verbose;
    @Nullable
    private SSLSocketFactory sslSocketFactory;
    @Nullable
    private SSLSocketFactory fallbackSslSocketFactory;
    private ParamsProvider paramsProvider;

    private ImageLoaderConfig(ImageLoaderConfigBuilder builder) {
        this.context = builder.context;
        this.enabled = builder.enabled;
        this.verbose = builder.verbose;
        this.sslSocketFactory = builder.sslSocketFactory;
        this.fallbackSslSocketFactory = builder.fallbackSslSocketFactory;
        this.paramsProvider = builder.paramsProvider;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public ParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    /**
     * 图片的配置类
     */
    public static class ImageLoaderConfigBuilder {
        /**
         * Only enabled has a setter. The other package-private fields keep their defaults, null
         * for the SSL factories and the params provider, unless same-package code assigns them.
         */
        Context context;
        boolean enabled;
        boolean verbose;

        @Nullable
        SSLSocketFactory sslSocketFactory;
        @Nullable
        SSLSocketFactory fallbackSslSocketFactory;

        ParamsProvider paramsProvider;

        public ImageLoaderConfigBuilder(Context context) {
            // The context must be non-null, because its application context is read here.
            this.context = context.getApplicationContext();
            this.enabled = true;
            this.verbose = false;
        }

        public ImageLoaderConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * 默认Context已被设置
         */
        public ImageLoaderConfig build() {
            // Each call makes a new config from the builder's current values, so later setter
            // calls on the builder do not change it.
            return new ImageLoaderConfig(this);
        }
    }
}
