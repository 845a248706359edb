/*
 * Contract for a module reached by name, covering synchronous queries, fire-and-forget sends and
 * sends that report back through a ModuleCallback.
 */
package org.velreren.video.module.icommunication;

import android.support.annotation.Nullable;

public interface ModuleCommunication<T extends ModuleBean> {

    @Nullable
    <V> V getDataFromModule(T module);

    void sendDataToModule(T module);

    <V> void sendDataToModule(T t, ModuleCallback<V> callback);
}
