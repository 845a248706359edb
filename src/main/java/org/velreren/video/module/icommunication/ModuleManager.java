/*
 * Process-wide directory mapping module names to ModuleCommunication implementations, and event
 * codes to the modules interested in them. Modules are registered under a name and found through
 * getModule or its named shortcuts. Those shortcuts fall back to the passport singleton or an
 * EmptyCommunication placeholder, so they never return null. The event table changes only through
 * the synchronized registerEvent and unregisterEvent, and posting is delegated to the default
 * EventBus.
 */
package org.velreren.video.module.icommunication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.velreren.android.corejar.log.CoreLog;
import org.velreren.video.module.icommunication.ipc.ProcessUtils;
import org.velreren.video.module.icommunication.passport.PassportCommunication;

public class ModuleManager {
    public static final String TAG = "ModuleManager";
    private Context context;
    String processName;
    private boolean mainProcess;
    private boolean initialized;
    private ConcurrentHashMap<String, ModuleCommunication> registeredModules = new ConcurrentHashMap<>();
    /**
     * Maps an event code to module names, each paired with the bean class that module expects for
     * that event.
     */
    private ConcurrentHashMap<Integer, Map<String, Class<? extends ModuleBean>>> eventModules =
            new ConcurrentHashMap<>();
    /**
     * Consulted only when a name is not yet registered; a hit here is copied into
     * registeredModules on first lookup.
     */
    private ConcurrentHashMap<String, ModuleCommunication> pendingModules = new ConcurrentHashMap<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ModuleManager() {

    }

    public static ModuleManager getInstance() {
        return ManagerHolder.instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Resolved lazily and cached; an empty result is looked up again on the next call.
     */
    public String getProcessName() {
        if (TextUtils.isEmpty(processName)) {
            processName = ProcessUtils.getCurrentProcessName();
        }
        return processName;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Blank names and null modules are dropped without error, and a repeated name overwrites the
     * earlier module.
     */
    public void registerModule(String moduleName, ModuleCommunication module) {
        if (TextUtils.isEmpty(moduleName) || module == null) {
            return;
        }
        CoreLog.info(TAG, "ModuleManager->registerModule:", moduleName);
        registeredModules.put(moduleName, module);
    }

    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Lookup order is registered modules, then pending ones, then the passport singleton for the
     * name passport, and finally a new EmptyCommunication, or null when notFoundReturnNull is
     * true. A blank name skips straight to that last step. For example getModule("x", false) with
     * nothing registered returns a fresh placeholder that is not stored.
     */
    public <T extends ModuleBean> ModuleCommunication<T> getModule(String name, boolean notFoundReturnNull) {
        ModuleCommunication moduleCommunication = null;
        if (!TextUtils.isEmpty(name)) {
            moduleCommunication = registeredModules.get(name);
            if (moduleCommunication == null) {
                moduleCommunication = pendingModules.get(name);
                if (moduleCommunication != null) {
                    registerModule(name, moduleCommunication);
                } else {
                    // The passport fallback is not stored, so each miss asks PassportCommunication
                    // again.
                    if ("passport".equals(name)) {
                        moduleCommunication = PassportCommunication.getInstance();
                    } else {
                        if (!notFoundReturnNull) {
                            moduleCommunication = new EmptyCommunication<T>();
                        }
                    }
                }
            }
        } else {
            CoreLog.debug(TAG, "ModuleManager->getModule fail:");
            if (!notFoundReturnNull) {
                moduleCommunication = new EmptyCommunication<T>();
            }
        }
        return moduleCommunication;
    }

    public <T extends ModuleBean> ModuleCommunication<T> getPassportModule() {
        return getModule("passport", false);
    }

    public <T extends ModuleBean> ModuleCommunication<T> getQiyiClientModule() {
        return getModule("qiyi_client", false);
    }

    public <T extends ModuleBean> ModuleCommunication<T> getFingerprintModule() {
        return getModule("fingerprint", false);
    }

    /**
     * Synchronized so that two callers cannot both find no map for an event and each install one,
     * losing a registration. The first bean class recorded for a module name wins, and a repeat
     * call for the same event and name is ignored rather than updated.
     */
    synchronized void registerEvent(int event, String moduleName,
                                    Class<? extends ModuleBean> moduleBeanClazz) {
        if (!TextUtils.isEmpty(moduleName)) {
            Map<String, Class<? extends ModuleBean>> moduleList = eventModules.get(event);
            if (moduleList != null) {
                if (!moduleList.containsKey(moduleName)) {
                    moduleList.put(moduleName, moduleBeanClazz);
                    CoreLog.info(TAG, "ModuleManager->registerEvent->moduleName:", moduleName, ",event:", event, ",size:", moduleList.size());
                }
            } else {
                moduleList = new ConcurrentHashMap<>();
                moduleList.put(moduleName, moduleBeanClazz);
                eventModules.put(event, moduleList);
                CoreLog.info(TAG, "ModuleManager->registerEvent->moduleName:", moduleName, ",event:", event, ",size:", moduleList.size());
            }
        }
    }

    /**
     * Removing from a ConcurrentHashMap while iterating its entries is allowed, and the loop stops
     * after the one matching key; an emptied inner map stays in eventModules.
     */
    synchronized void unregisterEvent(int event, String moduleName) {
        if (!TextUtils.isEmpty(moduleName)) {
            CoreLog.info(TAG, "ModuleManager->start unregisterEvetn...");
            Map<String, Class<? extends ModuleBean>> moduleList = eventModules.get(event);
            if (moduleList != null) {
                for (Map.Entry<String, Class<? extends ModuleBean>> entry : moduleList.entrySet()) {
                    if (moduleName.equals(entry.getKey())) {
                        moduleList.remove(entry.getKey());
                        CoreLog.debug(TAG, "ModuleManager->unregister success!");
                        break;
                    }
                }
            }
        }
    }

    public boolean isMainProcess() {
        return mainProcess;
    }

    /**
     * The holder class defers creating the singleton until getInstance first runs.
     */
    private static class ManagerHolder {
        private final static ModuleManager instance = new ModuleManager();
    }
}
