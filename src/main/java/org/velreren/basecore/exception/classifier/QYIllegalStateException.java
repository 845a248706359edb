/*
 * Groups several illegal-state and illegal-argument failures under one runtime exception wrapper.
 * The nested classifier tests the builder's throwable against five exception types. classify wraps
 * the given throwable and attaches the business message.
 */
package org.velreren.basecore.exception.classifier;

import android.support.annotation.NonNull;

import java.util.IllegalFormatException;

import org.velreren.basecore.exception.ExceptionBuilder;
import org.velreren.basecore.exception.ExceptionClassifierAdapter;
import org.velreren.basecore.exception.QYRuntimeException;
import org.velreren.basecore.exception.ReportableException;

/**
 * 状态不合法异常
 */
public class QYIllegalStateException extends QYRuntimeException {
    public QYIllegalStateException(Throwable sysException) {
        super(sysException);
    }

    public static class IllegalStateClassifier extends ExceptionClassifierAdapter<ExceptionBuilder> {

        @Override
        public boolean matches(@NonNull ExceptionBuilder builder) {
            Throwable throwable = builder.getThrowable();
            // instanceof also accepts subclasses, so a NumberFormatException, being an
            // IllegalArgumentException, matches too. IllegalAccessException is the one checked
            // type in the list.
            return throwable instanceof IllegalStateException
                    || throwable instanceof IllegalArgumentException
                    || throwable instanceof IllegalFormatException
                    || throwable instanceof IllegalThreadStateException
                    || throwable instanceof IllegalAccessException;
        }

        @Override
        public ReportableException classify(@NonNull Throwable ex, String bizMessage) {
            ReportableException result = new QYIllegalStateException(ex);
            result.setBizMessage(bizMessage);
            return result;
        }
    }
}
