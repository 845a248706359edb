/*
 * Holds the settings of one exception report and turns them into a message and a sampling
 * decision. Each interface set method delegates to a matching with method, and both kinds return
 * the builder for chaining. getMessage builds an ExceptionMessage from the level, module, tag and
 * an ExceptionDetail made from desc, then caches it. isReportable also decides once and caches its
 * answer, so settings changed after either call no longer affect it.
 */
package org.velreren.basecore.exception;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.velreren.basecore.exception.builder.ExceptionDetail;
import org.velreren.basecore.exception.builder.ExceptionMessage;
import org.velreren.basecore.exception.util.ExceptionUtil;

public class DefaultExceptionBuilder implements ExceptionBuilder
{
    protected Throwable throwable;
    
    protected boolean caught;
    
    protected String module;
    
    protected String tag;
    
    protected String desc;
    
    /**
     * Default sampling inputs passed to ExceptionUtil.shouldSample and ExceptionDetail.setSample,
     * unless setSeedAndRange replaces them.
     */
    protected int seed = 10;
    
    protected int range = 100;
    
    protected int level = 3;
    
    protected ExceptionMessage message;
    
    /**
     * Cache for isReportable with three states: -1 not decided yet, 0 not reportable, 1
     * reportable.
     */
    private int reportableCache = -1;
    
    @Override
    public ExceptionBuilder setLevel(int level)
    {
        return withLevel(level);
    }
    
    @Override
    public ExceptionBuilder setModule(String module)
    {
        return withModule(module);
    }
    
    @Override
    public ExceptionBuilder setThrowable(Throwable throwable, boolean isCatching)
    {
        return withThrowable(throwable, isCatching);
    }
    
    @Override
    public ExceptionBuilder setTag(String tag)
    {
        return withTag(tag);
    }
    
    @Override
    public ExceptionBuilder setDesc(String desc)
    {
        return withDesc(desc);
    }
    
    public DefaultExceptionBuilder withLevel(int level)
    {
        this.level = level;
        return this;
    }
    
    public DefaultExceptionBuilder withModule(String module)
    {
        this.module = module;
        return this;
    }
    
    public DefaultExceptionBuilder withTag(String tag)
    {
        this.tag = tag;
        return this;
    }
    
    public DefaultExceptionBuilder withDesc(String desc)
    {
        this.desc = desc;
        return this;
    }
    
    public DefaultExceptionBuilder withThrowable(Throwable throwable, boolean isCatching)
    {
        this.throwable = throwable;
        this.caught = isCatching;
        return this;
    }
    
    @Override
    public ExceptionBuilder setSeedAndRange(int seed, int range)
    {
        this.seed = seed;
        this.range = range;
        return this;
    }
    
    @Override
    @Nullable
    public String getMessage()
    {
        // Once message is non-null, later calls reuse it, so setters called afterwards do not
        // change the text.
        if (message == null)
        {
            ExceptionDetail detail = createDetail();
            if (detail != null)
            {
                detail.setSample(seed, range);
            }
            message = buildMessage(detail);
        }
        return message != null ? message.buildMessage() : null;
    }
    
    /**
     * Overridable hook; the base version wraps only desc.
     */
    protected ExceptionDetail createDetail()
    {
        return new ExceptionDetail(desc);
    }
    
    protected ExceptionMessage buildMessage(ExceptionDetail detail)
    {
        ExceptionMessage message = new ExceptionMessage();
        message.setLevel(level).setModule(module).setTag(tag).setDetail(detail);
        return message;
    }
    
    @Override
    public boolean isReportable()
    {
        if (reportableCache < 0)
        {
            // A report missing a module or a tag is never reportable and skips sampling, e.g.
            // module "net" with a null tag caches 0.
            if (TextUtils.isEmpty(module) || TextUtils.isEmpty(tag))
            {
                reportableCache = 0;
            }
            else
            {
                // Sampling runs at most once per builder, so repeated calls give the same answer.
                reportableCache = ExceptionUtil.shouldSample(seed, range) ? 1 : 0;
            }
        }
        return reportableCache > 0;
    }
    
    @Override
    @Nullable
    public Throwable getThrowable()
    {
        return throwable;
    }
    
    @Override
    public boolean isCaught()
    {
        return caught;
    }
}
