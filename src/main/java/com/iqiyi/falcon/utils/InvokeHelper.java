/*
 * Reflection shortcuts that look up a method or public field by name and then call or read it.
 * They return null when anything in the lookup or call throws, so a null result covers a missing
 * member, a failed call and a member that really returned null.
 */
package com.iqiyi.falcon.utils;

import android.os.Build;

import java.lang.reflect.Method;

public class InvokeHelper {
    public static Object invoke(String className, String method) {
        Object ret = null;
        try {
            Class<?> c = Class.forName(className);
            // getMethod only finds public methods, inherited ones included; here the method has no
            // parameters and is called statically.
            Method m = c.getMethod(method);
            ret = m.invoke(null);
        } catch (Throwable ignored) {

        }
        return ret;
    }

    public static Object invoke(Class<?> c, String name, Class<?>[] argsClass, Object... argsValue) {
        Object ret = null;
        try {

            Method m = c.getMethod(name, argsClass);
            m.setAccessible(true);
            ret = m.invoke(null, argsValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static Object invoke(Object obj, String name) {
        // Passes null parameter types, which reflection treats as no parameters, together with an
        // empty argument array.
        return invoke(obj, name, null);
    }

    public static Object getStaticField(Class clz, String name) {
        Object ret = null;
        try {
            ret = clz.getField(name).get(null);
        } catch (Throwable ignored) {

        }
        return ret;
    }

    public static Object invoke(Object obj, String name, Class<?>[] argsClass, Object... argsValue) {
        Object ret = null;
        do {
            if (obj == null) {
                break;
            }
            Class<?> c = obj.getClass();
            try {
                Method m;
                // Above API level 10, only public methods are found, inherited ones included; at
                // or below it, any method declared on the object's own class is found, but no
                // inherited one.
                if (Build.VERSION.SDK_INT > 10) {
                    m = c.getMethod(name, argsClass);
                } else {
                    m = c.getDeclaredMethod(name, argsClass);
                }
                m.setAccessible(true);

                // An empty argument array is passed as null, which Method.invoke accepts for a
                // method with no parameters.
                ret = m.invoke(obj, argsValue.length == 0 ? null : argsValue);
            } catch (Throwable ignored) {

            }

            break;
        } while (true);
        return ret;
    }

    public static Method getMethod(Object obj,
                                   String methodName, Class<?>... parameterTypes) {
        Method method = null;

        // Walks up from the runtime class through its superclasses, stops before Object, and
        // returns the first declared match, private ones included; obj must not be null, and the
        // method is not made accessible here.
        for (Class<?> clazz = obj.getClass(); clazz != Object.class && clazz != null; clazz = clazz
                .getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
                //这里甚么都不能抛出去，继续查找父类。
            }
        }

        return null;
    }

}
