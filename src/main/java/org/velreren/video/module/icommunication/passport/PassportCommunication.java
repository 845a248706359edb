/*
 * Answers passport module requests locally with fixed placeholder values instead of real results.
 * Each entry point casts the ModuleBean to PassportExBean and passes it to getData or
 * sendDataWithCallback. Both act only on beans whose flags equal one exact value, and both pass
 * the bean to PassportExBean.release when done. getData maps the action code to a default value.
 * sendDataWithCallback reports to the callback through onError only, with the payload chosen by
 * action code. The single instance, built lazily, installs a tracker factory in its constructor.
 */
package org.velreren.video.module.icommunication.passport;

import android.support.v4.util.Pair;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.LinkedList;

import org.velreren.video.module.event.core.UserTrackerManager;
import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.icommunication.ModuleCallback;
import org.velreren.video.module.icommunication.BaseCommunication;

public class PassportCommunication extends BaseCommunication {
    /**
     * The cast throws ClassCastException for any ModuleBean that is not a PassportExBean; the same
     * holds for both sendDataToModule overloads.
     */
    @Override
    public Object getDataFromModule(ModuleBean arg) {
        return getData((PassportExBean) arg);
    }

    @Override
    public void sendDataToModule(ModuleBean arg) {
        this.sendData((PassportExBean) arg);
    }

    @Override
    public void sendDataToModule(ModuleBean arg, ModuleCallback callback) {
        this.sendDataWithCallback((PassportExBean) arg, callback);
    }

    private static class SingletonHolder {
        private static PassportCommunication instance = new PassportCommunication();
    }

    public static PassportCommunication getInstance() {
        return PassportCommunication.SingletonHolder.instance;
    }

    /**
     * Private, so the only instance comes from getInstance and the factory is installed once, when
     * the holder class initializes.
     */
    private PassportCommunication() {
        UserTrackerManager.getInstance().setFactory(new UserTrackerManager.SdkUserTrackerFactory() {
            @Override
            public UserTrackerManager.SdkUserTracker createTracker() {
                // Every tracker requested through this factory is null.
                return null;
            }
        });
    }

    /**
     * The bean is passed to release in the finally block on every path, including the early null
     * return, so it has been handed to release whenever this method returns.
     */
    public <V> V getData(PassportExBean bean) {
        try {
            if (!this.isTypeA(bean)) {
                return null;
            }
            Object data = null;
            data = this.getDefaultValue(bean);
            // Unchecked: the value is not checked against V here, so a mismatch surfaces as
            // ClassCastException where the caller assigns it; for example, the Boolean for action
            // 100 read as a String.
            return (V) data;
        } finally {
            PassportExBean.release(bean);
        }
    }

    /**
     * Maps each action code to a fixed placeholder: false for 100, 107 to 118, 125, 126, 132, 133,
     * 227, 228, 230 to 233, 241, 242, 244 to 247, 250, 251 and 253 to 255; an empty String for 102
     * to 106, 119 to 121, 127 to 129, 131, 229, 239, 243, 252, 308, 309, 1200 and 1211; -1 for 122
     * and 124; 0 for 123.
     */
    private Object getDefaultValue(PassportExBean bean) {
        Object defaultValue = null;

        switch (bean.getAction()) {
            case 100: {
                defaultValue = false;
                break;
            }
            case 101: {
                // A fresh UserInfo is built on each call, for both 101 and 302, so callers never
                // share one instance.
                defaultValue = new UserInfo();
                break;
            }
            case 102: {
                defaultValue = "";
                break;
            }
            case 103: {
                defaultValue = "";
                break;
            }
            case 104: {
                defaultValue = "";
                break;
            }
            case 105: {
                defaultValue = "";
                break;
            }
            case 106: {
                defaultValue = "";
                break;
            }
            case 107: {
                defaultValue = false;
                break;
            }
            case 108: {
                defaultValue = false;
                break;
            }
            case 109: {
                defaultValue = false;
                break;
            }
            case 110: {
                defaultValue = false;
                break;
            }
            case 111: {
                defaultValue = false;
                break;
            }
            case 112: {
                defaultValue = false;
                break;
            }
            case 113: {
                defaultValue = false;
                break;
            }
            case 114: {
                defaultValue = false;
                break;
            }
            case 115: {
                defaultValue = false;
                break;
            }
            case 116: {
                defaultValue = false;
                break;
            }
            case 117: {
                defaultValue = false;
                break;
            }
            case 118: {
                defaultValue = false;
                break;
            }
            case 119: {
                defaultValue = "";
                break;
            }
            case 120: {
                defaultValue = "";
                break;
            }
            case 121: {
                defaultValue = "";
                break;
            }
            case 122: {
                defaultValue = -1;
                break;
            }
            case 123: {
                defaultValue = 0;
                break;
            }
            case 124: {
                defaultValue = -1;
                break;
            }
            case 125: {
                defaultValue = false;
                break;
            }
            case 126: {
                defaultValue = false;
                break;
            }
            case 127: {
                defaultValue = "";
                break;
            }
            case 128: {
                defaultValue = "";
                break;
            }
            case 129: {
                defaultValue = "";
                break;
            }
            case 130: {
                // A new empty list on each call, so a caller adding to it does not affect later
                // results.
                defaultValue = new LinkedList<>();
                break;
            }
            case 131: {
                defaultValue = "";
                break;
            }
            case 132: {
                defaultValue = false;
                break;
            }
            case 133: {
                defaultValue = false;
                break;
            }
            case 227: {
                defaultValue = false;
                break;
            }
            case 228: {
                defaultValue = false;
                break;
            }
            case 229: {
                defaultValue = "";
                break;
            }
            case 230: {
                defaultValue = false;
                break;
            }
            case 231: {
                defaultValue = false;
                break;
            }
            case 232: {
                defaultValue = false;
                break;
            }
            case 233: {
                defaultValue = false;
                break;
            }
            case 239: {
                defaultValue = "";
                break;
            }
            case 241: {
                defaultValue = false;
                break;
            }
            case 242: {
                defaultValue = false;
                break;
            }
            case 243: {
                defaultValue = "";
                break;
            }
            case 244: {
                defaultValue = false;
                break;
            }
            case 245: {
                defaultValue = false;
                break;
            }
            case 246: {
                defaultValue = false;
                break;
            }
            case 247: {
                defaultValue = false;
                break;
            }
            case 250: {
                defaultValue = false;
                break;
            }
            case 251: {
                defaultValue = false;
                break;
            }
            case 252: {
                defaultValue = "";
                break;
            }
            case 253: {
                defaultValue = false;
                break;
            }
            case 254: {
                defaultValue = false;
                break;
            }
            case 255: {
                defaultValue = false;
                break;
            }
            case 302: {
                defaultValue = new UserInfo();
                break;
            }
            case 308: {
                defaultValue = "";
                break;
            }
            case 309: {
                defaultValue = "";
                break;
            }
            case 1200: {
                defaultValue = "";
                break;
            }
            case 1211: {
                defaultValue = "";
                break;
            }
            // Any code not listed gives null, the same result getData returns for a bean that
            // fails the flags check.
            default:
                defaultValue = null;
                break;
        }

        return defaultValue;
    }

