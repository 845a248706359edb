/*
 * Single-method contract for anything that exposes a string name.
 */
package com.iqiyi.gcbridge;

public interface Named {
    String name();
}
