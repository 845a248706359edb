/*
 * Result handler where onSuccess is required and onError ignores errors by default.
 */
package org.velreren.video.module.icommunication;

public abstract class ModuleCallback<T> {
    public abstract void onSuccess(T result);

    public void onError(Object error) {

    }
}
