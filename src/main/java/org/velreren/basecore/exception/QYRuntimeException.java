/*
 * Unchecked counterpart of QYException that also carries a business message and reports itself
 * through ExceptionReporterProxy.
 */
package org.velreren.basecore.exception;

import android.text.TextUtils;

/**
 * Java异常都应该集成这个异常 否则 默认做异常的分类
 *
 */
public class QYRuntimeException extends RuntimeException implements ReportableException
{
    private static final String BASENAME = QYRuntimeException.class.getSimpleName();
    private static final String DEFAULTNAME = Exception.class.getSimpleName();
    
    protected Throwable mSysThrowable;
    
    protected String mBizMessage;
    
    public QYRuntimeException()
    {
        super(QYExceptionConstants.DEFAULT_BIZ_ERROR);
    }
    
    public QYRuntimeException(String message)
    {
        super(message);
    }
    
    public QYRuntimeException(Throwable throwable)
    {
        super(throwable);
        mSysThrowable = throwable;
    }
    
    @Override
    public String getBizMessage()
    {
        return mBizMessage;
    }
    
    @Override
    public final Throwable getThrowable()
    {
        return isSysThrowableValid() ? mSysThrowable : this;
    }
    
    /**
     * The wrapped cause is reported instead of this object only when three things hold: this
     * object's simple name is QYRuntimeException, a cause was given, and the cause's simple name
     * is not Exception. So wrapping an IllegalStateException reports the IllegalStateException,
     * wrapping a plain Exception reports this wrapper, and any subclass always reports itself.
     */
    private boolean isSysThrowableValid()
    {
        if (TextUtils.equals(this.getClass().getSimpleName(), BASENAME) && mSysThrowable != null)
        {
            return !TextUtils.equals(mSysThrowable.getClass().getSimpleName(), DEFAULTNAME);
        }
        else
        {
            return false;
        }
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
