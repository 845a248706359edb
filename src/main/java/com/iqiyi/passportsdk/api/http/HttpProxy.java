package com.iqiyi.passportsdk.api.http;

/**
 * 网络请求器，用于网络请求的实际执行
 */
public interface HttpProxy {

    <T> void send(HttpRequest2 request);

}
