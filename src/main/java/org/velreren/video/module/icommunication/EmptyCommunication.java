/*
 * Placeholder module handed out when no real module is found: each call only logs,
 * getDataFromModule yields null, and a callback passed to sendDataToModule is never invoked.
 */
package org.velreren.video.module.icommunication;

import org.velreren.android.corejar.log.CoreLog;

public class EmptyCommunication<T extends ModuleBean> extends BaseCommunication<T> {
    public static final String TAG = "EmptyCommunication";

    @Override
    public <V> V getDataFromModule(T t) {

        CoreLog.info(TAG, "EmptyCommunication->getMessage!");
        return null;
    }

    @Override
    public <V> void sendDataToModule(T t, ModuleCallback<V> callback) {
        CoreLog.info(TAG, "EmptyCommunication-->sendMessage!");
    }


    @Override
    public String getModuleName() {
        return "empty";
    }
}
