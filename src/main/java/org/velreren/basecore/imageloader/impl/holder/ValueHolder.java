package org.velreren.basecore.imageloader.impl.holder;

/**
 * <p>
 *     A simple class to hold a value.
 * </p>
 */
public class ValueHolder <T> {
    /**
     * Null until setValue is called; there is no synchronization, so sharing across threads needs
     * outside ordering.
     */
    private T value;

    public void setValue(T resource) {
        this.value = resource;
    }

    public T getValue() {
        return value;
    }

}
