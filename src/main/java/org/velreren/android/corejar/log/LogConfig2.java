/*
 * Defines integer codes for three log kinds, a buffer size in bytes for each, and a thread-safe
 * map keyed by integer.
 */
package org.velreren.android.corejar.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogConfig2 {
    //log类型，目前有3种：NetworkLog, FeedbackLog, FeedbackPayLog
    public static final int LOG_TYPE_NETWORK = 0;
    public static final int LOG_TYPE_FEEDBACK_NET = 1;
    public static final int LOG_TYPE_FEEDBACK_PAY = 2;

    //缓冲区的大小
	protected static final int BUFFER_LIMIT_NETWORK = 4 * 1024;       //4k
	/**
	 * 30 * 1024 = 30720 bytes, against 4096 for the network kind.
	 */
	private static final int BUFFER_LIMIT_FEEDBACK_NET = 30 * 1024;  //30k
    private static final int BUFFER_LIMIT_FEEDBACK_PAY = 0;

    private Map<Integer, Object> cache = new ConcurrentHashMap<>();

}
