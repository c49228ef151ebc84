/*
 * Single entry point for real-name verification, paid-amount limits and anti-addiction heartbeats.
 * Each network operation runs a command class through BaseTask.executeTask. When the task
 * completes, the JSON reply is parsed, the server state code or status text is mapped to a public
 * enum, and the result is reported through the caller's callback. The shared instance keeps the
 * last computed age, updated whenever a verified birthday is parsed. It also owns a
 * PreventionLooper that openPrevention starts and closePrevention stops. The static amount field
 * is written by fetchPaidAmount before its task is launched.
 */
package com.branelin.sdk.realname;

import com.base.IPublic;
import com.base.log.config.ApplicationContextHolder;
import com.base.util.Base64;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.attribute.SEAttributeSDK;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.PreventionLooper;
import com.branelin.sdk.command.FetchPaidAmount;
import com.branelin.sdk.command.OnlineTimeCmd;
import com.branelin.sdk.command.OnlineTimeCmd.OnlineTimeCallback;
import com.branelin.sdk.command.QueryRealnameInfoCmd;
import com.branelin.sdk.command.RealnameAuthCmd;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.commond.Info.JsonObjectInfo;
import com.branelin.sdk.commond.Info.KeyValueInfo;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo.Status;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.task.TaskStartInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class BranelinSDKRealNameManager implements IPublic {
    private static BranelinSDKRealNameManager manager;
    /**
     * Values compared against the reply's state.code. A code of 0 means success, and any value not
     * matched in the branches below is reported as UnDefined.
     */
    private static int ServerStateCodeNotAuthentication = 5024;
    private static int ServerStateCodeVerifying = 5026;
    private static int ServerStateCodeVerifyFailed = 5023;
    private static int ServerStateCodeOverTimes = 5027;
    private static int ServerStateCodeIDIllegal = 5034;
    private static int ServerStateCodeIDEXIST = 5031;
    private static int ServerStateCodeSysBusy = 1022;
    private static int ServerStateCodeAddictionControl = 5025;

    /**
     * Last computed age in whole years. It stays 19 until a birthday from a successful query or
     * authentication is run through realAge, and becomes 0 if that birthday cannot be parsed.
     */
    private int age = 19;

    /**
     * Created once in the private constructor with an argument of 60. Heartbeat data and total
     * online time are both read from it.
     */
    private PreventionLooper looper;

    /**
     * Static, so it is shared across the process independently of the singleton. It holds the
     * argument last passed to fetchPaidAmount or setAmount.
     */
    private static int amount;

    public static int getAmount() {
        return amount;
    }

    /**
     * Overwrites the shared value returned by getAmount.
     */
    public static void setAmount(int version) {
        BranelinSDKRealNameManager.amount = version;
    }

    private BranelinSDKRealNameManager() {
        looper = new PreventionLooper(60);
    }

    /**
     * Stops the looper. openPrevention starts the same looper instance again.
     */
    public void closePrevention() {
        looper.stop();
    }

    /**
     * Records the version argument as the shared amount, then runs FetchPaidAmount with no start
     * data. The reply's data field is a JSON string holding amount and status. The status text is
     * mapped to Status, and any text not listed becomes NORMAL. Missing fields or malformed JSON
     * end in onFail with code 10072, and a failed task passes its own error through. Nothing is
     * reported when callback is null.
     */
    public void fetchPaidAmount(int version, final BranelinSDKFetchPaidAmountCallback callback) {
        setAmount(version);
        BaseTask.executeTask(FetchPaidAmount.class, new TaskStartInfo(null), new BaseTask.TaskCallback<JsonObjectInfo>() {
            @Override
            public void onFinished(TaskResult<JsonObjectInfo> result) {
                if (null != callback) {
                    if (result.isSuccess()) {
                        try {
                            // getString throws if data is missing, which lands in the catch below
                            // and reports 10072.
                            final String data = result.getData().toJsonObject().getString("data");
                            LogUtil.d("fetchPaidAmount response data: " + data);
                            final JSONObject json = new JSONObject(data);
                            // This amount is handed to the info constructor, which stores it as
                            // the recharge amount; the info's queryAmount is not touched.
                            final int queryAmount = json.getInt("amount");
                            String statusText = json.getString("status");
                            Status status;
                            switch (statusText) {
                                case "FORBIDDEN_USER_UNDER_EIGHT":
                                    status = Status.FORBIDDEN_USER_UNDER_EIGHT;
                                    break;
                                case "FORBIDDEN_AMOUNT_EXCEED_LIMIT":
                                    status = Status.FORBIDDEN_AMOUNT_EXCEED_LIMIT;
                                    break;
                                case "FORBIDDEN_ONCE_EXCEED_LIMIT":
                                    status = Status.FORBIDDEN_ONCE_EXCEED_LIMIT;
                                    break;
                                // Example: a status of "NORMAL" and any other text not listed
                                // above both yield Status.NORMAL.
                                default:
                                    status = Status.NORMAL;
                                    break;
                            }

                            if (null != callback) {
                                callback.onSuccess(new BranelinSDKRealnamePaidAmountInfo(queryAmount, status));
                            }
                        } catch (Exception e) {
                            // Any parsing failure, such as a missing status or a non-numeric
                            // amount, becomes a format error with code 10072.
                            e.printStackTrace();
                            callback.onFail(BranelinSDKError.newBuilder(10072).setMessage("response param format error").build());
                        }
                    } else {
                        // Task failure: the task's own error is forwarded to the caller.
                        callback.onFail(result.getError());
                    }
                }
            }
        });
    }

    /**
     * Returns the cached age, not a fresh computation. It reflects the user only after
     * queryRealnameInfo or realnameAuthentication has parsed a birthday.
     */
    public int getAge() {
        return age;
    }

    public BranelinSDKRealnameHeartBeat getHeatBeat() {
        return looper.getHeartBeat();
    }

    public long getTotalOnlineTime() {
        return looper.getTotalOnlineTime();
    }

    /**
     * Posts an online time of 0 through OnlineTimeCmd, outside the looper's schedule. It forwards
     * the resulting heartbeat or error straight to callback, which is invoked without a null check
     * and so must be supplied.
     */
    public void heartBeatOnceImmediately(final BranelinSDKRealNameHeartBeatCallback callback) {
        new OnlineTimeCmd().postOnlineTime(0L, new OnlineTimeCallback() {

            @Override
            public void onSuccess(BranelinSDKRealnameHeartBeat heat) {
                callback.onSuccess(heat);
            }

            @Override
            public void onFail(BranelinSDKError e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * The singleton instance of the prevention manager
     *
     * @return BranelinSDKRealNameManager instance
     */
    public static BranelinSDKRealNameManager getInstance() {
        // Created lazily on first call and reused afterwards, so the looper and the cached age are
        // shared by all callers.
        if (null == manager) {
            manager = new BranelinSDKRealNameManager();
        }
        return manager;
    }

    /**
     * Starts the looper created in the constructor.
     */
    public void openPrevention() {
        looper.start();
    }

    /**
     * Runs QueryRealnameInfoCmd and turns the reply's state.code into a BranelinSDKRealNameInfo.
     * Codes 0 (Verified) and ServerStateCodeIDEXIST (IDExist) carry a birthday and update age.
     * They also call setLazy(0) on the attribution SDK when the attribute key is enabled, and log
     * realname_active once while a preference flag is unset. Every other code reads waitSec from
     * data and reports it with the server message. A missing state object, a missing birthday
     * inside non-blank data, or malformed JSON ends in onFail with 10066.
     */
    public void queryRealnameInfo(final BranelinSDKRealNameInfoCallback callback) {
        BaseTask.executeTask(QueryRealnameInfoCmd.class, new TaskStartInfo(null), new BaseTask.TaskCallback<JsonObjectInfo>() {
            @Override
            public void onFinished(TaskResult<JsonObjectInfo> result) {
                if (null != callback) {
                    if (result.isSuccess()) {
                        try {
                            JSONObject responseObj = result.getData().toJsonObject();
                            JSONObject stateObj = responseObj.getJSONObject("state");
                            // getInt throws if state has no code, so such replies go to the catch
                            // block.
                            int code = stateObj.getInt("code");
                            String msg = stateObj.optString("msg");
                            // These defaults are reported when data is blank: the placeholder
                            // birthday and a wait of 0 seconds.
                            String data = "";
                            String birthday = "0000-00-00";
                            int waitSec = 0;
                            if (code == 0) {
                                if (SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_ENABLE_ATTRIBUTE, false, ApplicationContextHolder.get())) {
                                    SEAttributeSDK.getInstance().setLazy(0);
                                }
                                data = responseObj.optString("data");
                                // Blank data on success keeps the placeholder birthday and leaves
                                // age unchanged.
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject dataObj = new JSONObject(data);
                                    birthday = dataObj.getString("birthday");
                                    age = realAge(birthday);
                                }
                                //realname_active
                                if (!PreferencesUtil.getBoolean(ApplicationContextHolder.get(), "realname_active")) {
                                    BranelinSDKEvents.logCustomEvent("realname_active", null);
                                    // The flag is set after logging, so a later success finds it
                                    // set and skips the event.
                                    PreferencesUtil.putBoolean(ApplicationContextHolder.get(), "realname_active", true);
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verified, birthday));
                            } else if (code == ServerStateCodeNotAuthentication) {
                                data = responseObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    // optInt yields 0 when waitSec is absent or not numeric.
                                    waitSec = jsonObject.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.NotAuthentication, waitSec, msg));
                            } else if (code == ServerStateCodeVerifying) {
                                data = responseObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    waitSec = jsonObject.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verifying, waitSec, msg));
                            } else if (code == ServerStateCodeVerifyFailed) {
                                data = responseObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    waitSec = jsonObject.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailed, waitSec, msg));
                            } else if (code == ServerStateCodeOverTimes) {
                                data = responseObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    waitSec = jsonObject.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailedOverTimes, waitSec, msg));
                            } else if (code == ServerStateCodeIDIllegal) {
                                data = responseObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    waitSec = jsonObject.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDIllegal, waitSec, msg));
                            } else if (code == ServerStateCodeIDEXIST) {
                                // IDExist follows the success steps: the same attribution call,
                                // age update and one-time event, but it is reported with status
                                // IDExist.
                                if (SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_ENABLE_ATTRIBUTE, false, ApplicationContextHolder.get())) {
                                    SEAttributeSDK.getInstance().setLazy(0);
                                }
                                data = responseObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject dataObj = new JSONObject(data);
                                    birthday = dataObj.getString("birthday");
                                    age = realAge(birthday);
                                }
                                //realname_active
                                if (!PreferencesUtil.getBoolean(ApplicationContextHolder.get(), "realname_active")) {
                                    BranelinSDKEvents.logCustomEvent("realname_active", null);
                                    PreferencesUtil.putBoolean(ApplicationContextHolder.get(), "realname_active", true);
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDExist, birthday));
                            } else if (code == ServerStateCodeSysBusy) {
                                data = responseObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    waitSec = jsonObject.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.SysBusy, waitSec, msg));
                            } else {
                                // Example: ServerStateCodeAddictionControl, or any other unlisted
                                // code, lands here as UnDefined with whatever waitSec data
                                // carries.
                                data = responseObj.optString("data");
                                if (!StringUtil.isBlank(data)) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    waitSec = jsonObject.optInt("waitSec");
                                }
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.UnDefined, waitSec, msg));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Code 10066 marks a failure to parse the query reply, apart from the
                            // 10067 used by realnameAuthentication.
                            callback.onFail(BranelinSDKError.newBuilder(10066).setMessage("Inner Error").build());
                        }
                    } else {
                        callback.onFail(result.getError());
                    }
                }
            }
        });
    }

    /**
     * Computes whole years between a yyyy-MM-dd birthday and the device's current date,
     * subtracting one when this year's birthday has not come yet. Both months come from
     * Calendar.MONTH, so their zero-based values compare directly. Example: with yearNow -
     * yearBirth = 20, a birth month later than the current month gives 19, as does the same month
     * with a later day; the same month and day gives 20. Text that SimpleDateFormat cannot parse
     * returns 0.
     */
    public int realAge(String birthDay) {
        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        Calendar cal_birth = Calendar.getInstance();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            cal_birth.setTime(sf.parse(birthDay));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        int yearBirth = cal_birth.get(Calendar.YEAR);
        int monthBirth = cal_birth.get(Calendar.MONTH);
        int dayOfMonthBirth = cal_birth.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    /**
     * Submits name and card number through RealnameAuthCmd, packed in a KeyValueInfo with a null
     * first field, and maps the reply much like queryRealnameInfo. Here data is parsed once up
     * front for both waitSec and birthday using optional reads, so a missing birthday does not
     * throw. Only code 0 updates age and the attribution setting; IDExist just reports the
     * birthday. Parsing failures end in onFail with 10067.
     */
    public void realnameAuthentication(final String name, final String cardNo, final BranelinSDKRealNameInfoCallback callback) {
        BaseTask.executeTask(RealnameAuthCmd.class, new KeyValueInfo(null, cardNo, name), new BaseTask.TaskCallback<JsonObjectInfo>() {
            @Override
            public void onFinished(TaskResult<JsonObjectInfo> result) {
                if (null != callback) {
                    if (result.isSuccess()) {
                        try {
                            JSONObject responseObj = result.getData().toJsonObject();
                            JSONObject stateObj = responseObj.getJSONObject("state");
                            int code = stateObj.getInt("code");
                            String msg = stateObj.optString("msg");
                            String data = responseObj.optString("data");
                            int waitSec = 0;
                            String birthday = "0000-00-00";

                            if (!StringUtil.isBlank(data)) {
                                JSONObject dataObj = new JSONObject(data);
                                waitSec = dataObj.optInt("waitSec");
                                birthday = dataObj.optString("birthday");
                            }
                            //realname_auth_failed if auth failed
                            if (code != 0) {
                                // A local copy is needed because the anonymous HashMap initializer
                                // can capture only effectively final locals, and waitSec is
                                // reassigned above.
                                final int waitSecCopy = waitSec;
                                // Every non-zero code, including SysBusy and unlisted ones, logs
                                // realname_auth_failed before the callback runs.
                                BranelinSDKEvents.logCustomEvent("realname_auth_failed", new HashMap() {
                                    {
                                        put("code", code);
                                        put("reason", msg);
                                        put("waitSec", waitSecCopy);
                                    }
                                });
                            }
                            if (code == 0) {
                                if (SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_ENABLE_ATTRIBUTE, false, ApplicationContextHolder.get())) {
                                    SEAttributeSDK.getInstance().setLazy(0);
                                }
                                // age is updated before onSuccess, so getAge called inside the
                                // callback already sees the new value.
                                age = realAge(birthday);
                                //返回成功后再处理
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verified, birthday));
                                //realname_auth_succ -age
                                final String etId = Base64.encode(cardNo, "UTF-8");
                                // The success event is logged after onSuccess returns. It carries
                                // the birthday and the card number Base64-encoded from UTF-8.
                                final String birthday_copy = birthday;
                                BranelinSDKEvents.logCustomEvent("realname_auth_succ", new HashMap() {
                                    {
                                        put("birthday", birthday_copy);
                                        put("idCard_base64", etId);
                                    }
                                });
                            } else if (code == ServerStateCodeNotAuthentication) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.NotAuthentication, waitSec, msg));
                            } else if (code == ServerStateCodeVerifying) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verifying, waitSec, msg));
                            } else if (code == ServerStateCodeVerifyFailed) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailed, waitSec, msg));
                            } else if (code == ServerStateCodeOverTimes) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailedOverTimes, waitSec, msg));
                            } else if (code == ServerStateCodeIDIllegal) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDIllegal, waitSec, msg));
                            } else if (code == ServerStateCodeIDEXIST) {
                                //返回成功立即处理
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDExist, birthday));
                            } else if (code == ServerStateCodeSysBusy) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.SysBusy, waitSec, msg));
                            } else {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.UnDefined, waitSec, msg));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("realnameAuthentication--Exception:" + e);
                            // 10067 marks a failure to parse the authentication reply.
                            callback.onFail(BranelinSDKError.newBuilder(10067).setMessage("Inner Error").build());
                        }
                    } else {
                        // Task failure: the task's own error is forwarded to the caller.
                        callback.onFail(result.getError());
                    }
                }
            }
        });
    }
}
