package com.iqiyi.passportsdk.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * HTTP method of an api interface method: 0 GET, 1 POST.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Method {
    /**
     * PassportHttpProxy sends any value other than 1 as GET.
     */
    int value();
}
