/*
 * Logs a user in or binds a further login to their account. Each login type comes from a registry
 * of nested classes that is built by reflection. A login picks the authenticator for the requested
 * AccountType and lets it produce an AuthAccount. It then posts that account to the account
 * server, and the server's reply becomes the current CommonAccount, the session headers and the
 * stored account. Public logins run inside LoginAdditionAccountTask, which calls back into the
 * singleton's startAdditionLogin, and each attempt also updates first-login retention dates in
 * preferences. A provider failure 10012 or a server status 5005 sends the flow into a relogin that
 * replays the stored relogin token, with retry switched off. Binding checks the stored current
 * account, runs the provider, posts a link request and adds the new link locally. Listeners are
 * told after any login or bind succeeds.
 */
package com.branelin.sdk.account;

import android.app.Activity;
import android.content.Context;

import com.base.id.Puid;
import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AuthAccount.AccountType;
import com.branelin.sdk.auth.device.DeviceLoginProvider;
import com.branelin.sdk.auth.email.EmailLoginProvider;
import com.branelin.sdk.auth.facebook.FacebookLoginProvider;
import com.branelin.sdk.googlelogin.GoogleLoginManager;
import com.branelin.sdk.oppo.OppoLoginClient;
import com.branelin.sdk.auth.store.AccountStore;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.auth.tourist.TouristLoginManager;
import com.branelin.sdk.twitter.TwitterLoginClient;
import com.branelin.sdk.auth.vivo.VivoLoginManager;
import com.branelin.sdk.base.InternalInitUtil;
import com.branelin.sdk.customer.CustomerManager;
import com.branelin.sdk.login.mobile.MobileLoginManager;
import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.LinkApi;
import com.branelin.sdk.network.api.LoginApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.http.ResultCallback;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.serveState.ServeStateManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.task.TaskStartInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一管理账号登录、绑定相关操作。
 */

@SuppressWarnings("all")
public class LoginManager2 {


    /***第一次登陆次留 */
    private static final String PREF_LOGIN_PRE = "login_pre";
    /**
     * Preference keys in the PREF_LOGIN_PRE file, holding yyyyMMdd days counted from the first
     * login day D: the "two" key holds D+1, "three" holds D+2 and "seven" holds D+6, so the first
     * day counts as day one.
     */
    private static final String KEY_NEXT_TWO_DATE = "first_login_next_two_date";
    private static final String KEY_NEXT_THREE_DATE = "first_login_next_three_date";
    private static final String KEY_NEXT_SEVEN_DATE = "first_login_next_seven_date";

    /**
     * Flags set to true once the matching retention event has been sent. Each event therefore
     * fires at most once while these preferences persist.
     */
    private static final String KEY_FINISH_TWO_RETENTION = "finish_two_retention";
    private static final String KEY_FINISH_THREE_RETENTION = "finish_three_retention";
    private static final String KEY_FINISH_SEVEN_RETENTION = "finish_seven_retention";


    /**
     * In-memory account from the latest successful server login. Bind reads it to add links, and
     * setCurrentAccount can replace it without touching AccountStore.
     */
    private CommonAccount currentAccount = null;
    /**
     * Maps AccountType.getValue() strings to registry entries. It is filled only in the
     * constructor, so a new login type needs a new nested class in LoginTypeRegistry.
     */
    private Map<String, LoginTypeProvider> loginTypes = new HashMap<>();



    /**
     * Fired after a server login succeeds, after a bind succeeds at the server, and when a bind
     * finds the type already linked.
     */
    public interface AccountChangeListener {
        void onAccountChanged();
    }

    /**
     * Separate preference file for the last login type. saveLastLoginType writes it and
     * getLastLoginType reads it. CUSTOM_SVC logins never update it.
     */
    private final String LAST_LOGIN_PREF_NAME = "PrefLastLoginType";
    private final String LAST_LOGIN_TYPE_KEY = "lastLoginType";
    /**
     * Plain list with no duplicate check. A listener added twice is notified twice, and
     * ArrayList.remove drops only its first occurrence.
     */
    private List<AccountChangeListener> accountChangeListeners = new ArrayList<>();

    /**
     * Calls each registered listener in registration order, synchronously on the thread that
     * delivered the login or bind result.
     */
    private void notifyAccountChangeListeners() {
        if (accountChangeListeners.size() > 0) {
            // A copy, so a listener may remove itself while being notified.
            for (AccountChangeListener listener : new ArrayList<>(accountChangeListeners)) {
                listener.onAccountChanged();
            }
        }
    }

    /**
     * Holder idiom: the JVM initialises this nested class on the first getInstance call, so the
     * constructor and its reflection scan run once, lazily.
     */
    private static class SingletonHolder {
        static LoginManager2 INSTANCE = new LoginManager2();
    }

    /**
     * Builds loginTypes from every nested class of LoginTypeRegistry. An entry that cannot be
     * created or cast is skipped, and its type later fails lookup with error 10025.
     */
    private LoginManager2() {
        // 通过反射注册 LoginTypeRegistry 中声明的所有登录类型
        Class<?>[] classes = LoginTypeRegistry.class.getDeclaredClasses();
        if (classes != null) {
            for (Class<?> loginTypeEntry : classes) {
                try {
                    // newInstance needs an accessible no-argument constructor. The registry
                    // entries are static nested classes with implicit constructors, so each of
                    // them satisfies this.
                    LoginTypeProvider entryInstance = (LoginTypeProvider) loginTypeEntry.newInstance();
                    // Keyed by the type's string value. If two entries shared a value, the one
                    // created last would win, and getDeclaredClasses does not promise any order.
                    loginTypes.put(entryInstance.getAccountType().getValue(), entryInstance);
                } catch (Exception e) {
                    // ignore;
                }
            }
        }
    }

