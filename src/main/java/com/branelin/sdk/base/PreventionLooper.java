package com.branelin.sdk.base;

import android.os.SystemClock;

import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.command.OnlineTimeCmd;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;

/**
 * While started, reports the online time (ms) since the last accepted report with OnlineTimeCmd,
 * at once and then every interval seconds, and keeps the server's last heartbeat. Time of a failed
 * report is carried into the next one.
 */
public class PreventionLooper {
    private final long intervalMillis;
    private volatile boolean running;
    private long lastReportTime;
    private volatile long totalOnlineTime;
    private volatile BranelinSDKRealnameHeartBeat heartBeat;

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

    public PreventionLooper(int intervalSeconds) {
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
     * The last heartbeat from the server, or null before the first one.
     */
    public BranelinSDKRealnameHeartBeat getHeartBeat() {
        return heartBeat;
    }

    /**
     * The server's total online time (ms) from the last heartbeat, 0 before the first one.
     */
    public long getTotalOnlineTime() {
        return totalOnlineTime;
    }

    private void report() {
        final long now = SystemClock.elapsedRealtime();
        new OnlineTimeCmd().postOnlineTime(now - lastReportTime, new OnlineTimeCmd.OnlineTimeCallback() {
            @Override
            public void onSuccess(BranelinSDKRealnameHeartBeat beat) {
                lastReportTime = now;
                totalOnlineTime = BranelinSDKRealnameHeartBeat.getTotalTime_ms();
                heartBeat = beat;
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LogUtil.e("PreventionLooper heartBeat failed: " + error);
            }
        });
    }
}
