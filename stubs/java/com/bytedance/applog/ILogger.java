// Stand-in for ByteDance AppLog's ILogger: only the member the SDK calls.
package com.bytedance.applog;

public interface ILogger {

    void log(String msg, Throwable tr);
}
