package com.branelin.sdk.base;

import android.os.SystemClock;

import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.command.HeartBeatReporter;

/**
 * The older prevention timer: while started, reports the online time (ms) since the last accepted
 * report with HeartBeatReporter, at once and then every interval seconds, and keeps the server's
 * total time.
 */
@Deprecated
public class OnlineTimer {
    private final long intervalMillis;
    private volatile boolean running;
    private long lastReportTime;
    private volatile long totalTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            report();
            ThreadUtil.runOnMainThread(this, intervalMillis);
        }
    };

    public OnlineTimer(int intervalSeconds) {
        this.intervalMillis = intervalSeconds * 1000L;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        lastReportTime = SystemClock.elapsedRealtime();
        ThreadUtil.runOnMainThread(tick);
    }

    public synchronized void stop() {
        running = false;
        ThreadUtil.removeCallbackOnMain(tick);
    }

    /**
     * The server's total online time (ms) from the last report, 0 before the first one.
     */
    public long getTotalTime() {
        return totalTime;
    }

    private void report() {
        final long now = SystemClock.elapsedRealtime();
        new HeartBeatReporter().reportHeartBeat(now - lastReportTime, new HeartBeatReporter.HeartBeatCallback() {
            @Override
            public void onSuccess(long totalTimeMillis) {
                lastReportTime = now;
                totalTime = totalTimeMillis;
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LogUtil.e("OnlineTimer heartBeat failed: " + error);
            }
        });
    }
}
