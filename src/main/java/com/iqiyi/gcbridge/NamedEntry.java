/*
 * Minimal Named implementation returning the name given at construction.
 */
package com.iqiyi.gcbridge;

public class NamedEntry implements Named {
    private String name;

    public NamedEntry(String name) {
        this.name = name;
    }

    @Override
    public String name() {
        return this.name;
    }
}
