package com.iqiyi.passportsdk.api;

/**
 * The host's store for passport data; the SDK files call none of its members yet.
 */
public interface PassportCache {
}
