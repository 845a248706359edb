/*
 * Declares no methods. HttpRequest and its Builder keep one as a raw-typed callback field.
 */
package com.velreren.net.adapter;

public interface ResponseCallback<T> {
}
