/*
 * On API level 25 only, replaces the private handler inside Toast's internal TN object with a
 * WrappedHandler by reflection. A BadTokenException raised while that handler processes a toast
 * message is then printed instead of propagating. The Field lookups are cached in static fields
 * and reused by later instances. If any reflection step fails, the error is printed and the toast
 * keeps its original handler.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * For android 7.1 to avoid the `BadTokenException`
 */
class NougatToast extends Toast {
    private static final String TAG = "NougatToast";
    private static Field tnField;
    private static Field handlerField;

    public NougatToast(Context context) {
        super(context);
        hookToastHandler();
    }

    private void hookToastHandler() {
        if (Build.VERSION.SDK_INT == 25) {
            try {
                if (tnField == null) {
                    tnField = Toast.class.getDeclaredField("mTN");
                    tnField.setAccessible(true);
                }
                // TN is read for each instance because every toast has its own TN and handler;
                // only the Field objects are shared.
                Object tn = tnField.get(this);
                if (tn != null && handlerField == null) {
                    handlerField = tn.getClass().getDeclaredField("mHandler");
                    handlerField.setAccessible(true);
                }
                if (handlerField != null) {
                    Handler originalHandler = (Handler)handlerField.get(tn);
                    handlerField.set(tn, new WrappedHandler(originalHandler));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class WrappedHandler extends Handler {
        private final Handler originalHandler;

        /**
         * The no-argument Handler constructor binds the wrapper to the Looper of the thread
         * constructing the toast.
         */
        WrappedHandler(Handler oriHandler) {
            this.originalHandler = oriHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Calls the original handler's handleMessage directly. A BadTokenException, thrown
                // when the toast window's token is no longer valid, is printed and dropped.
                originalHandler.handleMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }
}
