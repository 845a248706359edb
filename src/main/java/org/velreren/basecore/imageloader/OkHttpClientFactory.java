/*
 * Lazily builds one shared OkHttpClient and returns it on every later call, ignoring the config
 * passed then. Its interceptor reads the ParamsProvider's map again for each request. From that
 * map it applies the "domain" host mapping, then the https host and scheme rewrite unless the
 * fallbackToHttp header is present, then adds optional qyid and NetType headers. Last, it passes
 * the resulting url through ServerOverride.apply. An SSL socket factory from the config is
 * installed only when one is set.
 */
package org.velreren.basecore.imageloader;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.net.ServerOverride;

/**
 * 提供统一的OkHttp（前端请求）client，方便清洗url，进行域名替换等操作
 */
public class OkHttpClientFactory {
    private static final String TAG = "OkHttpClientFactory";

    private static OkHttpClient client = null;

    /**
     * The config is read only on the first call. The ParamsProvider reference is captured then,
     * but getParams is called inside the interceptor, so changed params affect later requests.
     */
    public static OkHttpClient createClient(final ImageLoaderConfig imageLoaderConfig) {
        if (client != null) {
            return client;
        }
        final ImageLoaderConfig.ParamsProvider paramsProvider = imageLoaderConfig.getParamsProvider();
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                HttpUrl latestHttpUrl = originalRequest.url();
                Request.Builder requestBuilder = originalRequest.newBuilder();
                String aqyId;
                String netType;
                // Entries are copied into a fresh map; a null provider or a null or empty result
                // leaves it empty, so every lookup below yields null and the request passes
                // through with only ServerOverride applied.
                Map<String, Object> infoMap = new HashMap<>();
                if (paramsProvider != null) {
                    Map<String, Object> infos = paramsProvider.getParams();
                    if (infos != null && !infos.isEmpty()) {
                        infoMap.putAll(infos);
                    }
                }

                // Maps an original host to a replacement host: with host A mapped to B, a request
                // to A is sent to B with the same scheme, path and query.
                Map domain = (Map) (infoMap.get("domain"));
                if (domain != null && domain.size() > 0) {
                    HttpUrl oriUrl = latestHttpUrl;
                    String newHost = (String) (domain.get(oriUrl.host()));
                    if (!TextUtils.isEmpty(newHost)) {
                        ImageLoaderLog.warn(TAG, "mobile network, need to replace the origin url host, ori=", oriUrl.host(), ", new=", newHost);
                        latestHttpUrl = oriUrl.newBuilder().host(newHost).build();
                        requestBuilder.url(latestHttpUrl);
                    }
                }

                // When this header is present, the https rewrite is skipped and the header is
                // removed, so it never reaches the server.
                if (originalRequest.header("fallbackToHttp")!= null) {
                    requestBuilder.removeHeader("fallbackToHttp");
                } else {
                    Map<String, String> httpsDomainList = (Map<String, String>) (infoMap.get("https_replace_list"));
                    if (httpsDomainList != null && httpsDomainList.size() > 0) {
                        // Looks up the host after any "domain" replacement above, so keys here
                        // must match the already-replaced host.
                        String newHost = httpsDomainList.get(latestHttpUrl.host());
                        if (!TextUtils.isEmpty(newHost)) {
                            HttpUrl.Builder urlBuilder = latestHttpUrl.newBuilder();
                            Map<String, Integer> sslList = (Map<String, Integer>) (infoMap.get("https_replace_ssl_list"));
                            // The default 1 upgrades http to https. An "https_replace_ssl_list"
                            // entry of 0 downgrades https to http, and any other value keeps the
                            // scheme. For example, a listed host with no ssl entry turns an http
                            // url into https with the mapped host.
                            int replaceProtocol = 1;
                            if (sslList != null && !sslList.isEmpty()) {
                                Integer protocol = sslList.get(latestHttpUrl.host());
                                if (protocol != null) {
                                    replaceProtocol = protocol;
                                }
                            }
                            if (replaceProtocol == 1 && latestHttpUrl.scheme().equals("http")) {
                                ImageLoaderLog.debug(TAG, "replace to https: ", latestHttpUrl.toString());
                                urlBuilder.scheme("https");
                            } else if (replaceProtocol == 0 && latestHttpUrl.scheme().equals("https")) {
                                ImageLoaderLog.debug(TAG, "replace to http: ", latestHttpUrl.toString());
                                urlBuilder.scheme("http");
                            }
                            // The host is set only when the mapped host differs, so a host mapped
                            // to itself changes only the scheme.
                            if (!newHost.equals(latestHttpUrl.host())) {
                                ImageLoaderLog.debug(TAG, "replace host: ", latestHttpUrl.host(), " to ", newHost);
                                urlBuilder.host(newHost);
                            }
                            latestHttpUrl = urlBuilder.build();
                            requestBuilder.url(latestHttpUrl);
                        }
                    }
                }

                aqyId = (String) (infoMap.get("aqyid"));
                if (!TextUtils.isEmpty(aqyId)) {
                    requestBuilder.addHeader("qyid", aqyId);
                }

                netType = (String) infoMap.get("NetType");
                if (!TextUtils.isEmpty(netType)) {
                    requestBuilder.addHeader("NetType", netType);
                }
                // RuntimeExceptions from ServerOverride.apply or from building the request are
                // wrapped in IOException, so callers see an ordinary I/O failure instead of an
                // unchecked exception.
                try {
                    // The override runs last, on the url after all host and scheme rewriting.
                    requestBuilder.url(ServerOverride.apply(latestHttpUrl.toString()));
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                } catch (RuntimeException e) {
                    throw new IOException(e);
                }
            }
        });

        // When the config gives no factory, the builder keeps OkHttp's default SSL setup.
        SSLSocketFactory defaultSSLSocketFactory = imageLoaderConfig.getSslSocketFactory();
        if (defaultSSLSocketFactory != null) {
            builder.sslSocketFactory(defaultSSLSocketFactory);
        }

        client = builder.build();
        return client;
    }
}