    public void sendData(PassportExBean bean) {
        // With a null callback, only the flags check and release happen, because dispatchCallback
        // returns at once.
        this.sendDataWithCallback(bean, null);
    }

    public <V> void sendDataWithCallback(PassportExBean bean, ModuleCallback<V> callback) {
        try {
            // A bean that fails the flags check, including a null bean, gets onError with a null
            // payload.
            if (this.isTypeA(bean)) {
                this.dispatchCallback(bean, callback);
            } else {
                if (callback != null) {
                    callback.onError(null);
                }

                this.isTypeB(bean);
            }
        } finally {
            PassportExBean.release(bean);
        }
    }

    /**
     * Every branch reports through onError and none through onSuccess. The payload depends on the
     * action code: a new PassportExBean from obtain for 200, a Pair of two empty Strings for 209,
     * 0 for 211 and 212, an empty String for the other listed codes, and null for unlisted ones.
     */
    @SuppressWarnings("unchecked")
    private <V> void dispatchCallback(PassportExBean bean, ModuleCallback<V> callback) {
        if (callback == null) {
            return;
        }
        switch (bean.getAction()) {
            case 200: {
                // The bean obtained here is handed to the callback and is not released in this
                // method.
                callback.onError((V)(PassportExBean.obtain()));
                break;
            }
            case 202: {
                callback.onError((V)(String) "");
                break;
            }
            case 203: {
                callback.onError((V)(String) "");
                break;
            }
            case 204: {
                callback.onError((V)(String) "");
                break;
            }
            case 205: {
                callback.onError((V)(String) "");
                break;
            }
            case 206: {
                callback.onError((V)(String) "");
                break;
            }
            case 208: {
                callback.onError((V)(String) "");
                break;
            }
            case 209: {
                callback.onError((V)(Pair<String, String>) Pair.create("", ""));
                break;
            }
            case 211: {
                callback.onError((V)(Integer) 0);
                break;
            }
            case 212: {
                callback.onError((V)(Integer) 0);
                break;
            }
            case 215: {
                callback.onError((V)(String) "");
                break;
            }
            case 225: {
                callback.onError((V)(String) "");
                break;
            }
            case 234: {
                callback.onError((V)(String) "");
                break;
            }
            case 235: {
                callback.onError((V)(String) "");
                break;
            }
            case 236: {
                callback.onError((V)(String) "");
                break;
            }
            case 237: {
                callback.onError((V)(String) "");
                break;
            }
            case 238: {
                callback.onError((V)(String) "");
                break;
            }
            case 310: {
                callback.onError((V)(String) "");
                break;
            }
            case 311: {
                callback.onError((V)(String) "");
                break;
            }
            default:
                if (callback != null) {
                    callback.onError((V) null);
                }
                break;
        }

    }

    private boolean isTypeA(PassportExBean bean) {
        // Compares the whole flags value for equality, so a bean whose flags hold any other value
        // fails, and a null bean fails too.
        return bean != null && bean.getFlags() == 8388608;
    }

    private boolean isTypeB(PassportExBean bean) {
        return bean != null && bean.getFlags() == 12582912;
    }

    @Override
    public String getModuleName() {
        return "passport";
    }

}
