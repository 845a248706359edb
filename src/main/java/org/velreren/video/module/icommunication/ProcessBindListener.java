/*
 * Logs, under the BaseCommunication tag, that this process bound to the host process, naming it by
 * the manager's processName field; manager must be assigned before onConnected runs.
 */
package org.velreren.video.module.icommunication;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.video.module.icommunication.ipc.BaseCommunication;

class ProcessBindListener implements BaseCommunication.ConnectListener {
    ModuleManager manager;

    @Override
    public void onConnected() {
        CoreLog.info("BaseCommunication", "setGlobalContext: ", manager.processName, " bind host Process Success！");
    }
}
