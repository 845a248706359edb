/*
 * Shared default message plus annotations kept only in source that mark int parameters.
 * PercentRange limits values to 1 through 100, and SeedRange to any positive int.
 */
package org.velreren.basecore.exception;

import android.support.annotation.IntRange;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class QYExceptionConstants
{
    
    public static final String DEFAULT_BIZ_ERROR = "qiyi_biz_exception";
    
    @IntRange(from = 1, to = 100)
    @Retention(RetentionPolicy.SOURCE)
    public @interface PercentRange
    {
    }
    
    @IntRange(from = 1, to = Integer.MAX_VALUE)
    @Retention(RetentionPolicy.SOURCE)
    public @interface SeedRange
    {
    }
    
    /**
     * Markers without value limits; they only tag level and module parameters.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LevelDef
    {
    }
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModuleDef
    {
    }
}
