/*
 * Exception wrapper that can carry a business message and report itself.
 */
package org.velreren.basecore.exception;

public interface ReportableException
{
    
    String getBizMessage();
    
    ReportableException setBizMessage(String message);
    
    Throwable getThrowable();
    
    void report();
    
}
