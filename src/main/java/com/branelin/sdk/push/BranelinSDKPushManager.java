/*
 * Wraps the push client for the SDK, and every public entry point first reads the
 * KEY_ENABLE_START_PUSH switch and does nothing when it is off. A host registers an init callback,
 * then calls init, which starts JodoPushClient with the game id and puid and forwards the result
 * to whatever callback is stored when that result arrives. bindAccounts registers each non-blank
 * account as an alias and folds the separate results into one callback. addLocalNotification
 * checks and clamps a message, then schedule turns it into a broadcast alarm that
 * LocalNotificationReceiver handles.
 */
package com.branelin.sdk.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.base.IPublic;
import com.base.id.Puid;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.ralradex.push.core.JodoInitCallback;
import com.ralradex.push.core.JodoPushClient;
import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.api.operation.AliasRegistrar;
import com.branelin.core.info.BranelinSDKClientErrorCode;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.info.SdkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BranelinSDKPushManager implements IPublic {

    /**
     * Read when JodoPushClient reports its result, not when init is called, so a callback stored
     * before that report still receives it; while it is null the result is dropped.
     */
    private OnPushInitCallback callback;
    private boolean hadInitCallback;

    private BranelinSDKPushManager() {
    }

    /**
     * Holder idiom: the instance is created once, when getInstance first loads this nested class,
     * and every caller shares it.
     */
    private static class PushManagerHolder {
        static BranelinSDKPushManager instance = new BranelinSDKPushManager();
    }

    public static BranelinSDKPushManager getInstance() {
        return PushManagerHolder.instance;
    }

    public interface OnPushInitCallback extends IPublic {

        /**
         * onSuccess 初始化成功
         *
         * @param pushToken 设备标记
         */
        void onSuccess(String pushToken);

        /**
         * onFail 失败
         *
         * @param error {@link BranelinSDKError}
         */
        void onFail(BranelinSDKError error);

    }

    public interface OnBindAccountsCallback extends IPublic {

        /**
         * onSuccess 绑定成功
         */
        void onSuccess();

        /**
         * onFail 失败
         */
        void onFail(BranelinSDKError error);

    }

    /**
     * @param context            上下文
     * @param onPushInitCallback push 初始化回调
     */
    public void setOnPushInitCallback(Context context, OnPushInitCallback onPushInitCallback) {
        // With push switched off the callback is not even stored, and init also returns early, so
        // nothing is ever reported to it.
        if (!SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_ENABLE_START_PUSH, false, context)) {
            return;
        }
        this.callback = onPushInitCallback;
    }

    /**
     * @param context 上下文
     */
    public void init(Context context) {
        if (!SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_ENABLE_START_PUSH, false, context)) {
            return;
        }
        LogUtil.i("JD Push---start init push.");
        String sdkgameId = SdkInfo.getValue(SdkInfo.SdkKey.KEY_GAMEID, context);
        // Verbose client logging is turned on only when LogUtil's level is 0.
        JodoPushClient.enableDebugLog(LogUtil.getLogLevel() == 0);
        String puid = Puid.getPuid(context);
        // Failure is wrapped as SDK error 10070 in the server domain, keeping the client's code
        // and message as the underlying error; success passes the client's string straight to
        // onSuccess.
        JodoPushClient.init(context, sdkgameId, puid, new JodoInitCallback() {
            @Override
            public void onFail(JodoPushError jodoPushError) {
                if (null != callback) {
                    callback.onFail(BranelinSDKError
                            .newBuilder(10070)
                            .setDescription("register push fail")
                            .setUnderlyingErrorCode(jodoPushError.getErrorCode())
                            .setUnderlyingErrorMessage(jodoPushError.getErrorMessage())
                            .setDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public void onSuccess(String s) {
                if (null != callback) {
                    callback.onSuccess(s);
                }
            }
        });
    }

    public enum AccountType implements IPublic {
        /**
         * 绑定的账号类型
         */
        UNKNOWN(0),
        CUSTOM(1),
        TAID(989),
        QIMEI(990),
        QQ(991),
        QQMD5(992),
        IDFA(993),
        IDFMD5(994),
        MAC(995),
        MACMDS(996),
        OAID(997),
        OAIDMD5(998),
        UNIONID(999),
        IMEI(1000),
        IMEIMD5(1001),
        PHONE_NUMBER(1002),
        WX_OPEN_ID(1003),
        QQ_OPEN_ID(1004),
        EMAIL(1005),
        SINA_WEIBO(1006),
        ALIPAY(1007),
        TAOBAO(1008),
        DOUBAN(1009),
        FACEBOOK(1010),
        TWITTER(1011),
        GOOGLE(1012),
        BAIDU(1013),
        JINGDONG(1014),
        LINKEDIN(1015);

        AccountType(int value) {
            this.value = value;
        }

        private int value;

        /**
         * Numeric code of the account type; bindAccounts does not send it, because it reads only
         * the map's values.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * 绑定账号
     */
    public void bindAccounts(Context context, Map<AccountType, String> accountTypeStringMap, final OnBindAccountsCallback onBindAccountsCallback) {
        // When push is off this returns without calling onBindAccountsCallback, so the caller gets
        // no result at all.
        if (!SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_ENABLE_START_PUSH, false, context)) return;
        // Each account is bound to this device as a push alias (/v1/setAlias, which needs the token
        // of a finished push init). One result: success when every alias is set, else the first
        // failure.
        final List<String> accounts = new ArrayList<>();
        // Map keys are ignored. Blank values are skipped, but duplicate values are kept, so the
        // same alias is set twice and both calls must succeed.
        for (String account : accountTypeStringMap.values()) {
            if (!StringUtil.isBlank(account)) {
                accounts.add(account);
            }
        }
        // An empty map, or one holding only blank values, fails at once in the client domain
        // before any alias request is made.
        if (accounts.isEmpty()) {
            onBindAccountsCallback.onFail(BranelinSDKError
                    .newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodePushBindAccountsError)
                    .setClientMessage("no account to bind")
                    .setErrorDomain(BranelinSDKError.ErrorDomain.CLIENT_DOMAIN)
                    .build());
            return;
        }
        // One shared instance counts results across all setAlias calls. Example with 3 accounts:
        // success, success, success fires onSuccess on the third; success, failure, success fires
        // onFail once and never onSuccess, because failed stays true.
        AliasRegistrar.AliasCallback aliasCallback = new AliasRegistrar.AliasCallback() {
            private int succeeded;
            private boolean failed;

            @Override
            public void onSuccess() {
                if (!failed && ++succeeded == accounts.size()) {
                    onBindAccountsCallback.onSuccess();
                }
            }

            @Override
            public void onFail(JodoPushError jodoPushError) {
                if (failed) {
                    return;
                }
                failed = true;
                onBindAccountsCallback.onFail(BranelinSDKError
                        .newBuilder(BranelinSDKClientErrorCode.BranelinSDKErrorCodePushBindAccountsError)
                        .setClientMessage("bind accounts fail")
                        .setDomainCode(jodoPushError.getErrorCode())
                        .setDomainMessage(jodoPushError.getErrorMessage())
                        .setErrorDomain(BranelinSDKError.ErrorDomain.SERVER_DOMAIN)
                        .build());
            }
        };
        // Requests are issued one after another in this loop; the callback's counting does not
        // depend on the order in which results come back.
        for (String account : accounts) {
            new AliasRegistrar().setAlias(account, aliasCallback);
        }
    }

    /**
     * @param context      上下文
     * @param localMessage title、date、hour、min 必填
     */
    public boolean addLocalNotification(Context context, BranelinSDKLocalMsg localMessage) {
        // Returns false when push is off, a required field is blank, a time part is not an
        // integer, or the date does not parse; true once the alarm is set.
        if (!SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_ENABLE_START_PUSH, false, context)) return false;

        if (StringUtil.isBlank(localMessage.getTitle())
                || StringUtil.isBlank(localMessage.getDate())
                || StringUtil.isBlank(localMessage.getHour())
                || StringUtil.isBlank(localMessage.getMin())) {
            return false;
        }
        try {
            //将小时和分钟校正到有效范围
            int hourParseInt = Integer.valueOf(localMessage.getHour());
            if (hourParseInt < 0) {
                localMessage.setHour("00");
            } else if (hourParseInt > 23) {
                localMessage.setHour("23");
            }

            int minParseInt = Integer.valueOf(localMessage.getMin());
            if (minParseInt < 0) {
                localMessage.setMin("00");
            } else if (minParseInt > 59) {
                localMessage.setMin("59");
            }
            return schedule(context, localMessage);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Sets an alarm for date, hour and min (local time) that LocalNotificationReceiver turns into
     * the notification. A date that does not parse is refused; a time already past fires at once.
     */
    private boolean schedule(Context context, BranelinSDKLocalMsg localMessage) {
        Date fireTime;
        try {
            // Single letters H and m accept one or two digits. Strict parsing refuses a day that
            // does not exist in its month instead of rolling it into the next month. The text is
            // read in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:m", Locale.US);
            format.setLenient(false);
            fireTime = format.parse(localMessage.getDate() + " " + localMessage.getHour() + ":" + localMessage.getMin());
        } catch (ParseException e) {
            return false;
        }
        Context app = context.getApplicationContext();
        Intent intent = new Intent(app, LocalNotificationReceiver.class);
        intent.putExtra(LocalNotificationReceiver.EXTRA_IDENTIFY, localMessage.getIdentify());
        intent.putExtra(LocalNotificationReceiver.EXTRA_TITLE, localMessage.getTitle());
        intent.putExtra(LocalNotificationReceiver.EXTRA_CONTENT, localMessage.getContent());
        intent.putExtra(LocalNotificationReceiver.EXTRA_DATA, localMessage.getExtraData());
        // One alarm per identify: the same identify replaces the earlier notification.
        int requestCode = String.valueOf(localMessage.getIdentify()).hashCode();
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent with this
        // message's. FLAG_IMMUTABLE supplies the mutability flag that newer Android versions
        // require.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock time, but set is inexact on newer Android,
        // so delivery can be deferred; alarms do not survive a reboot.
        alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime.getTime(), pendingIntent);
        LogUtil.i("JD Push---local notification " + localMessage.getIdentify() + " at " + fireTime);
        return true;
    }

}
