package com.iqiyi.falcon.webkit;

/** Token binding; no engine here offers it, so its getter gives null. */
public abstract class TokenBindingService {
}
