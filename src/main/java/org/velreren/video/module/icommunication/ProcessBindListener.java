package org.velreren.video.module.icommunication;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.video.module.icommunication.ipc.ProcessConnector;

class ProcessBindListener implements ProcessConnector.ConnectListener {
    ModuleManager manager;

    @Override
    public void onConnected() {
        // manager must be assigned before the connection completes, or this line throws a
        // NullPointerException.
        CoreLog.info("BaseCommunication", "setGlobalContext: ", manager.processName, " bind host Process Success！");
    }
}
