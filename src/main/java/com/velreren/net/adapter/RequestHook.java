/*
 * Declares no methods, so any class can implement it without extra code.
 */
package com.velreren.net.adapter;

public interface RequestHook {
}
