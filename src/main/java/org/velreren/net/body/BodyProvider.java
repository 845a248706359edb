/*
 * Describes a request body by charset and content type, and converts it to an OkHttp RequestBody.
 */
package org.velreren.net.body;

import okhttp3.RequestBody;

public interface BodyProvider {

    /**
     * @return 请求的编码.
     */
    String getCharset();

    /**
     * 获取ContentType MimeType类型
     */
    String getContentType();

    RequestBody toRequestBody();
}