    /**
     * Returns the one process-wide instance, so the current account, the registry and the listener
     * list are shared by every caller.
     */
    public static LoginManager2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /*
     * 使用第三方账号进行登录.
     *
     * @param context
     * @param accountType 第三方账号类型
     */
    public void loginAdditionAccount(final Activity activity, final AccountType accountType, boolean createAccount, String activeCode, final LoginCallback callback) {
        /***第一次登陆次留 */
        InternalInitUtil.logAFEvent(activity, "login", null);
        // Runs before the task starts, so every attempt updates the retention bookkeeping, whether
        // it later succeeds, fails or is cancelled.
        updateRetentionEvents(activity);
        // The active code travels in the parameter field named accountId. LoginAdditionAccountTask
        // reads it back through getAccountId() and passes it on as activeCode.
        LoginAdditionAccountParams params = new LoginAdditionAccountParams(activity, accountType, createAccount,activeCode);
        // The task calls startAdditionLogin and turns that method's three callback outcomes into a
        // single TaskResult, which arrives here.
        BaseTask.executeTask(LoginAdditionAccountTask.class, params, new BaseTask.TaskCallback<CommonAccount>() {
            @Override
            public void onFinished(TaskResult<CommonAccount> result) {
                // With a null callback the method returns before any logging, so neither the
                // success event nor the failure event is recorded.
                if (callback == null) {
                    return;
                }
                if (result.isSuccess()) {
                    String succeedEvent = "SDK_loginAdditionAccountSucceed";
                    final CommonAccount loginAccount = result.getData();
                    // Double-brace map: an anonymous HashMap subclass whose initializer adds
                    // accountId only when the task returned a non-null account.
                    BranelinSDKEvents.logSDKInfo(succeedEvent, new HashMap<String, String>() {
                        {
                            if (loginAccount != null) {
                                put("accountId", loginAccount.getGameAccountId());
                            }
                        }
                    }, new BranelinSDKModuleInfo("sdk", "login"));
                    callback.onSuccess(result.getData());
                } else {
                    String failEvent = "SDK_loginAdditionAccountFail";
                    BranelinSDKEvents.logSDKError(failEvent, new HashMap() {
                        {
                            // A raw map, so the error object itself is stored as the value rather
                            // than its string form.
                            put("error", result.getError());
                        }
                    }, result.getError(), new BranelinSDKModuleInfo("sdk", "login"));
                    // Client code 2 is what LoginAdditionAccountTask builds when the flow reports
                    // a cancel. The path is provider onCancel, then callback.onCancel in
                    // startAdditionLogin, then completion.fail(code 2), then this branch, which
                    // calls callback.onCancel(). Any other code is passed to onFail unchanged.
                    if (result.getError().getClientCode() == 2) {
                        callback.onCancel();
                    } else {
                        callback.onFail(result.getError());
                    }
                }
            }
        });
    }


    /**
     * Returns null when no entry was registered for the type's value. For DEVICE each lookup
     * returns a new DeviceLoginHandler; the other entries return what the provider classes'
     * getInstance gives.
     */
    private AccountAuthenticator findAuthenticator(AccountType accountType) {
        LoginTypeProvider entry = loginTypes.get(accountType.getValue());
        if (entry == null) {
            return null;
        }
        return entry.getLoginHandler();
    }

    /**
     * 添加一个账号变更的监听者。
     *
     * @param listener
     */
    public void addAccountChangeListener(AccountChangeListener listener) {
        // Added listeners stay registered until removed explicitly.
        accountChangeListeners.add(listener);
    }

    /**
     * 删除一个账号变更的监听者。
     *
     * @param listener
     */
    public void removeAccountChangeListener(AccountChangeListener listener) {
        // Removing a listener that was never added changes nothing.
        accountChangeListeners.remove(listener);
    }


    /** 第一次登陆留存,将日期做统计 */
    private void updateRetentionEvents(Context ctx) {

        // A missing value reads as null. If any of the three is blank, the block below treats this
        // as the first login and rewrites all three.
        String date_two = PreferencesUtil.getString(ctx, PREF_LOGIN_PRE, KEY_NEXT_TWO_DATE, null);
        String date_three = PreferencesUtil.getString(ctx, PREF_LOGIN_PRE, KEY_NEXT_THREE_DATE, null);
        String date_seven = PreferencesUtil.getString(ctx, PREF_LOGIN_PRE, KEY_NEXT_SEVEN_DATE, null);


        // Matching is exact string equality on yyyyMMdd. SimpleDateFormat uses the device's
        // default time zone, so a day boundary follows local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis());
        String today = sdf.format(date);
        // The first login only stores the target days and returns, so it never sends a retention
        // event itself.
        if (StringUtil.isBlank(date_two) || StringUtil.isBlank(date_three) || StringUtil.isBlank(date_seven)) {
            //date_two
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // A fresh Calendar for each offset keeps the additions from adding up. Calendar is
            // lenient by default, so the day after the last day of a month rolls over to the first
            // of the next month.
            c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
            PreferencesUtil.putString(ctx, PREF_LOGIN_PRE, KEY_NEXT_TWO_DATE, sdf.format(c.getTime()));
            //date_seven
            c = Calendar.getInstance();
            c.setTime(date);
            // The seventh-day key gets D+6, counting the first login day as day one, just as the
            // two-day key gets D+1.
            c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 6);
            PreferencesUtil.putString(ctx, PREF_LOGIN_PRE, KEY_NEXT_SEVEN_DATE, sdf.format(c.getTime()));
            //date_three
            c = Calendar.getInstance();
            c.setTime(date);
            // The three-day key gets D+2. It is written last, but the order does not matter,
            // because all three keys are written before any of them is read again.
            c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 2);
            PreferencesUtil.putString(ctx, PREF_LOGIN_PRE, KEY_NEXT_THREE_DATE, sdf.format(c.getTime()));

