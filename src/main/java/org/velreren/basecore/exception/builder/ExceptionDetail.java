package org.velreren.basecore.exception.builder;

import org.velreren.basecore.exception.util.ExceptionUtil;

/**
 * 针对具体的细分场景的数据
 */
public class ExceptionDetail {
    /**
     * -10000 is the code reported when no error code has been set.
     */
    protected int errorCode = -10000;
    protected String description;
    //采样比率，格式为："最大值/总体"
    protected String sampleRatio;

    public ExceptionDetail(String description) {
        this.description = description;
    }

    /**
     * 设置采样信息
     *
     * @param maxValue 采样的最大值
     * @param total    总体
     */
    public void setSample(int maxValue, int total) {
        // Stored as text, for example setSample(10, 100) gives "10/100".
        sampleRatio = String.valueOf(maxValue) + "/" + String.valueOf(total);
    }

    /**
     * 自定义序列化，默认实现为gson序列化到Json
     */
    public String serialize() {
        // Subclasses may override this; ExceptionMessage uses its result only when it is
        // non-empty.
        return ExceptionUtil.toJson(this);
    }
}
