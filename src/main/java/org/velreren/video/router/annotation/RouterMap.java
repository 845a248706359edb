package org.velreren.video.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The router address an activity is opened by (value), and the business ids that lead to it
 * (registry).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RouterMap {
    /**
     * Matched with String.equals against the intent's url, so the match is exact and
     * case-sensitive. RUNTIME retention is what lets ActivityRouter read it with getAnnotation.
     */
    String value();

    String[] registry() default {};
}
