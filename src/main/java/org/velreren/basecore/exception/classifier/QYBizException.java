/*
 * A plain QYException subclass with a no-argument constructor, plus one that passes a wrapped
 * throwable to the parent.
 */
package org.velreren.basecore.exception.classifier;

import org.velreren.basecore.exception.QYException;

/**
 * 默认实现的业务异常，业务端可以自己继承
 */
public class QYBizException extends QYException {
    public QYBizException() {

    }

    /**
     * 包装其它异常为业务异常
     *
     * @param cause 其它异常
     */
    public QYBizException(Throwable cause) {
        super(cause);
    }
}
