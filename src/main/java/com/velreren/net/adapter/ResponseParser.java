/*
 * Declares no methods. HttpRequest and its Builder keep one typed to the response type T.
 */
package com.velreren.net.adapter;

public interface ResponseParser<T> {
}
