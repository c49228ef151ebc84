/*
 * Logging hook for push code, with an error variant carrying a throwable.
 */
package com.ralradex.push.core.base;

public interface IPushLogger {
    public void logError(String propName,String msg,Throwable t);
    public void logInfo(String propName,String content);
}
