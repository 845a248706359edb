/*
 * Wraps a ClassCastException as a reportable runtime exception. Its nested classifier matches when
 * the builder's throwable is a ClassCastException or a subclass. classify wraps the throwable it
 * receives and attaches the business message.
 */
package org.velreren.basecore.exception.classifier;

import android.support.annotation.NonNull;

import org.velreren.basecore.exception.ExceptionBuilder;
import org.velreren.basecore.exception.ExceptionClassifierAdapter;
import org.velreren.basecore.exception.QYRuntimeException;
import org.velreren.basecore.exception.ReportableException;

/**
 * 类型转换异常
 */
public class QYClassCastException extends QYRuntimeException {
    public QYClassCastException(Throwable sysException) {
        super(sysException);
    }

    public static class ClassCastClassifier extends ExceptionClassifierAdapter<ExceptionBuilder> {

        @Override
        public boolean matches(@NonNull ExceptionBuilder builder) {
            Throwable throwable = builder.getThrowable();
            return throwable instanceof ClassCastException;
        }

        @Override
        public ReportableException classify(@NonNull Throwable ex, String bizMessage) {
            // classify does not check the type of its ex argument, while matches inspects the
            // builder's throwable, so the two can differ.
            ReportableException result = new QYClassCastException(ex);
            result.setBizMessage(bizMessage);
            return result;
        }
    }
}
