package com.iqiyi.passportsdk.api;

/**
 * The host's colours and logo for the account pages; the SDK files call none of its members.
 */
public interface UiConfig {
}
