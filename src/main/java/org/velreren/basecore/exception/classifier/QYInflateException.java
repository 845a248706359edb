/*
 * Reports Android layout inflation failures through a runtime exception wrapper. The nested
 * classifier matches an InflateException on the builder's throwable. classify wraps the given
 * throwable together with the business message.
 */
package org.velreren.basecore.exception.classifier;

import android.support.annotation.NonNull;
import android.view.InflateException;

import org.velreren.basecore.exception.ExceptionBuilder;
import org.velreren.basecore.exception.ExceptionClassifierAdapter;
import org.velreren.basecore.exception.QYRuntimeException;
import org.velreren.basecore.exception.ReportableException;

/**
 * View构建异常
 */
public class QYInflateException extends QYRuntimeException {
    public QYInflateException(Throwable sysException) {
        super(sysException);
    }

    public static class InflateClassifier extends ExceptionClassifierAdapter<ExceptionBuilder> {

        @Override
        public boolean matches(@NonNull ExceptionBuilder builder) {
            Throwable throwable = builder.getThrowable();
            // Only the outer exception's type is tested, not its cause chain.
            return throwable instanceof InflateException;
        }

        @Override
        public ReportableException classify(@NonNull Throwable ex, String bizMessage) {
            ReportableException result = new QYInflateException(ex);
            result.setBizMessage(bizMessage);
            return result;
        }
    }
}
