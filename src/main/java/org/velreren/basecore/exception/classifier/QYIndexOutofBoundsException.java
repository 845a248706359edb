/*
 * Reports index out-of-range failures through a runtime exception wrapper. The nested classifier
 * matches when the builder's throwable is an IndexOutOfBoundsException. classify wraps the
 * throwable passed to it and attaches the business message.
 */
package org.velreren.basecore.exception.classifier;

import android.support.annotation.NonNull;

import org.velreren.basecore.exception.ExceptionBuilder;
import org.velreren.basecore.exception.ExceptionClassifierAdapter;
import org.velreren.basecore.exception.QYRuntimeException;
import org.velreren.basecore.exception.ReportableException;

/**
 * 数组越界异常
 */

public class QYIndexOutofBoundsException extends QYRuntimeException {
    public QYIndexOutofBoundsException(Throwable sysException) {
        super(sysException);
    }

    public static class IndexOutOfBoundsClassifier extends ExceptionClassifierAdapter<ExceptionBuilder> {

        @Override
        public boolean matches(@NonNull ExceptionBuilder builder) {
            Throwable throwable = builder.getThrowable();
            // Array and string index errors are subclasses of IndexOutOfBoundsException, so they
            // match as well.
            return throwable instanceof IndexOutOfBoundsException;
        }

        @Override
        public ReportableException classify(@NonNull Throwable ex, String bizMessage) {
            ReportableException result = new QYIndexOutofBoundsException(ex);
            result.setBizMessage(bizMessage);
            return result;
        }
    }
}