            return;
        }

        // The event fires only when today equals the stored day exactly. A login on any other day
        // leaves the flag false, and once that day is past the date can no longer match, so the
        // event is never sent.
        if (!PreferencesUtil.getBoolean(ctx, PREF_LOGIN_PRE, KEY_FINISH_TWO_RETENTION, false)) {
            if (date_two.equals(today)) {
                // The flag is written before the events are sent, so another login on the same day
                // does not send them again.
                PreferencesUtil.putBoolean(ctx, PREF_LOGIN_PRE, KEY_FINISH_TWO_RETENTION, true);
                String eventNameTwo = "sdk_login_retention_2";
                LogUtil.i("logAFEvent---eventName:" + eventNameTwo);
                InternalInitUtil.logAFEvent(ctx, eventNameTwo, null);
                // The D+1 day sends two events: sdk_login_retention_2 through InternalInitUtil and
                // the custom event 1dayRetention.
                BranelinSDKEvents.logCustomEvent("1dayRetention",null);
            } else {
                LogUtil.i("logAFEvent---no next two");
            }


        } else {
            LogUtil.i("logAFEvent---sdk_login_retention_2 had logged");
        }


        if (!PreferencesUtil.getBoolean(ctx, PREF_LOGIN_PRE, KEY_FINISH_THREE_RETENTION, false)) {
            // Same exact-day rule applied to the D+2 date, with the same single-send flag.
            if (date_three.equals(today)) {
                PreferencesUtil.putBoolean(ctx, PREF_LOGIN_PRE, KEY_FINISH_THREE_RETENTION, true);
                String eventNameThree = "sdk_login_retention_3";
                LogUtil.i("logAFEvent---eventName:" + eventNameThree);
                InternalInitUtil.logAFEvent(ctx, eventNameThree, null);
                // The D+2 day sends sdk_login_retention_3 and the custom event 3dayRetention.
                BranelinSDKEvents.logCustomEvent("3dayRetention",null);

            } else {
                LogUtil.i("logAFEvent---no next three");
            }

        } else {
            LogUtil.i("logAFEvent---sdk_login_retention_3 had logged");
        }

        if (!PreferencesUtil.getBoolean(ctx, PREF_LOGIN_PRE, KEY_FINISH_SEVEN_RETENTION, false)) {
            // Same rule for the D+6 date. The three checks are independent, so one login can fire
            // at most the one whose day matches today.
            if (date_seven.equals(today)) {
                PreferencesUtil.putBoolean(ctx, PREF_LOGIN_PRE, KEY_FINISH_SEVEN_RETENTION, true);
                String eventNameSeven = "sdk_login_retention_7";
                LogUtil.i("logAFEvent---eventName:" + eventNameSeven);
                InternalInitUtil.logAFEvent(ctx, eventNameSeven, null);
                // The D+6 day sends sdk_login_retention_7 and the custom event 7dayRetention.
                BranelinSDKEvents.logCustomEvent("7dayRetention",null);
            } else {
                LogUtil.i("logAFEvent---no next seven");
            }

        } else {
            LogUtil.i("logAFEvent---sdk_login_retention_7 had logged");
        }

    }


    /**
     * 获取当前登录了的游戏账号
     *
     * @return
     */
    public CommonAccount getCurrentAccount() {
        // Returns the in-memory field only. It is null before the first successful server login in
        // this process, and also after a success reply whose data could not be parsed.
        return currentAccount;
    }

    public void setCurrentAccount(CommonAccount currentAccount){
        // Replaces only the in-memory field. AccountStore, the request headers and the listeners
        // are left unchanged.
        this.currentAccount = currentAccount;
    }



    /**
     * 使用手机号和验证码进行登录.
     *
     * @param activity
     * @param phoneNumber
     * @param code
     * @param callback
     */
    public void loginWithMobileCode(Activity activity, String phoneNumber, String code, boolean codeLogin, String activeCode, boolean oneClickLogin, boolean createAccount, LoginCallback callback) {
        // One-click login skips the check, so phoneNumber and code may be null in that mode and
        // are passed to configure as they are.
        if (!oneClickLogin) {
            if (phoneNumber == null || code == null) {
                // phoneNumber or code is null;
                callback.onFail(BranelinSDKError.newBuilder(10060)
                        .setClientMessage("phoneNumber is null or code is null")
                        .build());
                return;
            }
        }
        // The mobile settings are stored before the shared login flow starts, because that flow
        // resolves MOBILE to MobileLoginManager.getInstance() as its authenticator.
        MobileLoginManager.configure(phoneNumber,
                code,
                codeLogin,
                oneClickLogin);

        // Runs the same task-based flow as any other provider, including the retention update and
        // the mapping of client code 2 to onCancel.
        loginAdditionAccount(activity, AccountType.MOBILE, createAccount, activeCode, callback);
    }

    /**
     * Entered only from LoginAdditionAccountTask. It finds the provider, runs its login and then
     * exchanges the provider result for an account at the server.
     */
    private void startAdditionLogin(final Activity activity, final AccountType accountType, final boolean createAccount, String activeCode, final LoginCallback callback) {
        BranelinSDKEvents.logSDKInfo("SDK_loginAdditionAccount", new HashMap<String, String>() {
            {
                // The double-brace map records "empty" when no account type was given, so the log
                // entry is written even then.
                put("accountType", accountType == null ? "empty" : accountType.getValue());
            }
        }, new BranelinSDKModuleInfo("sdk", "login"));

        AccountAuthenticator authenticator = findAuthenticator(accountType);
        // No registered entry for the type: fails with 10025 before any provider login is started.
        if (authenticator == null) {
            if (callback != null) {
                callback.onFail(BranelinSDKError.newBuilder(10025)
                        .setClientMessage("BaseAdditionLoginManager not found for " + accountType).build());
            }
            return;
        }

        authenticator.login(activity, new AccountAuthenticator.LoginCallback() {
            @Override
            public void onSuccess(AuthAccount result) {
                // 使用第三方登录成功，拿着token去登录SDK服务器
                if (result != null) {
                    // The provider may return null. In that case loginSdkServer fails with 10020
                    // "SdkLoginInfoEmpty".
                    LogUtil.e("testLog CmdLogin onSucceed:" + result.getAccountId());
                }
                // Only this path goes through loginSdkAccount, which turns on retry-on-5005 for
                // the server login.
                loginSdkAccount(activity, result, createAccount, activeCode, callback);
            }

            @Override
            public void onCancel() {
                LogUtil.e("testLog loginAdditionAccount onCancel");
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LogUtil.e("testLog loginAdditionAccount onFail:" + error.toString());
                // Provider error 10012 starts a relogin that uses the stored relogin token. The
                // account id is null here, so only the account type has to match the stored
                // account.
                if (error.getClientCode() == 10012) {
                    reloginWithAccountType(activity, accountType, callback);
                } else {
                    if (callback != null)
                        callback.onFail(error);
                }
            }
        });
    }

    private void reloginWithAccountType(Context context, AccountType accountType, LoginCallback callback) {
        // Passes a null account id, so startReloginFlow skips its id check.
        startReloginFlow(context, accountType, null, callback);
    }

    /**
     * 重新登录流程
     *
     * @param context
     * @param accountType
     * @param accountid
     */
    private void startReloginFlow(Context context, final AccountType accountType, String accountid, LoginCallback callback) {
        // Replays the last stored account's relogin token at the server. The wrapper callback logs
        // every outcome before forwarding it.
        LogUtil.e("testLogstartReloginFlow accountType：" + accountType + " accountId：" + accountid);

        BranelinSDKEvents.logSDKInfo("SDK_startReloginFlow", new HashMap() {
            {
                put("accounttype", accountType == null ? "empty" : accountType.getValue());
            }
        }, new BranelinSDKModuleInfo("sdk", "login"));

        // Every outcome passes through this wrapper, including the early rejections below, so each
        // one is logged before the caller's callback runs.
        final LoginCallback callbackWrapper = new LoginCallback() {
            @Override
            public void onSuccess(CommonAccount loginAccount) {

                BranelinSDKEvents.logSDKInfo("SDK_startReloginFlowSucceed", new HashMap() {
                    {
                        put("sdkAccountid", loginAccount.getGameAccountId());
                    }
                }, new BranelinSDKModuleInfo("sdk", "login"));

                if (callback != null) {
                    callback.onSuccess(loginAccount);
                }
            }

            @Override
            public void onCancel() {

                BranelinSDKEvents.logSDKInfo("SDK_startReloginFlowCancel", new BranelinSDKModuleInfo("sdk", "login"));

                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {

                BranelinSDKEvents.logSDKError("SDK_startReloginFlowFail", new HashMap() {
                    {
                        // A null error is logged as "empty" and is still forwarded as null.
                        put("error", error == null ? "empty" : error.toString());
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "login"));

                if (callback != null) {
                    callback.onFail(error);
                }
            }
        };

        //检查是否登录过游戏
        final CommonAccount lastAccount = AccountStore.getInstance(context).getLatestAccount();
        // Three checks, each failing through the wrapper. No stored account gives 10021. A stored
        // account not linked to the type gives 10025. An id that is given but not linked to that
        // account gives 10020.
        if (lastAccount == null) {
            callbackWrapper.onFail(BranelinSDKError.newBuilder(10021)
                    .setClientMessage("reloginErrorLastAccountEmpty").build());
            return;
        }
        LogUtil.d("testLoglastAccount:" + lastAccount.toJsonString());
        // 检查是否是上次用的账号
        if (!lastAccount.hasLinkedAccountType(accountType)) {// 根据账号类型判断
            callbackWrapper.onFail(BranelinSDKError.newBuilder(10025)
                    .setClientMessage("reloginErrorLastAccountTypeError").build());
            return;
        }
        // A blank or null id skips this check. A non-blank id, as passed after a 5005 reply, must
        // be linked to the stored account.
        if (!StringUtil.isBlank(accountid)) {// 根据账号id判断
            if (!lastAccount.hasLinkedAccountId(accountid)) {
                callbackWrapper.onFail(BranelinSDKError.newBuilder(10020)
                        .setClientMessage("reloginErrorLastAccountIdError").build());
                return;
            }
        }
        // accountType一致，没有指定id或者上次登录的账号也属于此id，则进入重新登录流程
        AccountInfo lastAccountInfo = new AccountInfo() {
            @Override
            public JSONObject toJson() {
                // The server receives the stored relogin token as the auth params. A JSONException
                // leaves an empty object instead of failing the flow.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("relogin_token", lastAccount.getReloginInfo().getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            @Override
            public String getAccountId() {
                // The id and type come from the stored relogin info, not from the requested
                // accountType, so the server login may run under the stored type.
                return lastAccount.getReloginInfo().getAccountId();
            }

            @Override
            public AccountType getAccountType() {
                // 使用上次的账号去登录
                return lastAccount.getReloginInfo().getAccountType();
            }

            @Override
            public String getAuthType() {
                // Auth method name sent in place of a provider's own auth type.
                return "RELOGIN_AUTH";
            }
        };
        // createAccount is false and there is no active code, so a relogin never creates an
        // account. retryIfRelogin is false, so a 5005 reply here ends in error 10014 instead of
        // starting yet another relogin.
        loginSdkServer(context, lastAccountInfo, false, null, callbackWrapper, false);
    }


    /**
     * 使用手机号和验证码进行绑定.
     *
     * @param activity
     * @param phoneNumber
     * @param code
     * @param callback
     */

    public void loginMobileNumber(Activity activity, String phoneNumber, String code, boolean oneClickLogin, BindCallback callback) {
        // Same input rule as loginWithMobileCode, but a failure here reports 10068.
        if (!oneClickLogin) {

            if (phoneNumber == null || code == null) {
                // phoneNumber or code is null;
                callback.onFail(BranelinSDKError.newBuilder(10068)
                        .setClientMessage("phoneNumber is null or code is null")
                        .build());
                return;
            }
        }
        // The third argument is always true here, unlike the caller-chosen codeLogin flag in the
        // login path.
        MobileLoginManager.configure(phoneNumber,
                code,
                true,
                oneClickLogin);
        // Runs the bind flow for MOBILE. The mobile handler reads its settings from the values
        // configured just above.
        bindAdditionAccount(activity, AccountType.MOBILE, callback);
    }

    /**
     * 绑定一个第三方账号
     *
     * @param activity
     * @param accountType
     * @param callback
     */
    public void bindAdditionAccount(final Activity activity, final AccountType accountType, final BindCallback callback) {

        // Binds a further provider account to the logged-in account. The wrapper logs each
        // outcome, and on success it also clears the stored visitor id key.
        BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccount", new HashMap() {
            {
                put("bindAccountType", accountType == null ? "empty" : accountType.getValue());
            }
        }, new BranelinSDKModuleInfo("sdk", "login"));

        final BindCallback bindCallback = new BindCallback() {
            @Override
            public void onSuccess() {

                // The visitor id key is removed only after a successful bind, and also when the
                // type turns out to be already linked.
                PreferencesUtil.removeKey(activity, "login_visitor_uuid");

                BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountSucceed", new HashMap() {
                    {
                        put("bindAccountType", accountType == null ? "empty" : accountType.getValue());
                    }
                }, new BranelinSDKModuleInfo("sdk", "login"));

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountCancel", new BranelinSDKModuleInfo("sdk", "login"));
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {

                BranelinSDKEvents.logSDKError("SDK_bindAdditionAccountFail", new HashMap() {
                    {
                        // Unlike the relogin wrapper, this one calls toString on the error
                        // directly.
                        put("error", error.toString());
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "login"));

                if (callback != null) {
                    callback.onFail(error);
                }
            }
        };
        // The authenticator is looked up before the account is checked, so an unregistered type
        // fails with 10025 even when no user is logged in.
        AccountAuthenticator authenticator = findAuthenticator(accountType);
        if (authenticator == null) {
            bindCallback.onFail(BranelinSDKError.newBuilder(10025)
                    .setClientMessage("BaseAdditionLoginManager not found for " + accountType)
                    .build());
            return;
        }

        // 已绑定过此类型的账号则直接视为绑定成功
        CommonAccount lastAccount = AccountStore.getInstance(activity).getCurrentAccount();
        // A type that is already linked ends the bind at once: success and listener notification
        // happen without any provider or server call.
        if (lastAccount != null && lastAccount.hasLinkedAccountType(accountType)) {
            bindCallback.onSuccess();
            notifyAccountChangeListeners();
            return;
        }

        // Reached with either no account or an account that lacks this type. The null case fails
        // with 10021 before any provider login starts.
        if (lastAccount == null) {
            bindCallback.onFail(BranelinSDKError.newBuilder(10021)
                    .setClientMessage("had not Login")
                    .build());
            return;
        }
        // Cancel and failure from the provider go to the wrapper unchanged. There is no relogin on
        // 10012 in the bind path.
        authenticator.login(activity, new AccountAuthenticator.LoginCallback() {
            @Override
            public void onSuccess(AuthAccount result) {
                // 使用第三方登录成功，拿着token去绑定
                if (result != null) {
                    LogUtil.e("testLog bind onSucceed:" + result.getAccountId());
                }
                // The provider may return null. In that case bindAccountAtSdkServer fails with
                // 10026.
                bindAccountAtSdkServer(result, bindCallback);
            }

            @Override
            public void onCancel() {
                bindCallback.onCancel();
            }

            @Override
            public void onFail(BranelinSDKError error) {
                bindCallback.onFail(error);
            }
        });
    }

    /**
     * Logs in with the device id, with createAccount true and no active code. The DEVICE entry's
     * handler succeeds at once, so only the server call can fail.
     */
    public void loginAsDevice(Activity activity, LoginCallback callback) {
        loginAdditionAccount(activity, AccountType.DEVICE, true, null, callback);
    }

    /**
     * Sends a link request for a provider account to the server and updates the local account on
     * success. Note the key linked_account, where login uses link_account.
     */
    private void bindAccountAtSdkServer(AuthAccount loginInfo, final BindCallback callback) {
        BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountAtSdkServer", new HashMap() {
            {
                if (loginInfo != null) {
                    put("additonAccountType", loginInfo.getAccountType());
                    put("additonAccountId", loginInfo.getAccountId());
                }
            }
        }, new BranelinSDKModuleInfo("sdk", "login"));
        // Checked after the log call, whose map simply leaves out both fields when loginInfo is
        // null.
        if (loginInfo == null) {
            if (callback != null)
                callback.onFail(BranelinSDKError.newBuilder(10026)
                        .setClientMessage("BindError AdditionAccountEmpty")
                        .build());
            return;
        }
        // The request is built as
        // {"linked_account":{"type","id","auth":{"method","params"}},"timestamp"}. Each put has
        // its own catch, so one failing field does not stop the others from being added.
        JSONObject jsonRequestObject = new JSONObject();
        JSONObject linkAccountObject = new JSONObject();
        JSONObject authObj = new JSONObject();
        try {
            authObj.put("method", loginInfo.getAuthType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            authObj.put("params", loginInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The AccountType object itself is stored. When the request is serialised, org.json
            // writes it as a string through its toString().
            linkAccountObject.put("type", loginInfo.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // org.json's put removes the key when the value is null, so a null id leaves the field
            // out.
            linkAccountObject.put("id", loginInfo.getAccountId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            linkAccountObject.put("auth", authObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonRequestObject.put("linked_account", linkAccountObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The timestamp is in whole seconds. For example, 1,700,000,123,456 ms becomes
            // 1,700,000,123.
            jsonRequestObject.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called on the finished object, after every field and the timestamp are in place and
        // before it is turned into the request string.
        WebUtil.encryptSHA256(jsonRequestObject);

        // 到sdk服务器绑定账号
        ApiHostManager.accountService().create(LinkApi.class).request(HeaderManager.getInstance().getHeadersMap(), jsonRequestObject.toString()).enqueue(new ResultCallback<ApiResult>() {

            @Override
            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                // A successful HTTP response is judged further by the body's status. A failed HTTP
                // response falls through to the 10013 branch.
                if (response.isSuccessful()) {
                    LogUtil.e("testLogbindAccount onResponse：" + response.body().toString());
                    if (RequestParams.isSuccess(response.body().getStatus())) {
                        // A success status whose message is "linked before" is reported as error
                        // 5, "has link before".
                        if ("linked before".equals(response.body().getStatus().getMessage())) {
                            if (callback != null) {
                                callback.onFail(BranelinSDKError.newBuilder(5)
                                        .setClientMessage("has link before")
                                        .build());
                                return;
                            }
                        }
                        // The link is added to both the in-memory account and the store's current
                        // account. The in-memory account is then written back as the store's
                        // current account, so both carry the new link.
                        currentAccount.addLinkAccount(loginInfo);

                        AccountStore.getInstance(null).getCurrentAccount().addLinkAccount(loginInfo);
                        AccountStore.getInstance(null).setCurrentAccount(currentAccount, true);

                        BranelinSDKEvents.logSDKInfo("game_account_link_client", new HashMap<String, String>() {
                            {
                                put("account_type", loginInfo.getAccountType().toString());
                                put("game_account_id", loginInfo.getAccountId());
                            }
                        }, new BranelinSDKModuleInfo("sdk", "login"));

                        if (callback != null) {
                            callback.onSuccess();
                        }
                        // Listeners run only after the caller's callback has returned.
                        notifyAccountChangeListeners();
                    } else {
                        if (callback != null) {
                            // A non-success reply fails with 10014. A reply with no status gives
                            // "BindSDKStateEmpty"; otherwise the server's code and message go into
                            // the domain fields.
                            if (response.body().getStatus() == null) {
                                callback.onFail(BranelinSDKError.newBuilder(10014)
                                        .setClientMessage("BindError BindSDKStateEmpty")
                                        .build());
                            } else {
                                callback.onFail(BranelinSDKError.newBuilder(10014)
                                        .setClientMessage("BindError BindSDKCodeError")
                                        .setDomainCode(response.body().getStatus().getCode())
                                        .setDomainMessage(response.body().getStatus().getMessage())
                                        .build());
                            }

                        }
                    }
                } else {
                    if (callback != null) {
                        // If reading the error body throws or returns null, the domain message
                        // falls back to "loginHttpCodeError".
                        String errString = null;
                        try {
                            errString = response.errorBody();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (errString == null) {
                            errString = "loginHttpCodeError";
                        }
                        callback.onFail(BranelinSDKError.newBuilder(10013)
                                .setClientMessage("BindError BindHttpCodeError")
                                .setDomainCode(response.code())
                                .setDomainMessage(errString)
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                LogUtil.e("testLogloginAccount onFailure");
                t.printStackTrace();
                if (callback != null) {
                    // A transport failure reports 10012. In the bind path this code goes straight
                    // to the caller and starts no relogin.
                    callback.onFail(BranelinSDKError.newBuilder(10012)
                            .setClientMessage("BindError SDKLoginError")
                            .setException(t)
                            .build());
                }
            }
        });

    }

    /**
     * The only caller that allows retry-on-5005. Relogin calls loginSdkServer directly with retry
     * turned off.
     */
    private void loginSdkAccount(Context context, AccountInfo loginInfo, boolean createAccount, String activeCode, LoginCallback callback) {
        loginSdkServer(context, loginInfo, createAccount, activeCode, callback, true);
    }

    /**
     * Exchanges an AccountInfo for a server account. On success it sets the session headers, the
     * stored account, the last login type and the in-memory current account, then notifies
     * everyone. retryIfRelogin decides whether a 5005 reply starts a relogin.
     */
    private void loginSdkServer(final Context context, final AccountInfo loginInfo, final boolean createAccount, String activeCode, final LoginCallback callback, final boolean retryIfRelogin) {
        // A null loginInfo fails with 10020 before anything is logged or sent.
        if (loginInfo == null) {
            if (callback != null) {
                callback.onFail(BranelinSDKError.newBuilder(10020)
                        .setClientMessage("SdkLoginInfoEmpty")
                        .build());
            }
            return;
        }

        BranelinSDKEvents.logSDKInfo("SDK_loginSdkServer", new HashMap() {
            {
                put("accountype", loginInfo.getAccountType().getValue());
                put("accountid", loginInfo.getAccountId());
            }
        }, new BranelinSDKModuleInfo("sdk", "login"));

        // UNKNOWN is rejected with 10026, after the log entry has been written.
        if (AccountType.UNKNOWN.equals(loginInfo.getAccountType())) {
            if (callback != null) {
                callback.onFail(BranelinSDKError.newBuilder(10026)
                        .setClientMessage("cannotLoginWithUnknowAccuntType")
                        .build());
            }
            return;
        }
        // The request is built as
        // {"link_account":{"type","id"?,"auth":{"method","params"},"active_code"?},"timestamp","create_account":1|0}.
        // Each field has its own catch.
        JSONObject jsonRequestObject = new JSONObject();
        JSONObject linkAccountObject = new JSONObject();
        JSONObject authObj = new JSONObject();
        try {
            authObj.put("method", loginInfo.getAuthType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            authObj.put("params", loginInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linkAccountObject.put("type", loginInfo.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The id is added only when present, so a provider that supplies no id still produces a
        // valid request.
        if (loginInfo.getAccountId() != null) {
            try {
                linkAccountObject.put("id", loginInfo.getAccountId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            linkAccountObject.put("auth", authObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // active_code is sent only when it is not blank, so null and "" both leave the key out.
        if (!StringUtil.isBlank(activeCode)) {
            try {
                linkAccountObject.put("active_code", activeCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            jsonRequestObject.put("link_account", linkAccountObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonRequestObject.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The boolean is sent as 1 or 0, not as true or false.
            jsonRequestObject.put("create_account", createAccount ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same call as in bind, made after create_account, the last field, has been added.
        WebUtil.encryptSHA256(jsonRequestObject);

        LogUtil.e("testLogloginSdkAccount accountType:" + loginInfo.getAccountType());

        // 拿sdk账号去登录sdk服务器
        ApiHostManager.accountService().create(LoginApi.class).request(HeaderManager.getInstance().getHeadersMap(), jsonRequestObject.toString()).enqueue(new ResultCallback<ApiResult>() {

            @Override
            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                LogUtil.e("testLogloginAccount onResponse 0");
                if (response.isSuccessful()) {
                    LogUtil.e("testLogloginAccount onResponse：" + response.body().toString());
                    if (RequestParams.isSuccess(response.body().getStatus())) {
                        // The field is overwritten before the null check, so a parse failure also
                        // clears the previous current account.
                        currentAccount = CommonAccount.parseLoginAccount(response.body().getData());
                        if (currentAccount == null) {
                            callback.onFail(BranelinSDKError.newBuilder(10015)
                                    .setClientMessage("LoginSDKParseServiceInfoError")
                                    .build());
                            return;
                        }

                        BranelinSDKEvents.logSDKInfo("game_account_login_client", new HashMap<String, String>() {
                            {
                                put("account_type", loginInfo.getAccountType().toString());
                                put("game_account_id", loginInfo.getAccountId());
                            }
                        }, new BranelinSDKModuleInfo("sdk", "login"));
                        // Stored in the shared HeaderManager, so later requests built from
                        // getHeadersMap() carry this session token and game account id.
                        HeaderManager.getInstance().putHeader("session-token", currentAccount.getSessionToken());
                        HeaderManager.getInstance().putHeader("game-account-id", currentAccount.getGameAccountId());

                        // CUSTOM_SVC logins store the account with flag false and leave the last
                        // login type alone. Every other type stores with flag true and records its
                        // type.
                        if(!AccountType.CUSTOM_SVC.getValue().equals(loginInfo.getAccountType().getValue())){
                            AccountStore.getInstance(context).setCurrentAccount(currentAccount, true);
                            saveLastLoginType(context, loginInfo.getAccountType());
                        }else{
                            AccountStore.getInstance(context).setCurrentAccount(currentAccount, false);
                            LogUtil.d("Custom_SVC_login");
                        }

                        // The caller is told before the listeners, and before the customer and
                        // serve-state hooks run.
                        if (callback != null) {
                            callback.onSuccess(currentAccount);
                        }
                        notifyAccountChangeListeners();
                        CustomerManager.getInstance().onLogin();
                        // Starts the serve-state loop after each successful login.
                        ServeStateManager.getInstance(context).startLoop();
                    } else {
                        // A reply with no status fails with 10014 "LoginSDKStateEmpty" and is
                        // logged as sdk_login_failed with code 10014.
                        if (response.body().getStatus() == null) {
                            if (callback != null) {
                                callback.onFail(BranelinSDKError.newBuilder(10014)
                                        .setClientMessage("LoginSDKStateEmpty")
                                        .build());
                            }

                            BranelinSDKEvents.logCustomEvent("sdk_login_failed", new HashMap<String, String>() {
                                {
                                    put("loginType", loginInfo.getAccountType().getValue());
                                    put("code", "10014");
                                    put("errorMsg", "LoginSDKStateEmpty");
                                }
                            });

                        } else {
                            BranelinSDKEvents.logCustomEvent("sdk_login_failed", new HashMap<String, String>() {
                                {
                                    put("loginType", loginInfo.getAccountType().getValue());
                                    put("code", String.valueOf(response.body().getStatus().getCode()));
                                    put("errorMsg", response.body().getStatus().getMessage());
                                }
                            });

                            // A 5005 reply in a first-pass login starts a relogin with both type
                            // and id. The stored account must then be linked to that id, or the
                            // caller gets 10020.
                            if (retryIfRelogin && response.body().getStatus().getCode() == 5005) {
                                // A forwarding callback, so the caller sees the relogin's outcome
                                // as the outcome of this login.
                                startReloginFlow(context, loginInfo.getAccountType(), loginInfo.getAccountId(), new LoginCallback() {
                                    @Override
                                    public void onSuccess(CommonAccount loginAccount) {
                                        if (callback != null)
                                            callback.onSuccess(loginAccount);
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (callback != null)
                                            callback.onCancel();
                                    }

                                    @Override
                                    public void onFail(BranelinSDKError error) {
                                        if (callback != null)
                                            callback.onFail(error);
                                    }
                                });
                            } else {
                                // Any other status code gives 10014 "LoginSDKCodeError", with the
                                // server's code and message attached.
                                if (callback != null) {
                                    callback.onFail(BranelinSDKError.newBuilder(10014)
                                            .setClientMessage("LoginSDKCodeError")
                                            .setDomainCode(response.body().getStatus().getCode())
                                            .setDomainMessage(response.body().getStatus().getMessage())
                                            .build());
                                }
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        // A non-2xx response gives 10013. The domain code is the HTTP status, and
                        // the message is the error body or "loginHttpCodeError".
                        String errString = null;
                        try {
                            errString = response.errorBody();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (errString == null) {
                            errString = "loginHttpCodeError";
                        }
                        callback.onFail(BranelinSDKError.newBuilder(10013)
                                .setClientMessage("LoginHttpCodeError")
                                .setDomainCode(response.code())
                                .setDomainMessage(errString)
                                .build());
                    }

                    // The failure event is logged whether or not a callback was given. It reads
                    // the error body again, and uses "" when that is null.
                    BranelinSDKEvents.logCustomEvent("sdk_login_failed", new HashMap<String, String>() {
                        {
                            put("loginType", loginInfo.getAccountType().getValue());
                            put("code", String.valueOf(response.code()));
                            put("errorMsg", response.errorBody() == null ? "" : response.errorBody().toString());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                // A transport failure gives 10012 with the exception attached. This is not the
                // provider's 10012, so it does not start a relogin.
                LogUtil.e("testLogloginAccount onFailure");
                t.printStackTrace();
                if (callback != null) {
                    callback.onFail(BranelinSDKError.newBuilder(10012)
                            .setClientMessage("SDKLoginError")
                            .setException(t)
                            .build());
                }

                BranelinSDKEvents.logCustomEvent("sdk_login_failed", new HashMap<String, String>() {
                    {
                        put("loginType", loginInfo.getAccountType().getValue());
                        put("code", "10012");
                        put("errorMsg", t.toString());
                    }
                });
            }
        });
    }

    /**
     * Any Throwable, including one from a null accountType, is swallowed, so a successful login
     * never fails because of this write.
     */
    private void saveLastLoginType(Context context, AccountType accountType) {
        try {
            PreferencesUtil.putString(context, LAST_LOGIN_PREF_NAME, LAST_LOGIN_TYPE_KEY, accountType.getValue());
        } catch (Throwable t) {
            // ignore;
        }
    }

    /**
     * Returns null when the context is null or nothing has been stored. Otherwise it returns
     * AccountType.fromValue of the stored string. Each call also logs the result.
     */
    public AccountType getLastLoginType(Context context) {
        AccountType lastAccountType = null;
        if (context != null) {
            String type = PreferencesUtil.getString(context, LAST_LOGIN_PREF_NAME, LAST_LOGIN_TYPE_KEY, null);
            if (!StringUtil.isBlank(type)) {
                lastAccountType = AccountType.fromValue(type);
            }
        }

        // A final copy, so the anonymous map initializer can capture the value.
        final AccountType lastAccountType2 = lastAccountType;
        Map<String, String> property = new HashMap<String, String>() {
            {
                if (lastAccountType2 != null) {
                    put("lastAccountType", lastAccountType2.getValue());

                } else {
                    put("lastAccountType", "notFound");
                }
            }
        };
        BranelinSDKEvents.logSDKInfo("SDK_getLastLoginType", property, new BranelinSDKModuleInfo("sdk", "login"));
        return lastAccountType;
    }

    /**
     * Result of a login attempt. Through loginAdditionAccount, an error with client code 2 is also
     * delivered as onCancel.
     */
    public interface LoginCallback {
        void onSuccess(CommonAccount account);

        void onCancel();

        void onFail(BranelinSDKError error);
    }

    /**
     * Result of a bind attempt. onSuccess carries no account, and callers read the updated account
     * from AccountStore or getCurrentAccount.
     */
    public interface BindCallback {
        void onSuccess();

        void onCancel();

        void onFail(BranelinSDKError error);
    }

    /**
     * Has no code of its own. The constructor finds its nested classes by reflection, so each one
     * must implement LoginTypeProvider and keep a no-argument constructor, or it is skipped.
     */
    static class LoginTypeRegistry {
        static class CustomSvcEntry implements LoginTypeProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.CUSTOM_SVC;
            }

            @Override
            public AccountAuthenticator getLoginHandler() {
                // CUSTOM_SVC authenticates through DeviceLoginProvider's shared instance, not
                // through the DeviceLoginHandler used by DEVICE.
                return DeviceLoginProvider.getInstance();
            }
        }

        static class TouristEntry implements LoginTypeProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.TOURIST;
            }

            @Override
            public AccountAuthenticator getLoginHandler() {
                return TouristLoginManager.getInstance();
            }
        }

        static class EmailEntry implements LoginTypeProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.EMAIL;
            }

            @Override
            public AccountAuthenticator getLoginHandler() {
                return EmailLoginProvider.getInstance();
            }
        }

        static class MobileEntry implements LoginTypeProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.MOBILE;
            }

            @Override
            public AccountAuthenticator getLoginHandler() {
                return MobileLoginManager.getInstance();
            }
        }

        static class TwitterEntry implements LoginTypeProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.TWITTER;
            }

            @Override
            public AccountAuthenticator getLoginHandler() {
                return TwitterLoginClient.getInstance();
            }
        }

        static class FacebookEntry implements LoginTypeProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.FACEBOOK;
            }

            @Override
            public AccountAuthenticator getLoginHandler() {
                return FacebookLoginProvider.getInstance();
            }
        }

        static class WeChatEntry implements LoginTypeProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.WECHAT;
            }

            @Override
            public AccountAuthenticator getLoginHandler() {
                return WeChatLoginManager.getInstance();
            }
        }

        static class DeviceEntry implements LoginTypeProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.DEVICE;
            }

            @Override
            public AccountAuthenticator getLoginHandler() {
                // A new handler is made on each lookup. It holds no state, so every instance
                // behaves the same.
                return new DeviceLoginHandler();
            }
        }

        static class VivoEntry implements LoginTypeProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.VIVO_NET;
            }

            @Override
            public AccountAuthenticator getLoginHandler() {
                return VivoLoginManager.getInstance();
            }

        }

        static class OppoEntry implements LoginTypeProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.OPPO_NET;
            }

            @Override
            public AccountAuthenticator getLoginHandler() {
                return OppoLoginClient.getInstance();
            }

        }

        static class GooglePlayGameEntry implements LoginTypeProvider {
            @Override
            public AccountType getAccountType() {
                return AccountType.GOOGLE_PLAY_GAME;
            }

            @Override
            public AccountAuthenticator getLoginHandler() {
                return GoogleLoginManager.getInstance();
            }
        }

    }

    /**
     * Pairs an account type with the authenticator that serves it. The registry key is
     * getAccountType().getValue().
     */
    interface LoginTypeProvider {
        AccountType getAccountType();

        AccountAuthenticator getLoginHandler();
    }


    /**
     * Task input. getContext() must be an Activity, because the task casts it to one.
     */
    static class LoginAdditionAccountParams extends TaskStartInfo {
        private AccountType accountType;
        private boolean createAccount;
        /**
         * Holds the active code passed in by loginAdditionAccount, not an account id.
         */
        private String accountId;
        LoginAdditionAccountParams(Activity activity, AccountType accountType,boolean createAccount,String accountId) {
            super(activity);
            this.accountType = accountType;
            this.createAccount = createAccount;
            this.accountId = accountId;
        }

        AccountType getAccountType() {
            return accountType;
        }

        String getAccountId() {
            return accountId;
        }

        boolean isCreateAccount() {
            return createAccount;
        }

    }

    /**
     * Bridges the task framework to startAdditionLogin. Success completes with the CommonAccount,
     * and cancel becomes a failure with client code 2.
     */
    public static class LoginAdditionAccountTask extends SingleTask<LoginAdditionAccountParams, CommonAccount> {
        @Override
        protected void doExecute(LoginAdditionAccountParams startInfo, final BaseTask<LoginAdditionAccountParams, CommonAccount>.TaskCompleter completion) {
            // The cast relies on the Activity that loginAdditionAccount put into the params.
            LoginManager2.getInstance().startAdditionLogin((Activity) startInfo.getContext(), startInfo.getAccountType(), startInfo.isCreateAccount(), startInfo.getAccountId(), new LoginCallback() {

                @Override
                public void onSuccess(CommonAccount account) {
                    completion.complete(account);
                }

                @Override
                public void onCancel() {
                    // Code 2 is the marker that loginAdditionAccount turns back into onCancel.
                    completion.fail(BranelinSDKError.newBuilder(2)
                            .setClientMessage("loginCancel")
                            .build());
                }

                @Override
                public void onFail(BranelinSDKError error) {
                    completion.fail(error);
                }
            });
        }

        @Override
        public String getTaskName() {
            return "LoginAdditionAccountTask";
        }
    }

    /**
     * Device identity sent to the server. The device id serves as both account id and token, the
     * auth params are an empty object, and there is no nickname.
     */
    static class DeviceLoginInfo extends AuthAccount<String> {
        String puid = null;
        public DeviceLoginInfo(String puid) {
            this.puid = puid;
        }

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }

        @Override
        public String getAccountId() {
            return puid;
        }

        @Override
        public AccountType getAccountType() {
            return AccountType.DEVICE;
        }

        @Override
        public String getToken() {
            return puid;
        }

        @Override
        public String getNickname() {
            return null;
        }
    }

    /**
     * Authenticates with no UI or network call: login and silentLogin both succeed at once with
     * the device id, and logout always succeeds.
     */
    static class DeviceLoginHandler extends AccountAuthenticator<DeviceLoginInfo> {
        @Override
        public void login(Activity activity, LoginCallback<DeviceLoginInfo> callback) {
            BranelinSDKEvents.logSDKInfo("SDK_DeviceLogin", new HashMap() {
                {
                    // The flag that separates this log entry from the silent one, which otherwise
                    // records the same event name.
                    put("isSilently", Boolean.FALSE);
                }
            }, new BranelinSDKModuleInfo("sdk", "login"));

            if (callback != null) {
                // The callback runs synchronously on the caller's thread, before login returns.
                callback.onSuccess(new DeviceLoginInfo(Puid.getPuid(activity)));
            }

        }

        @Override
        public void logout(Activity activity, LogoutCallback callback) {
            BranelinSDKEvents.logSDKInfo("SDK_DeviceLogout", new BranelinSDKModuleInfo("sdk", "login"));

            if (callback != null) {
                // There is no device state to clear, so logout only logs and reports success.
                callback.onSuccess();
            }

        }

        @Override
        public void silentLogin(Activity activity, LoginCallback<DeviceLoginInfo> callback) {
            BranelinSDKEvents.logSDKInfo("SDK_DeviceLogin", new HashMap() {
                {
                    put("isSilently", Boolean.TRUE);
                }
            }, new BranelinSDKModuleInfo("sdk", "login"));

            if (callback != null) {
                // Same result as login. Only the isSilently value in the log differs.
                callback.onSuccess(new DeviceLoginInfo(Puid.getPuid(activity)));
            }

        }
    }
}
