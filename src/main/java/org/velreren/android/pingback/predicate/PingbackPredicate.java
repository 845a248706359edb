/*
 * Single-method test that accepts or rejects a Pingback.
 */
package org.velreren.android.pingback.predicate;

import org.velreren.android.pingback.Pingback;

/**
 * 对 Pingback 进行条件判断。
 */
public interface PingbackPredicate {
    boolean accept(Pingback pingback);
}
