package org.velreren.video.module.icommunication;

/**
 * Base of a module that answers calls in its own process and is registered with ModuleManager
 * under its module name.
 */
public abstract class BaseModule<T extends ModuleBean> extends BaseCommunication<T> {
}
