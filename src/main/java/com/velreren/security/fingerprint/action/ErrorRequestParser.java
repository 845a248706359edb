/*
 * Response converter for error reports: convert always yields null and isSuccessData treats null
 * as success, so every response is accepted without its body being read.
 */
package com.velreren.security.fingerprint.action;

import org.velreren.net.convert.ResponseConverter;

/**
 * @Description 错误Pingback返回类
 */
public class ErrorRequestParser  implements ResponseConverter<ErrorPingbackEntry> {

    @Override
    public ErrorPingbackEntry convert(byte[] data, String charsetName) throws Exception {
        return null;
    }

    @Override
    public boolean isSuccessData(ErrorPingbackEntry data) {
        return data == null ? true : false;
    }

}
