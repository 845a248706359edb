package org.velreren.video.module.icommunication;

/**
 * Base of the objects ModuleManager hands out for a module name. A send without a callback goes to
 * the two-argument form with a null callback.
 */
public abstract class BaseCommunication<T extends ModuleBean> implements ModuleCommunication<T> {

    @Override
    public void sendDataToModule(T module) {
        // An implementation of the two-argument form must therefore accept a null callback.
        sendDataToModule(module, null);
    }

    public abstract String getModuleName();
}
