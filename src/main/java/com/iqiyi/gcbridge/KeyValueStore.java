/*
 * Generic put/get contract, used by the bridge as a reply callback.
 */
package com.iqiyi.gcbridge;

public interface KeyValueStore<T> {
    void put(String key, T value);

    T get(String key);
}
