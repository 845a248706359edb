/*
 * Exposes FingerPrintManager to the module system under the name "fingerprint". Requests arrive as
 * FingerPrintExBean objects, and each is accepted only when its flags equal one fixed value. A
 * missing context is filled with ContextHelper.appContext. The bean's action code then selects the
 * call: codes 101 to 105 return data through getDataFromModule, and 106 runs
 * FingerPrintUtils.checkFingerPrinterErrorDate through sendDataToModule.
 */
package com.velreren.security.fingerprint;

import com.velreren.security.fingerprint.utils.FingerPrintUtils;

import org.velreren.annotation.module.Module;
import org.velreren.annotation.module.SingletonMethod;
import org.velreren.android.corejar.log.CoreLog;
import org.velreren.context.ContextHelper;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.BaseModule;
import org.velreren.video.module.icommunication.ModuleCallback;

@Module("fingerprint")
public class FingerPrintModule extends BaseModule<FingerPrintExBean>{

    private static final String LOG_TAG = FingerPrintModule.class.getSimpleName();

    @SingletonMethod(false)
    public static FingerPrintModule getInstance(){
       // Uses the same lazy holder pattern as FingerPrintManager.
       return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static FingerPrintModule instance = new FingerPrintModule();
    }

    private FingerPrintModule(){

    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V getDataFromModule(FingerPrintExBean exBean) {
        // Returns null for a rejected bean or an unknown action. The cast is unchecked: actions
        // 101 to 104 yield a String and 105 a JSONObject, so a mismatched V fails with
        // ClassCastException where the caller assigns the result.
        V result = null;
        if (checkActionModule(exBean)) {
            if(exBean.context == null){
                exBean.context = ContextHelper.appContext;
            }
            result = (V) getData(exBean);
        }
        return result;
    }

    @Override
    public void sendDataToModule(FingerPrintExBean paramModuleBean) {
        if (checkActionModule(paramModuleBean)) {
            if(paramModuleBean.context == null){
                paramModuleBean.context = ContextHelper.appContext;
            }
            // The two-argument overload checks neither the flags nor the context, so calling it
            // directly skips both this gate and the context fill.
            sendDataToModule(paramModuleBean, null);
        }
    }

    @Override
    public <V> void sendDataToModule(FingerPrintExBean paramActionModuleBean,
                                     ModuleCallback<V> paramModuleCallback) {
        // Only action 106 does any work; every other action returns without effect.
        switch (paramActionModuleBean.getAction()) {
            case 106:
                FingerPrintUtils.checkFingerPrinterErrorDate(paramActionModuleBean.context);
                break;

            default:
                break;
        }
    }

    private boolean checkActionModule(FingerPrintExBean exBean) {
        boolean result = false;
        if (exBean != null) {
            int moduleFlag = exBean.getFlags();
            CoreLog.debug(LOG_TAG,  "checkActionModule module id : " , moduleFlag);
            // The check is exact equality, so a flags value with any extra bit set is rejected.
            result = moduleFlag == 46137344;
        }
        return result;
    }

    private Object getData(FingerPrintExBean exBean) {
        Object result = null;
        switch (exBean.getAction()) {
            case 101:
                result = FingerPrintManager.getInstance().getCachedFingerPrint(exBean.context);
                break;
            case 102:
                result = FingerPrintManager.getInstance().getOnlySPCachedFingerPrint(exBean.context);
                break;
            case 103:
                result = FingerPrintManager.getInstance().getCachedEnvInfo(exBean.context);
                break;
            case 104:
                // The result, "" when a request was started, is stored in BigPreferences under
                // BI_FINGER_PRINT.
                result = FingerPrintManager.getInstance().getCachedFingerPrintOrDoRequest(exBean.context, exBean.listener);
                org.velreren.basecore.io.prefs.BigPreferences.getInstance(exBean.context).put("BI_FINGER_PRINT",(String)result);
                break;
            case 105:
                result = FingerPrintManager.getInstance().getAllFingerPrintInfo(exBean.context);
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public String getModuleName() {
        // Returns the same string as the @Module annotation value.
        return "fingerprint";
    }

}
