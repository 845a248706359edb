package org.velreren.basecore.exception.util;

import com.google.gson.Gson;

import org.velreren.android.corejar.log.CoreLog;

import java.util.Random;

/**
 * 异常工具类
 */
public final class ExceptionUtil {

    private static final Gson gson = new Gson();

    private static final int MAX_META_LENGTH = 150;
    private static final int MAX_URL_LENGTH = 1024;
    
    /**
     * 根据百分比采样策略，如果命中采样返回true，否则返回false
     *
     * @param maxValue 采样的最大值，>=0
     * @param total     总空间, >=0, maxValue >= 0 && total >= maxValue
     */
    public static boolean shouldSample(int maxValue, int total) {
        // Negative values, or maxValue above total, never sample.
        if (total < 0 || total < maxValue || maxValue < 0) {
            return false;
        }

        // Returns before nextInt, which would throw when total is 0 (for example 0/0).
        if (maxValue == total) {
            return true;
        }

        Random random = new Random();
        // num lies in [0, total-1]; with maxValue 10 and total 100, nums 0 to 9 hit, which is 10
        // of 100.
        int num = random.nextInt(total);
        boolean sampling = num < maxValue;
        return sampling;
    }

    /**
     * 序列化为Json，失败时返回空字符串
     * @param obj
     * @return 如果成功，合法的序列化内容
     */
    public static String toJson(Object obj) {
        String result = "";
        try {
            // Null input gives the empty string instead of "null".
            if (obj != null && gson != null) {
                result = gson.toJson(obj);
            }
        } catch (Exception e) {
            result = "";
            // Same policy as buildMessage: rethrow only in debug, otherwise return the empty
            // string.
            if (CoreLog.isDebug()) {
                throw e;
            }
        }
        return result;
    }

}
