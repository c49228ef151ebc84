/*
 * Holds the result of an anti-addiction heartbeat: two time totals and a Status. All three fields
 * are static, so each construction overwrites the values that every instance and the static
 * getters report.
 */
package com.branelin.sdk.realname;

import com.base.IPublic;

public class BranelinSDKRealnameHeartBeat implements IPublic {
    private static Long totalTime_ms, totalTimeIdCard_ms;
    private static Status status;

    public BranelinSDKRealnameHeartBeat(Long totalTime_ms, Long totalTimeIdCard_ms, Status status) {
        BranelinSDKRealnameHeartBeat.totalTime_ms = totalTime_ms;
        BranelinSDKRealnameHeartBeat.totalTimeIdCard_ms = totalTimeIdCard_ms;
        BranelinSDKRealnameHeartBeat.status = status;
    }

    public static Status getStatus() {
        return status;
    }

    public static Long getTotalTimeIdCard_ms() {
        return totalTimeIdCard_ms;
    }

    public static Long getTotalTime_ms() {
        return totalTime_ms;
    }

    @Override
    public String toString() {
        // Reads status.getStatusCode, so a construction must have set a status before this is
        // called.
        return "BranelinSDKRealnameHeartBeatInfo{" +
                "totalTime_ms=" + totalTime_ms +
                ", totalTimeIdCard_ms=" + totalTimeIdCard_ms +
                ",status=" + status.getStatusCode() +
                '}';
    }

    /**
     * NORMAL carries code 0 and ADDICTION_PREVENT code 1; toString prints the code, not the name.
     */
    public enum Status  implements IPublic{
        NORMAL(0),
        ADDICTION_PREVENT(1);

        private int statusCode;

        Status(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
