/*
 * Fluent entry point for reporting. create captures a fresh Exception at the call site, the
 * setters fill a DefaultExceptionBuilder, and report submits the builder to the JobExecutor queue.
 * Both classification and the final report run off the caller's thread, using one
 * ExceptionClassifierManager that is created on first use and shared by all reporters.
 */
package org.velreren.basecore.exception;

import android.support.annotation.NonNull;

import org.velreren.basecore.jobquequ.JobExecutor;

public final class SimpleExceptionReporter
{
    private Throwable throwable;
    
    private ExceptionBuilder builder;
    
    private static ExceptionClassifierManager classifierChain = null;

    private SimpleExceptionReporter(){}
    
    private SimpleExceptionReporter(Throwable throwable)
    {
        this.throwable = throwable;
        this.builder = new DefaultExceptionBuilder();
    }
    
    public SimpleExceptionReporter setModule(String module)
    {
        if (builder != null)
        {
            builder.setModule(module);
        }
        return this;
    }
    
    public SimpleExceptionReporter setTag(String tag)
    {
        if (builder != null)
        {
            builder.setTag(tag);
        }
        return this;
    }
    
    public SimpleExceptionReporter setLevel(@QYExceptionConstants.LevelDef int level)
    {
        if (builder != null)
        {
            builder.setLevel(level);
        }
        return this;
    }
    
    public SimpleExceptionReporter setDesc(String desc)
    {
        if (builder != null)
        {
            builder.setDesc(desc);
        }
        return this;
    }
    
    public SimpleExceptionReporter setThrowable(Throwable throwable, boolean isCatching)
    {
        if (builder != null)
        {
            builder.setThrowable(throwable, isCatching);
        }
        return this;
    }
    
    public SimpleExceptionReporter setSeedAndRange(@QYExceptionConstants.SeedRange int seed, 
            @QYExceptionConstants.PercentRange int range)
    {
        if (builder != null)
        {
            builder.setSeedAndRange(seed, range);
        }
        return this;
    }
    
    public static SimpleExceptionReporter create()
    {
        // The new Exception records the stack at the create call, and it is used when no throwable
        // is set.
        return new SimpleExceptionReporter(new Exception());
    }
    
    public void report()
    {
        // Sampling and the module and tag check happen here on the caller's thread, so reports
        // that are not reportable are dropped before any job is posted.
        if (builder != null && builder.isReportable())
        {
            // With no explicit throwable, the captured Exception is used and marked not caught,
            // which sends it through the manager's uncaught pass; otherwise the captured one is
            // released.
            if (builder.getThrowable() == null)
            {
                builder.setThrowable(this.throwable, false);
            }
            else
            {
                this.throwable = null;
            }
            submitReport(builder);
        }
    }
    
    private static void submitReport(@NonNull final ExceptionBuilder builder)
    {
        JobExecutor.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The unsynchronized lazy init is safe because JobExecutor runs jobs serially.
                if (classifierChain == null)
                {
                    classifierChain = new ExceptionClassifierManager();
                }
                // isReportable returns its cached answer here, so the sampling decision made in
                // report() still holds.
                ReportableException exception = classifierChain.classify(builder);
                // classify returns null when a classifier abandons the report
                if (exception != null)
                {
                    exception.report();
                }
            }
        }, "SimpleExceptionReporter");
    }
}
