/*
 * Builds a JSON report from a module, tag, level and optional detail, set through chained setters.
 * buildMessage first copies the detail provider's serialized text into detailMessage, then
 * serializes this object with the shared Gson helper. The provider field is transient, so only its
 * text reaches the JSON. On failure it returns an empty string, or rethrows when debug logging is
 * on.
 */
package org.velreren.basecore.exception.builder;

import android.text.TextUtils;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.exception.util.ExceptionUtil;

/**
 * 通用异常上报数据信息相关
 */
public class ExceptionMessage {
    protected String module;
    protected String tag;
    //异常级别
    protected String level = String.valueOf(3);
    //特定的数据，由ExceptionDetail提供
    protected String detailMessage;
    //不序列化到Json
    private transient ExceptionDetail detailProvider;

    public ExceptionMessage setModule(String module) {
        this.module = module;
        return this;
    }

    /**
     * The level is stored as its decimal string, so 5 becomes "5".
     */
    public final ExceptionMessage setLevel(int level) {
        this.level = String.valueOf(level);
        return this;
    }

    public ExceptionMessage setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ExceptionMessage setDetail(ExceptionDetail detailProvider) {
        this.detailProvider = detailProvider;
        return this;
    }

    /**
     * @return 构造后的异常信息上报内容，如果构造失败，则返回空字符串
     */
    public String buildMessage() {
        String result;
        try {
            if (detailProvider != null) {
                final String detail = detailProvider.serialize();
                // An empty detail leaves any earlier detailMessage in place, so a repeated build
                // keeps the last non-empty text.
                if (!TextUtils.isEmpty(detail)) {
                    detailMessage = detail;
                }
            }
            result = ExceptionUtil.toJson(this);
        } catch (Exception e) {
            result = "";
            if (CoreLog.isDebug()) {
                throw e;
            }
        }
        return result;
    }
}
