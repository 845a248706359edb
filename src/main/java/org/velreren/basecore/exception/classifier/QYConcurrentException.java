/*
 * Reports concurrent modification failures, such as a collection changed while it is being
 * iterated, through a runtime exception wrapper. The nested classifier matches a
 * ConcurrentModificationException on the builder's throwable. classify wraps the given throwable
 * and sets the business message.
 */
package org.velreren.basecore.exception.classifier;

import android.support.annotation.NonNull;

import java.util.ConcurrentModificationException;

import org.velreren.basecore.exception.ExceptionBuilder;
import org.velreren.basecore.exception.ExceptionClassifierAdapter;
import org.velreren.basecore.exception.QYRuntimeException;
import org.velreren.basecore.exception.ReportableException;

/**
 * 多线程并发导致的异常，包括集合的并发读写出错
 */
public class QYConcurrentException extends QYRuntimeException {
    public QYConcurrentException(Throwable sysException) {
        super(sysException);
    }

    public static class ConcurrentClassifier extends ExceptionClassifierAdapter<ExceptionBuilder> {

        @Override
        public boolean matches(@NonNull ExceptionBuilder builder) {
            Throwable throwable = builder.getThrowable();
            // Only ConcurrentModificationException and its subclasses match here; other threading
            // failures do not.
            return throwable instanceof ConcurrentModificationException;
        }

        @Override
        public ReportableException classify(@NonNull Throwable ex, String bizMessage) {
            ReportableException result = new QYConcurrentException(ex);
            result.setBizMessage(bizMessage);
            return result;
        }
    }
}
