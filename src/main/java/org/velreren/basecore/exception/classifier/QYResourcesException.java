/*
 * Reports an Android Resources.NotFoundException, raised when a resource id cannot be found,
 * through a runtime exception wrapper. The nested classifier matches that type on the builder's
 * throwable. classify wraps the given throwable together with the business message.
 */
package org.velreren.basecore.exception.classifier;

import android.content.res.Resources;
import android.support.annotation.NonNull;

import org.velreren.basecore.exception.ExceptionBuilder;
import org.velreren.basecore.exception.ExceptionClassifierAdapter;
import org.velreren.basecore.exception.QYRuntimeException;
import org.velreren.basecore.exception.ReportableException;

public class QYResourcesException extends QYRuntimeException {
    public QYResourcesException(Throwable sysException) {
        super(sysException);
    }

    public static class ResourcesClassifier extends ExceptionClassifierAdapter<ExceptionBuilder> {

        @Override
        public boolean matches(@NonNull ExceptionBuilder builder) {
            Throwable throwable = builder.getThrowable();
            // Only the nested NotFoundException type of Resources matches, not other resource
            // errors.
            return throwable instanceof Resources.NotFoundException;
        }

        @Override
        public ReportableException classify(@NonNull Throwable ex, String bizMessage) {
            ReportableException result = new QYResourcesException(ex);
            result.setBizMessage(bizMessage);
            return result;
        }
    }
}
