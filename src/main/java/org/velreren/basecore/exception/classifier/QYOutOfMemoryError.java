/*
 * Reports an OutOfMemoryError through a wrapper that extends the runtime exception base rather
 * than Error. The nested classifier matches the error on the builder's throwable. classify wraps
 * the given throwable together with the business message.
 */
package org.velreren.basecore.exception.classifier;

import android.support.annotation.NonNull;

import org.velreren.basecore.exception.ExceptionBuilder;
import org.velreren.basecore.exception.ExceptionClassifierAdapter;
import org.velreren.basecore.exception.QYRuntimeException;
import org.velreren.basecore.exception.ReportableException;

/**
 * 内存不足Error
 */
public class QYOutOfMemoryError extends QYRuntimeException {
    public QYOutOfMemoryError(Throwable sysException) {
        super(sysException);
    }

    public static class OutOfMemoryClassifier extends ExceptionClassifierAdapter<ExceptionBuilder> {

        @Override
        public boolean matches(@NonNull ExceptionBuilder builder) {
            Throwable throwable = builder.getThrowable();
            return throwable instanceof OutOfMemoryError;
        }

        @Override
        public ReportableException classify(@NonNull Throwable ex, String bizMessage) {
            ReportableException result = new QYOutOfMemoryError(ex);
            result.setBizMessage(bizMessage);
            return result;
        }
    }
}
