package org.velreren.annotation.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module class with the name it is registered under in ModuleManager.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Module {
    /**
     * The registration name; CLASS retention keeps it from runtime reflection.
     */
    String value();
}
