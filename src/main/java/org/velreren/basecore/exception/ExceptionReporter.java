/*
 * Sink the app implements to receive the final throwable and its business message.
 */
package org.velreren.basecore.exception;

/**
 * HOW: 1.实现该接口,包装你的Reporter 2.通过ExceptionReporterProxy,统一处理
 */
public interface ExceptionReporter
{
    void report(Throwable throwable, String bizMessage);
}
