package com.iqiyi.passportsdk.http;

import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.http.annotation.BaseParam;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns an endpoint table (an interface whose methods carry @Url, @Method, @BaseParam and @Param,
 * such as api2.PassportApi, MdeviceApi or CloseAccountApi) into an object whose calls build the
 * matching HttpRequest2: the URL, the method, and each argument as a parameter under its @Param
 * name. A null argument is left out. Nothing is sent: the caller sets parser and callback and hands
 * the request to an HttpProxy.
 */
public class ApiProxy {

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> api) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
                // Object's own methods (equals, hashCode, toString) run on the handler, so they
                // never build a request.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return buildRequest(method, args);
            }
        };
        // The proxy implements only api, loaded by api's own class loader.
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, handler);
    }

    /**
     * Builds a request from the method's annotations and the call's arguments. Calling it sends
     * nothing.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static HttpRequest2 buildRequest(java.lang.reflect.Method method, Object[] args) {
        Url url = method.getAnnotation(Url.class);
        Method httpMethod = method.getAnnotation(Method.class);
        BaseParam baseParam = method.getAnnotation(BaseParam.class);
        Map<String, String> params = new LinkedHashMap<>();
        Annotation[][] annotations = method.getParameterAnnotations();
        // args is null for a method with no parameters.
        for (int i = 0; args != null && i < args.length; i++) {
            for (Annotation a : annotations[i]) {
                // An argument without @Param is never sent. String.valueOf gives the text of
                // numbers and booleans, e.g. 1 -> "1".
                if (a instanceof Param && args[i] != null) {
                    // A later argument with the same @Param name overwrites an earlier one. The
                    // LinkedHashMap keeps declaration order.
                    params.put(((Param) a).value(), String.valueOf(args[i]));
                }
            }
        }
        // Base parameters are added after the arguments, so an argument of the same name keeps its
        // value.
        if (baseParam != null && baseParam.value() == 1) {
            ParamsHelper.completeParams(params);
        }
        // @Url is required: without it url is null here. Without @Method the request is a GET (0).
        return HttpRequest2.create(responseType(method))
                .setUrl(url.value().trim())
                .setMethod(httpMethod == null ? 0 : httpMethod.value())
                .setParams(params);
    }

    /**
     * Takes the first type argument of the return type: HttpRequest2<UserInfo> gives UserInfo, and
     * HttpRequest2<List<String>> gives List. A raw type or a type variable gives Object.
     */
    private static Class<?> responseType(java.lang.reflect.Method method) {
        Type type = method.getGenericReturnType();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof ParameterizedType) {
                arg = ((ParameterizedType) arg).getRawType();
            }
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return Object.class;
    }
}
