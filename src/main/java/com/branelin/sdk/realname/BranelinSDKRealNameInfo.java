/*
 * Carries the result of a real-name query or authentication back to the caller. The two
 * constructors produce two shapes of result. One holds a birthday and is used by the manager for
 * Verified and IDExist. The other holds a wait in seconds and the server message, and is used for
 * every other status. Fields are set only in the constructors and have no setters.
 */
package com.branelin.sdk.realname;

import com.base.IPublic;

public class BranelinSDKRealNameInfo implements IPublic {
    private BranelinSDKRealNameStatus status;
    private String birthday;
    private int waitSec;
    private String msg;

    /**
     * Birthday form: waitSec is forced to 0 and msg is left null.
     */
    public BranelinSDKRealNameInfo(BranelinSDKRealNameStatus status, String birthday) {
        this.status = status;
        this.birthday = birthday;
        this.waitSec = 0;
    }

    /**
     * Waiting form: birthday is filled with the fixed placeholder "0000-00-00", so getBirthday
     * returns that text rather than null for these statuses.
     */
    public BranelinSDKRealNameInfo(BranelinSDKRealNameStatus status, int waitSec, String msg) {
        this.status = status;
        this.birthday = "0000-00-00";
        this.waitSec = waitSec;
        this.msg = msg;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getMsg() {
        return msg;
    }

    public BranelinSDKRealNameStatus getStatus() {
        return status;
    }

    public int getWaitSec() {
        return waitSec;
    }

    @Override
    public String toString() {
        return "BranelinSDKRealNameInfo{" +
                "status=" + status +
                ", birthday='" + birthday + '\'' +
                ", waitSec=" + waitSec +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * The manager picks one of these from the server's state code. UnDefined catches any code the
     * manager does not list.
     */
    public enum BranelinSDKRealNameStatus implements IPublic {
        /**
         * 实名认证已验证,birthday 的值为: 2016-07-20
         */
        Verified,
        /**
         * 未进行实名认证,waitSec的值为:等待的时间单位为秒
         */
        NotAuthentication,
        /**
         * 身份证输入格式不正确,waitSec的值为:等待的时间单位为秒
         */
        IDIllegal,
        /**
         * 身份证已存在,birthday 的值为: 2016-07-20
         */
        IDExist,
        /**
         * 身份实名认证失败,waitSec的值为:等待的时间单位为秒
         */
        VerifyFailed,
        /**
         * 实名服务器繁忙
         */
        SysBusy,
        /**
         * 实名验证中,waitSec 的值为等待的时间单位为秒
         */
        Verifying,
        /**
         * 实名认证多次失败,等待waitSec时间,(时间单位为s)
         */
        VerifyFailedOverTimes,
        /**
         * 未定义类型
         */
        UnDefined,
    }

}
