/*
 * Base for request bodies: keeps a typed body and a charset, and forms the content type by
 * appending the charset to a form-urlencoded prefix.
 */
package org.velreren.net.body;

public abstract class BaseBody<T> implements BodyProvider {
    protected T body = null;

    protected String charset = "UTF-8";

    protected String contentTypePrefix = "application/x-www-form-urlencoded; charset=";

    public T getBody() {
        return this.body;
    }

    @Override
    public String getCharset() {
        return this.charset;
    }

    @Override
    public String getContentType() {
        return this.contentTypePrefix + getCharset();
    }

}
