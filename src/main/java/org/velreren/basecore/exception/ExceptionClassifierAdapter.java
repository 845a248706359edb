/*
 * Base for classifiers that never abandon a report; subclasses supply only matches and classify.
 */
package org.velreren.basecore.exception;

import android.support.annotation.NonNull;

public abstract class ExceptionClassifierAdapter<T extends ExceptionBuilder> implements ExceptionClassifier<T>
{
    
    @Override
    public boolean shouldAbandon(@NonNull T builder)
    {
        return false;
    }
}
