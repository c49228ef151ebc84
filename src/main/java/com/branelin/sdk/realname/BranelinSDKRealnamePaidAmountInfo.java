/*
 * Holds the result of a paid-amount query: an amount and a Status limiting payment. Fields are
 * static, so constructing a new instance replaces the values seen through every instance and the
 * static getters. The constructor fills rechargeAmount and status; queryAmount changes only
 * through setQueryAmount.
 */
package com.branelin.sdk.realname;

import com.base.IPublic;

public class BranelinSDKRealnamePaidAmountInfo implements IPublic {
    private static int queryAmount;
    private static int rechargeAmount;
    private static Status status;

    public BranelinSDKRealnamePaidAmountInfo(int rechargeAmount, Status status) {
        BranelinSDKRealnamePaidAmountInfo.rechargeAmount = rechargeAmount;
        BranelinSDKRealnamePaidAmountInfo.status = status;
    }

    public static int getQueryAmount() {
        return queryAmount;
    }

    public static int getRechargeAmount() {
        return rechargeAmount;
    }

    public static Status getStatus() {
        return status;
    }

    public static void setQueryAmount(int queryAmount) {
        BranelinSDKRealnamePaidAmountInfo.queryAmount = queryAmount;
    }

    @Override
    public String toString() {
        // Reads status.getStatusCode, so a construction must have set a status before this is
        // called.
        return "BranelinSDKRealnamePaidAmountInfo{" +
                "queryAmount=" + queryAmount +
                ", rechargeAmount=" + rechargeAmount +
                ",statusCode=" + status.getStatusCode() +
                '}';
    }

    /**
     * The manager maps server status text onto these values. NORMAL (0) also covers any text it
     * does not recognise.
     */
    public enum Status  implements IPublic{
        NORMAL(0),
        FORBIDDEN_USER_UNDER_EIGHT(1),
        FORBIDDEN_AMOUNT_EXCEED_LIMIT(2),
        FORBIDDEN_ONCE_EXCEED_LIMIT(3);

        private int statusCode;

        Status(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
