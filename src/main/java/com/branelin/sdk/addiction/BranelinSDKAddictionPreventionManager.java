/*
 * Keeps a lazily created singleton for anti-addiction checks. It holds an online timer, started by
 * openPrevention and stopped by closePrevention, plus three server requests: ID card verification,
 * ID card info and paid amount. Each request runs through BaseTask.executeTask with a handler
 * class and its start info. The TaskCallback turns the TaskResult into onSuccess or onFail on the
 * caller's callback. When the response can't be read, onFail gets a local error code instead. A
 * null callback means the result is dropped.
 */
package com.branelin.sdk.addiction;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.command.IdCardVerifyHandler;
import com.branelin.sdk.command.FetchIdCardInfo;
import com.branelin.sdk.command.FetchPaidAmount;
import com.branelin.sdk.base.OnlineTimer;
import com.branelin.sdk.commond.Info.JsonStringInfo;
import com.branelin.sdk.commond.Info.KeyValueInfo;
import com.branelin.sdk.commond.Info.JsonObjectInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskStartInfo;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.realname.BranelinSDKFetchPaidAmountCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo;

import org.json.JSONObject;

@Deprecated
public class BranelinSDKAddictionPreventionManager implements IPublic {
    /**
     * Singleton created by the first getInstance() call and returned on every later call.
     */
    private static BranelinSDKAddictionPreventionManager manager;

    private BranelinSDKAddictionPreventionManager() {
    }

    public static BranelinSDKAddictionPreventionManager getInstance() {
        if (manager == null) {
            manager = new BranelinSDKAddictionPreventionManager();
        }
        return manager;
    }

    /**
     * Timer shared by openPrevention, closePrevention and getTotalOnlineTime, so all three act on
     * the same running total.
     */
    private OnlineTimer looper = new OnlineTimer(60);

    public void openPrevention() {
        looper.start();
    }

    public void closePrevention() {
        looper.stop();
    }

    /**
     * The verification result carries no data; only success or failure reaches the callback.
     */
    public void verifyIdCard(String realName, String idNumber, final BranelinSDKVerifyIdCardCallback callback) {
        KeyValueInfo info = new KeyValueInfo(null, idNumber, realName);
        BaseTask.executeTask(IdCardVerifyHandler.class, info, new BaseTask.TaskCallback<String>() {
            @Override
            public void onFinished(TaskResult<String> result) {


                if (callback != null) {

                    if (result.isSuccess()) {
                        callback.onSuccess();
                    } else {

                        callback.onFail(result.getError());
                    }
                }

            }
        });
    }

    /**
     * On success the returned JSON text becomes a BranelinSDKIdCardInfo.
     */
    public void fetchIdCardInfo(final BranelinSDKFetchIdCardInfoCallback callback) {
        TaskStartInfo info = new TaskStartInfo(null);
        BaseTask.executeTask(FetchIdCardInfo.class, info, new BaseTask.TaskCallback<JsonStringInfo>() {
            @Override
            public void onFinished(TaskResult<JsonStringInfo> result) {


                if (callback != null) {

                    if (result.isSuccess()) {
                        try {
                            // Any exception while reading or wrapping the data becomes error 10063
                            // "Inner Error" instead of reaching the task runner.
                            callback.onSuccess(new BranelinSDKIdCardInfo(result.getData().toJson()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(BranelinSDKError.newBuilder(10063)
                                    .setClientMessage("Inner Error").build());
                        }
                    } else {

                        callback.onFail(result.getError());
                    }
                }

            }
        });
    }

    public long getTotalOnlineTime() {
        return looper.getTotalTime();
    }


    /**
     * Sends a paid-amount query and maps the server's status string onto the Status enum.
     */
    public void fetchPaidAmount(String amount, final BranelinSDKFetchPaidAmountCallback callback) {
        try {
            // For example, "600" gives 600 and is stored with setAmount. Text such as "6.5" or
            // null throws, which is caught, so setAmount is skipped but the request is still sent.
            int amountMoney = Integer.parseInt(amount);
            BranelinSDKRealNameManager.getInstance().setAmount(amountMoney);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TaskStartInfo info = new TaskStartInfo(null);
        BaseTask.executeTask(FetchPaidAmount.class, info, new BaseTask.TaskCallback<JsonObjectInfo>() {
            @Override
            public void onFinished(TaskResult<JsonObjectInfo> result) {
                if (callback != null) {
                    if (result.isSuccess()) {
                        try {
                            // The "data" field holds JSON as a string, so it is parsed a second
                            // time to reach amount and status.
                            String strResult = result.getData().toJsonObject().getString("data");
                            JSONObject jsonResult = new JSONObject(strResult);
                            int totalAmount = jsonResult.getInt("amount");
                            String status = jsonResult.getString("status");
                            BranelinSDKRealnamePaidAmountInfo.Status currentStatus;
                            // Only the three FORBIDDEN strings map to their own status; any other
                            // value, "NORMAL" included, becomes NORMAL.
                            switch (status) {
                                case "FORBIDDEN_USER_UNDER_EIGHT":
                                    currentStatus = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_USER_UNDER_EIGHT;
                                    break;
                                case "FORBIDDEN_AMOUNT_EXCEED_LIMIT":
                                    currentStatus = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_AMOUNT_EXCEED_LIMIT;
                                    break;
                                case "FORBIDDEN_ONCE_EXCEED_LIMIT":
                                    currentStatus = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_ONCE_EXCEED_LIMIT;
                                    break;
                                default:
                                    currentStatus = BranelinSDKRealnamePaidAmountInfo.Status.NORMAL;
                                    break;
                            }
                            if (callback != null) {
                                callback.onSuccess(new BranelinSDKRealnamePaidAmountInfo(totalAmount, currentStatus));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing key, a wrong type or unparseable data text all end here as
                            // error 10072.
                            callback.onFail(BranelinSDKError.newBuilder(10072)
                                    .setClientMessage("response param format error").build());
                        }
                    } else {
                        callback.onFail(result.getError());
                    }
                }
            }
        });
    }

}
