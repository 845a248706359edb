/*
 * Contract for collecting the parts of an exception report: chainable setters, a message built on
 * demand, the throwable with its caught flag, and a reportability check that runs before
 * classifying.
 */
package org.velreren.basecore.exception;

import android.support.annotation.Nullable;

public interface ExceptionBuilder
{
    
    ExceptionBuilder setLevel(int level);
    
    ExceptionBuilder setModule(String module);
    
    ExceptionBuilder setThrowable(Throwable throwable, boolean isCatching);
    
    ExceptionBuilder setTag(String tag);
    
    ExceptionBuilder setDesc(String desc);
    
    ExceptionBuilder setSeedAndRange(int seed, int range);
    
    @Nullable
    String getMessage();
    
    @Nullable
    Throwable getThrowable();
    
    boolean isCaught();
    
    boolean isReportable();
}
