/*
 * Contract for one classifier: matches selects builders, shouldAbandon can drop the report, and
 * classify wraps the throwable.
 */
package org.velreren.basecore.exception;

import android.support.annotation.NonNull;

/**
 * 业务异常分类器
 * 
 */
public interface ExceptionClassifier<T extends ExceptionBuilder>
{
    
    ReportableException classify(@NonNull Throwable throwable, String bizMessage);
    
    boolean shouldAbandon(@NonNull T exb);
    
    boolean matches(@NonNull T exb);
    
}
