/*
 * STAND-IN, not part of the app: plays the Tencent GDT ad SDK (com.qq.e): the banner size.
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
