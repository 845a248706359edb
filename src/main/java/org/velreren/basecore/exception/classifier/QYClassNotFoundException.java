/*
 * Reports a ClassNotFoundException, which is a checked exception, through a runtime exception
 * wrapper. The nested classifier matches on the type of the builder's throwable. classify wraps
 * whatever throwable it is given and sets the business message on the result.
 */
package org.velreren.basecore.exception.classifier;

import android.support.annotation.NonNull;

import org.velreren.basecore.exception.ExceptionBuilder;
import org.velreren.basecore.exception.ExceptionClassifierAdapter;
import org.velreren.basecore.exception.QYRuntimeException;
import org.velreren.basecore.exception.ReportableException;

public class QYClassNotFoundException extends QYRuntimeException {
    public QYClassNotFoundException(Throwable sysException) {
        super(sysException);
    }

    public static class ClassNotFoundClassifier extends ExceptionClassifierAdapter<ExceptionBuilder> {

        @Override
        public boolean matches(@NonNull ExceptionBuilder builder) {
            Throwable throwable = builder.getThrowable();
            // A null throwable fails instanceof, so a builder without one never matches here.
            return throwable instanceof ClassNotFoundException;
        }

        @Override
        public ReportableException classify(@NonNull Throwable ex, String bizMessage) {
            ReportableException result = new QYClassNotFoundException(ex);
            result.setBizMessage(bizMessage);
            return result;
        }
    }
}
