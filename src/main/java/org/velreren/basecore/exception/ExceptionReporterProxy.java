/*
 * Forwards reportable exceptions to the single app-registered ExceptionReporter on the JobExecutor
 * queue instead of the caller's thread.
 */
package org.velreren.basecore.exception;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.jobquequ.JobExecutor;

public final class ExceptionReporterProxy
{
    /**
     * Set by the app through setReporter. While it is null, reports are silently dropped.
     */
    private static ExceptionReporter reporter;
    
    public static void setReporter(ExceptionReporter exceptionReporter)
    {
        reporter = exceptionReporter;
    }
    
    static void report(final ReportableException throwable)
    {
        if (null != throwable)
        {
            // reporter is read when the job runs, not when it is posted, so a reporter set in
            // between still receives this report.
            JobExecutor.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (reporter != null)
                        {
                            reporter.report(throwable.getThrowable(), throwable.getBizMessage());
                        }
                    }
                    catch (Exception ex)
                    {
                        // Failures inside the app reporter surface only in debug builds; otherwise
                        // they are swallowed.
                        if (CoreLog.isDebug())
                        {
                            throw ex;
                        }
                    }
                }
            }, "QYExceptionReporterProxy");
        }
    }
}
