/*
 * Runs cross-process calls on the receiving side: each invocation names a class, a method and its
 * parameter types, and the bridge finds that method by reflection and runs it on one shared
 * instance per class. A synchronous call returns its value wrapped in an IPCInvokeResult, or null
 * on invalid input or any exception. An asynchronous call has its last argument swapped for a
 * proxy that forwards callback calls over the caller's callback binder.
 */
package com.iqiyi.cable;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.iqiyi.cable.util.CableLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class CableBridge extends IPCable.IPCableStub {

    private static final String TAG = "Bridge";
    /**
     * Instances keyed by implementation class and filled by getOrCreate, so repeated calls to one
     * class reach the same object.
     */
    private static final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();

    static CableBridge getInstance() {
        return CableBridge.Holder.INSTANCE;
    }

    private static class Holder {
        private static CableBridge INSTANCE = new CableBridge();
    }

    private CableBridge() {
    }

    @Override
    public IPCInvokeResult invoke(IPCInvocation invocation) throws RemoteException {
        IPCInvokeResult result = null;
        if (isValid(invocation)) {
            try {
                String methodName = invocation.getMethodName();
                Class<?> implClasss = invocation.getImplClass();
                Object instance = getOrCreate(implClasss);
                // getMethod finds only public methods, inherited ones included, and needs the
                // exact parameter types the caller sent; a mismatch throws, is logged, and leaves
                // the result null.
                Method method = implClasss.getMethod(methodName, invocation.getParamTypes());
                Object result1 = method.invoke(instance, invocation.getArgs());
                result = new IPCInvokeResult(result1, implClasss.getName(), methodName);
            } catch (Exception e) {
                CableLog.error(TAG, "invoke err %s", e);
            }
        }
        return result;
    }

    @Override
    public void invokeAsync(final IPCInvocation invocation) throws RemoteException {
        if (invocation.getCallbackBinder() != null) {
            IBinder cbBinder = invocation.getCallbackBinder();
            final IPCCallback callback = IPCCallback.IPCCallbackStub.asInterface(cbBinder);
            // An invalid invocation still gets a null callback, so the caller receives a reply.
            if (!isValid(invocation)) {
                callback.callback(null);
            } else {
                try {
                    Class<?> implClasss = invocation.getImplClass();
                    String implClasssName = implClasss.getName();
                    String methodName = invocation.getMethodName();
                    final String methodTag = implClasssName + "." + methodName;
                    Object[] parameters = invocation.getArgs();
                    // The last argument holds an int for the caller's callback, not the callback
                    // itself, and that int is echoed in every IPCCallbackResult. Example: args
                    // {"a", 42} gives callbackHashCode 42, and the method then receives {"a",
                    // proxy}. An empty args array throws and ends in a null callback.
                    final int callbackHashCode = (int) parameters[parameters.length - 1];
                    Object instance = getOrCreate(implClasss);
                    Class<?>[] paramTypes = invocation.getParamTypes();
                    Method method = implClasss.getMethod(methodName, paramTypes);
                    // the caller's callback: each call goes back through the callback binder with its result
                    parameters[parameters.length - 1] = Proxy.newProxyInstance(implClasss.getClassLoader(),
                            new Class<?>[]{paramTypes[paramTypes.length - 1]}, new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                                    // Only the first argument of a callback call is forwarded; a
                                    // call with no arguments sends a null value.
                                    callback.callback(new IPCCallbackResult(args == null ? null : args[0],
                                            callbackHashCode, methodTag));
                                    return null;
                                }
                            });
                    method.invoke(instance, parameters);
                } catch (Exception e) {
                    CableLog.error(TAG, "invokeAsync err %s", e);
                    callback.callback(null);
                }
            }
        } else {
            // Without a callback binder there is nowhere to send a result, so the call is logged
            // and not run.
            CableLog.error(TAG, "isNotAsyncInvocation %s", invocation);
        }
    }

    /**
     * Creates instances through the public no-argument constructor; a class without one throws,
     * and both invoke paths catch and log that.
     */
    private Object getOrCreate(Class<?> implClasss) throws InstantiationException, IllegalAccessException {
        Object instance;
        if (instances.containsKey(implClasss)) {
            instance = instances.get(implClasss);
        } else {
            instance = implClasss.newInstance();
            instances.put(implClasss, instance);
        }
        return instance;
    }


    private boolean isValid(IPCInvocation invocation) {
        boolean result = false;
        if (invocation == null) {
            CableLog.warn(TAG, "invocation null");
        } else if (invocation.getImplClass() == null) {
            CableLog.warn(TAG, "mImplClass null");
        } else if (TextUtils.isEmpty(invocation.getMethodName())) {
            CableLog.warn(TAG, "mMethodName null");
        } else {
            result = true;
        }

        return result;
    }
}
