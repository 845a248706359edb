/*
 * Checked exception that carries a business message and reports itself through
 * ExceptionReporterProxy.
 */
package org.velreren.basecore.exception;

public class QYException extends Exception implements ReportableException
{
    protected Throwable mSysThrowable;
    
    protected String mBizMessage;
    
    public QYException()
    {
        super(QYExceptionConstants.DEFAULT_BIZ_ERROR);
    }
    
    public QYException(Throwable exception)
    {
        super(exception);
        // Keeps the cause, but getThrowable ignores it and always returns this exception.
        mSysThrowable = exception;
    }
    
    @Override
    public String getBizMessage()
    {
        return mBizMessage;
    }
    
    /**
     * Final, so subclasses report this object itself, unlike QYRuntimeException, which may hand
     * over its cause.
     */
    @Override
    public final Throwable getThrowable()
    {
        return this;
    }
    
    @Override
    public ReportableException setBizMessage(String message)
    {
        this.mBizMessage = message;
        return this;
    }
    
    @Override
    public void report()
    {
        ExceptionReporterProxy.report(this);
    }
}
