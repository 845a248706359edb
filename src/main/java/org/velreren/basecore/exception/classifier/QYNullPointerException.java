/*
 * Reports null pointer failures through a runtime exception wrapper. The nested classifier matches
 * when the builder's throwable is a NullPointerException. classify wraps the throwable it receives
 * and sets the business message on the result.
 */
package org.velreren.basecore.exception.classifier;

import android.support.annotation.NonNull;

import org.velreren.basecore.exception.ExceptionBuilder;
import org.velreren.basecore.exception.ExceptionClassifierAdapter;
import org.velreren.basecore.exception.QYRuntimeException;
import org.velreren.basecore.exception.ReportableException;

/**
 * 空指针异常
 */
public class QYNullPointerException extends QYRuntimeException {
    public QYNullPointerException(Throwable sysException) {
        super(sysException);
    }

    public static class NullPointerClassifier extends ExceptionClassifierAdapter<ExceptionBuilder> {

        @Override
        public boolean matches(@NonNull ExceptionBuilder builder) {
            Throwable throwable = builder.getThrowable();
            return throwable instanceof NullPointerException;
        }

        @Override
        public ReportableException classify(@NonNull Throwable ex, String bizMessage) {
            // No type check happens here, so a caller that skips matches can wrap any throwable as
            // this type.
            ReportableException result = new QYNullPointerException(ex);
            result.setBizMessage(bizMessage);
            return result;
        }
    }
}
