/*
 * Turns a reportable exception builder into a ReportableException by choosing a classifier. If the
 * throwable was not caught, the builder goes through classifyInternal and otherwise becomes a
 * QYBizException. If it was caught, it goes through classifyExtended, then the shared built-in
 * chain, and falls back to QYRuntimeException. An AbandonFlag lets a step veto the report.
 * Subclasses extend this by overriding the two protected hooks, which return null here.
 */
package org.velreren.basecore.exception;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.exception.classifier.QYBizException;
import org.velreren.basecore.exception.classifier.QYClassCastException;
import org.velreren.basecore.exception.classifier.QYClassNotFoundException;
import org.velreren.basecore.exception.classifier.QYConcurrentException;
import org.velreren.basecore.exception.classifier.QYIllegalStateException;
import org.velreren.basecore.exception.classifier.QYIndexOutofBoundsException;
import org.velreren.basecore.exception.classifier.QYInflateException;
import org.velreren.basecore.exception.classifier.QYNullPointerException;
import org.velreren.basecore.exception.classifier.QYOutOfMemoryError;
import org.velreren.basecore.exception.classifier.QYResourcesException;

public class ExceptionClassifierManager<T extends ExceptionBuilder>
{
    
    /**
     * Built-in chain shared by all instances; order matters because classifyWithChain stops at the
     * first classifier that matches.
     */
    protected static LinkedList<ExceptionClassifier> classifiers = new LinkedList<>();
    
    static
    {
        classifiers.add(new QYClassCastException.ClassCastClassifier());
        classifiers.add(new QYClassNotFoundException.ClassNotFoundClassifier());
        classifiers.add(new QYConcurrentException.ConcurrentClassifier());
        classifiers.add(new QYIndexOutofBoundsException.IndexOutOfBoundsClassifier());
        classifiers.add(new QYInflateException.InflateClassifier());
        classifiers.add(new QYIllegalStateException.IllegalStateClassifier());
        classifiers.add(new QYNullPointerException.NullPointerClassifier());
        classifiers.add(new QYOutOfMemoryError.OutOfMemoryClassifier());
        classifiers.add(new QYResourcesException.ResourcesClassifier());
    }
    
    @Nullable
    public final ReportableException classify(T exb)
    {
        if (exb == null || !exb.isReportable())
        {
            return null;
        }
        
        // isCaught is the flag given to setThrowable; the Exception that SimpleExceptionReporter
        // captures itself arrives as false and takes the first pass.
        if (!exb.isCaught())
        {
            return classifyFirstPass(exb);
        }
        else
        {
            return classifySecondPass(exb);
        }
    }
    
    private ReportableException classifyFirstPass(@NonNull T exb)
    {
        AbandonFlag flag = new AbandonFlag();
        ReportableException top = classifyInternal(exb, flag);
        // The biz fallback is skipped only when the hook marked the flag; a non-null hook result
        // is returned as is.
        if (top == null && !flag.isAbandoned())
        {
            top = createBizException(exb);
        }
        return top;
    }
    
    private ReportableException classifySecondPass(@NonNull T exb)
    {
        AbandonFlag flag = new AbandonFlag();
        ReportableException top = classifyExtended(exb, flag);
        if (top == null && !flag.isAbandoned())
        {
            top = classifyOrWrap(exb, flag);
        }
        return top;
    }
    
    @NonNull
    private ReportableException createBizException(@NonNull T exb)
    {
        ReportableException exeption = new QYBizException(exb.getThrowable());
        exeption.setBizMessage(exb.getMessage());
        return exeption;
    }
    
    @NonNull
    private ReportableException classifyOrWrap(@NonNull T exb, AbandonFlag flag)
    {
        // The flag is not checked again here, so a chain that abandoned also leaves top null and
        // the report is still wrapped as QYRuntimeException.
        ReportableException top = classifyWithChain(exb, classifiers, flag);
        if (top == null)
        {
            // default as QYRuntimeException
            Throwable sysThr = exb.getThrowable();
            String bizMsg = exb.getMessage();
            top = new QYRuntimeException(sysThr);
            top.setBizMessage(bizMsg);
        }
        return top;
    }
    
    /**
     * Hook for the uncaught pass; a non-null result skips the QYBizException fallback, and marking
     * flag makes the result null.
     */
    @Nullable
    protected ReportableException classifyInternal(@NonNull T exb, AbandonFlag flag)
    {
        return null;
    }
    
    /**
     * Hook for the caught pass, run before the built-in chain; a non-null result or a marked flag
     * skips the chain.
     */
    @Nullable
    protected ReportableException classifyExtended(@NonNull T exb, AbandonFlag flag)
    {
        // append any classifier here
        return null;
    }
    
    /**
     * Walks classifiers in list order and acts only on the first match. If it abandons, the flag
     * is marked and the result is null; otherwise that classifier's result is returned, and it may
     * itself be null. For example, if the third classifier matches, the rest are never asked.
     */
    @Nullable
    protected final ReportableException classifyWithChain(T exb, List<ExceptionClassifier> classifiers,
            AbandonFlag flag)
    {
        if (exb == null || classifiers == null || classifiers.isEmpty())
        {
            return null;
        }
        
        ReportableException top = null;
        for (ExceptionClassifier c : classifiers)
        {
            try
            {
                if (c.matches(exb))
                {
                    if (c.shouldAbandon(exb))
                    {
                        flag.markAbandoned();
                    }
                    else
                    {
                        top = c.classify(exb.getThrowable(), exb.getMessage());
                    }
                    break;
                }
            }
            catch (Exception ex)
            {
                // An exception from one classifier is rethrown in debug builds; otherwise it is
                // swallowed and the loop moves on to the next classifier.
                if (CoreLog.isDebug())
                {
                    throw ex;
                }
            }
        }
        return top;
    }
    
    /**
     * Mutable out-parameter shared by the hook and the chain steps of one classification.
     */
    public static class AbandonFlag
    {
        private boolean abandoned = false;
        
        public void markAbandoned()
        {
            abandoned = true;
        }
        
        public boolean isAbandoned()
        {
            return abandoned;
        }
    }
}
