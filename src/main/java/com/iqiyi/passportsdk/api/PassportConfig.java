/*
 * Holds the host-provided pieces the passport code needs in final fields: getter, HTTP proxy,
 * cache, host client, base-core proxy and UI config. They are assembled with the nested Builder,
 * whose setters each return the builder for chaining. build() copies whatever was set, and any
 * part never set stays null since neither class checks for missing pieces.
 */
package com.iqiyi.passportsdk.api;

import com.iqiyi.passportsdk.api.http.HttpProxy;

public class PassportConfig {

    public final PassportGetter getter;
    public final HttpProxy httpProxy;
    public final PassportCache cache;
    public final PassportHost client;
    public final BasecoreProxy basecore;
    public final UiConfig uiconfig;

    /**
     * Fields are copied once here, so setting values on the builder afterwards does not change an
     * already built config.
     */
    public PassportConfig(Builder builder) {
        getter = builder.getter;
        httpProxy = builder.httpProxy;
        cache = builder.cache;
        client = builder.client;
        basecore = builder.basecore;
        uiconfig = builder.uiconfig;
    }

    public static class Builder {

        private PassportGetter getter;
        private HttpProxy httpProxy;
        private PassportCache cache;
        private PassportHost client;
        private BasecoreProxy basecore;
        private UiConfig uiconfig;

        public Builder setGetter(PassportGetter getter) {
            this.getter = getter;
            return this;
        }

        public Builder setHttpProxy(HttpProxy httpProxy) {
            this.httpProxy = httpProxy;
            return this;
        }

        public Builder setCache(PassportCache cache) {
            this.cache = cache;
            return this;
        }

        public Builder setClient(PassportHost client) {
            this.client = client;
            return this;
        }

        public Builder setBasecore(BasecoreProxy basecore) {
            this.basecore = basecore;
            return this;
        }

        public Builder setUiconfig(UiConfig uiconfig) {
            this.uiconfig = uiconfig;
            return this;
        }

        /**
         * May be called repeatedly; each call yields a separate config from the builder's current
         * values.
         */
        public PassportConfig build() {
            return new PassportConfig(this);
        }
    }
}
