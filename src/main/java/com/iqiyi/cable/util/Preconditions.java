package com.iqiyi.cable.util;

/**
 * Preconditions 校验
 */
public class Preconditions {

    /**
     * 校验空值
     *
     * @param object       object
     * @param errorMessage 错误信息
     */
    public static void checkNotNull(Object object, String errorMessage) {
        // Fails with IllegalStateException, not NullPointerException, so callers see the given
        // message.
        if (object == null) {
            throw new IllegalStateException(errorMessage);
        }
    }
}
