/*
 * Coordinates sign-in for the SDK: a platform-specific manager, chosen by account type,
 * authenticates the user, and the account it returns is then posted to the SDK account server,
 * whose reply becomes the current session. loginAdditionAccount runs the flow as a task,
 * innerLoginAdditionAccount picks the manager and routes its result to userVerify or to
 * loginSdkAccount, and loginSdkAccount stores the parsed account, sets session headers and starts
 * follow-up loops. Relogin reuses a token saved on the last account, binding links a further
 * platform account to the signed-in one through bindAdditionAccountAtSdk, and linkAccountInfo
 * refreshes the linked list from the server. Per-device retention events and the last login type
 * are kept in shared preferences.
 */
package com.branelin.sdk.login;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.branelin.sdk.config.GameConfigManager;
import com.branelin.sdk.customer.CSerLoopManager;
import com.branelin.sdk.login.BaseAdditionAccount.AccountType;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.login.account_login.AccountLoginManager;
import com.branelin.sdk.login.customsvc.CustomSVCLoginManager;
import com.branelin.sdk.login.device.DeviceLoginManager;
import com.branelin.sdk.login.email.EmailLoginManager;
import com.branelin.sdk.login.facebook.FacebookLoginManager;
import com.branelin.sdk.login.google.GoogleLoginManager;
import com.branelin.sdk.login.hms.HmsLoginManager;
import com.branelin.sdk.login.mobile.MobileLoginManager;
import com.branelin.sdk.login.oppoNet.OppoNetLoginManager;
import com.branelin.sdk.login.twitter.TwitterLoginManager;
import com.branelin.sdk.login.visitor.VisitorLoginManager;
import com.branelin.sdk.login.vivoNet.VivoNetLoginManager;
import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.branelin.sdk.network.UrlManager;
import com.branelin.sdk.network.retrofit2.Call;
import com.branelin.sdk.network.retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.LinkAccountInfoRequest;
import com.branelin.sdk.network.routers.LinkAccountRequest;
import com.branelin.sdk.network.routers.LoginAccountRequest;
import com.branelin.sdk.network.routers.UserVerifyRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.serveState.ServeStateManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonLoginManager {
    /**
     * Preference keys for the yyyyMMdd target dates computed at the first login on this device:
     * one day, two days and six days after that first day.
     */
    private static final String KEY_FIRST_LOGIN_NEXT_TWO_DATE = "first_login_next_two_date";
    private static final String KEY_FIRST_LOGIN_NEXT_THREE_DATE = "first_login_next_three_date";
    private static final String KEY_FIRST_LOGIN_NEXT_SEVEN_DATE = "first_login_next_seven_date";
    /**
     * Flags set once a retention event has been logged, so each of the three events fires at most
     * once per device for as long as these preferences survive.
     */
    private static final String KEY_FINISH_TWO_RETENTION = "finish_two_retention";
    private static final String KEY_FINISH_THREE_RETENTION = "finish_three_retention";
    private static final String KEY_FINISH_SEVEN_RETENTION = "finish_seven_retention";
    /**
     * Preference file for the retention keys above; the last login type lives in the separate file
     * named by PrefLastLoginType.
     */
    private static final String PRE_NAME = "login_pre";
    /**
     * Preference file name and key for the type of the last account that completed an SDK server
     * login; written by setPrefLastLoginType and read by getLastLoginType.
     */
    private final String PrefLastLoginType = "PrefLastLoginType";
    private final String KeyLastLoginType = "lastLoginType";

    /**
     * Callbacks run by notifyLoginFinishListener after a successful SDK login or bind. An
     * ArrayList allows duplicates, so a listener added twice is called twice, and remove drops
     * only one copy.
     */
    private List<OnLoginFinishedListener> listeners = new ArrayList<>();

    /**
     * This manager's own copy of the signed-in account, assigned from the server reply in
     * loginSdkAccount or through setCurrentAccount. It is distinct from CommonAccountManager's
     * current account; the bind path updates both of them.
     */
    private CommonAccount currentAccount = null;

    /**
     * Holder idiom: the singleton is created when getInstance first touches this class, and JVM
     * class initialization makes that creation happen once even with concurrent callers.
     */
    private static class Instance {
        static CommonLoginManager instance = new CommonLoginManager();
    }

    public static CommonLoginManager getInstance() {
        return Instance.instance;
    }

    /**
     * Pairs an account type with the singleton manager that performs that platform's login;
     * implementations are discovered by reflection in the constructor.
     */
    static interface LoginDelegate {
        public AccountType getLoginType();

        public BaseAdditionLoginManager getInstance();
    }

    /**
     * Delegates keyed by AccountType.getName(), filled once in the constructor and only read
     * afterwards.
     */
    private Map<String, LoginDelegate> loginManagerDelegateMap = new HashMap<>();

    /**
     * Returns the platform manager registered under the type's name, or null when no delegate
     * registered it; callers turn null into error 100003. The type's name is read first, so type
     * has to be non-null.
     */
    private BaseAdditionLoginManager getAdditionLoginManager(AccountType type) {
        final LoginDelegate delegate = loginManagerDelegateMap.get(type.getName());
        if (delegate == null) return null;
        return delegate.getInstance();
    }

    /**
     * Container whose nested classes form the registry: the constructor instantiates every class
     * declared here, so adding a login type means adding a nested static class with an accessible
     * no-argument constructor that implements LoginDelegate. Each delegate hands out the manager's
     * singleton instead of creating a new manager.
     */
    static class AdditionLoginManagerDelegate {
        static class AccountLoginDelegate implements LoginDelegate {
            @Override
            public AccountType getLoginType() {
                return AccountType.ACCOUNT_TYPE_ACCOUNT;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return AccountLoginManager.getInstance();
            }
        }

        static class GoogleLoginDelegate implements LoginDelegate {
            @Override
            public AccountType getLoginType() {
                return AccountType.ACCOUNT_TYPE_GOOGLE;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return GoogleLoginManager.getInstance();
            }
        }

        static class OppoNetDelegate implements LoginDelegate {
            @Override
            public AccountType getLoginType() {
                return AccountType.ACCOUNT_TYPE_OPPO_NET;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return OppoNetLoginManager.getInstance();
            }
        }

        static class VivoNetDelegate implements LoginDelegate {
            @Override
            public AccountType getLoginType() {
                return AccountType.ACCOUNT_TYPE_VIVO_NET;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return VivoNetLoginManager.getInstance();
            }
        }

        static class DeviceLoginDelegate implements LoginDelegate {
            @Override
            public AccountType getLoginType() {
                return AccountType.ACCOUNT_TYPE_DEVICE;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return DeviceLoginManager.getInstance();
            }
        }

        static class WeChatLoginDelegate implements LoginDelegate {
            @Override
            public AccountType getLoginType() {
                return AccountType.ACCOUNT_TYPE_WECHAT;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return WeChatLoginManager.getInstance();
            }
        }

        static class FacebookLoginDelegate implements LoginDelegate {
            @Override
            public AccountType getLoginType() {
                return AccountType.ACCOUNT_TYPE_FACEBOOK;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return FacebookLoginManager.getInstance();
            }
        }

        static class TwitterLoginDelegate implements LoginDelegate {
            @Override
            public AccountType getLoginType() {
                return AccountType.ACCOUNT_TYPE_TWITTER;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return TwitterLoginManager.getInstance();
            }
        }

        static class MobileLoginDelegate implements LoginDelegate {
            @Override
            public AccountType getLoginType() {
                return AccountType.ACCOUNT_TYPE_MOBILE;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return MobileLoginManager.getInstance();
            }
        }

        static class EmailLoginDelegate implements LoginDelegate {
            @Override
            public AccountType getLoginType() {
                return AccountType.ACCOUNT_TYPE_EMAIL;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return EmailLoginManager.getInstance();
            }
        }

        static class VisitorLoginDelegate implements LoginDelegate {
            @Override
            public AccountType getLoginType() {
                return AccountType.ACCOUNT_TYPE_VISITOR;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return VisitorLoginManager.getInstance();
            }
        }

        /**
         * Registered like the others, but loginSdkAccount treats this type apart: its account is
         * stored with setCurrentAccount(..., false) and it skips the last-login-type preference
         * and the login event.
         */
        static class CustomSVCLoginDelegate implements LoginDelegate {
            @Override
            public AccountType getLoginType() {
                return AccountType.ACCOUNT_TYPE_CUSTOM_SVC;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return CustomSVCLoginManager.getInstance();
            }
        }

        static class HMSLoginDelegate implements LoginDelegate {
            @Override
            public AccountType getLoginType() {
                return AccountType.ACCOUNT_TYPE_HMS;
            }

            @Override
            public BaseAdditionLoginManager getInstance() {
                return HmsLoginManager.getInstance();
            }
        }

    }

    /**
     * Builds the registry by reflection: getDeclaredClasses lists the nested classes of
     * AdditionLoginManagerDelegate, each is created with its no-argument constructor, and the
     * delegate is stored under its login type's name.
     */
    private CommonLoginManager() {

        final Class[] declaredClasses = AdditionLoginManagerDelegate.class.getDeclaredClasses();
        if (declaredClasses != null) {
            for (final Class delegateClazz : declaredClasses) {
                try {
                    // Any failure here, such as a nested class that is not a LoginDelegate, one
                    // without an accessible no-argument constructor, or one that throws, is
                    // swallowed, so that type stays unregistered and later lookups give 100003. If
                    // two delegates report the same type name the later put wins, and
                    // getDeclaredClasses promises no order.
                    LoginDelegate delegate = (LoginDelegate) delegateClazz.newInstance();
                    loginManagerDelegateMap.put(delegate.getLoginType().getName(), delegate);
                } catch (Exception ignore) {
                }
            }
        }

    }

    /**
     * Returns this manager's field, not CommonAccountManager's current account; the two can differ
     * until a flow updates both.
     */
    public CommonAccount getCurrentAccount() {
        return currentAccount;
    }


    /**
     * Changes only this manager's field; the account stored by CommonAccountManager is not
     * touched.
     */
    public void setCurrentAccount(CommonAccount currentAccount) {
        this.currentAccount = currentAccount;
    }

    /**
     * Phone-number entry point. Unless one-click login is requested, a blank phone number fails at
     * once with 106000. MobileLoginManager.init receives the start info before
     * loginAdditionAccount reaches the mobile manager, and startInfo.getContext() must be an
     * Activity because it is cast.
     */
    public void loginMobileAccount(MobileAuthCodeStartInfo startInfo, LoginListener loginListener)    {
        if (! startInfo.getIsOneClickLogin()){
            if(StringUtil.isBlank(startInfo.getPhoneNumber())) {
                loginListener.onFail(BranelinSDKError.newBuilder(106000)
                        .setClientMessage("Login Error:phoneNumber is null or code is null")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }
        }
        MobileLoginManager.init(startInfo);
        loginAdditionAccount((Activity) startInfo.getContext(), AccountType.ACCOUNT_TYPE_MOBILE,
                startInfo.isCreateAccount(),
                startInfo.getActiveCode(), loginListener);
    }

    /**
     * 账号登录入口
     *
     * @param activity       登录账号的时候需要Activity
     * @param accountType    使用的账号类型 {@link AccountType}
     * @param loginListener  登录监听器
     */
    private void innerLoginAdditionAccount(final Activity activity,
                                      final AccountType accountType,
                                      final boolean createAccount,
                                      final String activeCode,
                                      final LoginListener loginListener) {
        // Runs inside LoginAdditionAccountTask. It looks up the platform manager, runs that
        // platform's login, and then routes the platform account onward; every outcome ends on
        // loginListener, which may be null.
        BranelinSDKEvents.logSDKInfo("SDK_loginAdditionAccount",
            new HashMap() {{
                put("accountType", accountType == null ? "empty" : accountType.getName());
            }}, new BranelinSDKModuleInfo("sdk", "login"));
        // Lookup through the singleton; a type with no registered delegate fails with 100003
        // before any platform login starts.
        BaseAdditionLoginManager additionLoginManager = CommonLoginManager.getInstance().
                getAdditionLoginManager(accountType);
        if (additionLoginManager == null) {
            if (loginListener != null)
                loginListener.onFail(BranelinSDKError.newBuilder(100003)
                    .setClientMessage("BaseAdditionLoginManager not found for " + accountType)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // Platform step. Its result picks the next hop: an account that needs user verification
        // goes to userVerify, any other goes to loginSdkAccount with reloginAble true, so a 5005
        // reply there can start the relogin flow.
        additionLoginManager.login(activity, new BaseAdditionLoginManager.AdditionLoginListener() {
            @Override
            public void onSucceed(BaseAdditionAccount account) {
                if (account == null) return;
                LogUtil.e("testLog CmdLogin onSucceed:" + account.getAccountId());
                // Verified accounts go to the verify endpoint instead; that path returns a
                // CommonAccount built from the verify result and leaves currentAccount, the
                // session headers and the finish listeners untouched.
                if (account.isUserVerify()){
                    userVerify(activity, account, loginListener);
                }else{
                    CommonLoginManager.getInstance().loginSdkAccount(activity, account,
                            createAccount, activeCode, loginListener, true);
                }
            }

            @Override
            public void onFail(BranelinSDKError type) {
                LogUtil.e("testLog loginAdditionAccount onFail:" + type.toString());
                // A platform failure with client code 100010 falls back to relogin with the token
                // saved on the last account of this type; every other failure is passed straight
                // through.
                if (type.getClientCode() == 100010) {
                    startReloginFlow(activity, accountType, loginListener);
                } else {
                    if (loginListener != null)
                        loginListener.onFail(type);
                }
            }

            @Override
            public void onCancel() {
                LogUtil.e("testLog loginAdditionAccount onCancel");
                if (loginListener != null)
                    loginListener.onCancel();
            }
        });
    }


    /**
     * Carries the login arguments through BaseTask, whose base start info receives only the
     * context; that context is later cast back to Activity.
     */
    static class LoginAdditionAccountStartInfo extends BaseTaskStartInfo {
        private AccountType accountType;
        private boolean createAccount;
        private String activeCode;

        LoginAdditionAccountStartInfo(Activity activity,
                                      AccountType accountType,
                                      boolean createAccount,
                                      String activeCode) {
            super(activity);
            this.accountType = accountType;
            this.createAccount = createAccount;
            this.activeCode = activeCode;
        }

        AccountType getAccountType() {
            return accountType;
        }

        boolean isCreateAccount() {
            return createAccount;
        }

        String getActiveCode() {
            return activeCode;
        }
    }

    /**
     * Task wrapper around innerLoginAdditionAccount. The task callback offers only finish and
     * error, so a cancel is encoded as error 100001, and loginAdditionAccount decodes that code
     * back into onCancel.
     */
    public static class LoginAdditionAccountTask extends SingleTask<LoginAdditionAccountStartInfo, CommonAccount> {

        @Override
        protected void onStart(LoginAdditionAccountStartInfo startInfor,
                               BaseTask<LoginAdditionAccountStartInfo, CommonAccount>.CallbackHelper callback) {
            CommonLoginManager.getInstance().innerLoginAdditionAccount((Activity) startInfor.getContext(), startInfor.getAccountType(), startInfor.isCreateAccount(), startInfor.getActiveCode(), new LoginListener() {

                @Override
                public void onSucceed(CommonAccount account) {
                    callback.onFinish(account);
                }

                @Override
                public void onFail(BranelinSDKError type) {
                    callback.onError(type);
                }

                @Override
                public void onCancel() {
                    // Since the code alone signals cancel, a genuine error that carries 100001
                    // also reaches callers of loginAdditionAccount as a cancel.
                    callback.onError(BranelinSDKError.newBuilder(100001)
                            .setClientMessage("Operate Canceled")
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            });
        }

        @Override
        public String getTaskName() {
            return "LoginAdditionAccountTask";
        }
    }

    /**
     * Public entry for platform logins. Retention is evaluated first, on every attempt and before
     * the outcome is known; the login then runs as LoginAdditionAccountTask and its TaskResult is
     * mapped back onto the listener.
     */
    public void loginAdditionAccount(Activity activity,
                                     AccountType accountType,
                                     boolean createAccount,
                                     String activeCode,
                                     LoginListener loginListener) {
        initRetention(activity);
        BaseTask.runTask(LoginAdditionAccountTask.class, new LoginAdditionAccountStartInfo(activity, accountType, createAccount, activeCode), new BaseTask.FinishListner<CommonAccount>() {

            @Override
            public void onFinish(TaskResult<CommonAccount> finishMessage) {
                // Without a listener the task still runs fully, including the SDK server login and
                // its side effects; only the result is dropped.
                if (loginListener == null) return;

                // isFinish marks success; otherwise getErrorResult holds the error, and code
                // 100001 means the task saw a cancel.
                if (finishMessage.isFinish()) {
                    final CommonAccount commonAccount = finishMessage.getFinishResult();
                    BranelinSDKEvents.logSDKInfo("SDK_loginAdditionAccountSucceed",
                        new HashMap() {{
                            if (commonAccount != null) {
                                put("accountId", commonAccount.getGameAccountId());
                            }
                        }}, new BranelinSDKModuleInfo("sdk", "login"));
                    loginListener.onSucceed(finishMessage.getFinishResult());
                } else {
                    BranelinSDKEvents.logSDKError("SDK_loginAdditionAccountFail",
                        new HashMap() {{
                            put("error", finishMessage.getErrorResult());
                        }}, finishMessage.getErrorResult(), new BranelinSDKModuleInfo(
                            "sdk", "login"));
                    int code = finishMessage.getErrorResult().getClientCode();
                    if (code == 100001) {
                        loginListener.onCancel();
                    } else {
                        loginListener.onFail(finishMessage.getErrorResult());
                    }
                }
            }
        });
    }

    /**
     * Relogin sends the relogin token stored on the last account to the SDK server instead of
     * running a fresh platform login. The last account must exist (100004), must hold a link of
     * the requested type (100003) and, when accountId is not blank, a link with that id (100005).
     * Every outcome passes through reloginListener, which logs an event and forwards to the
     * caller.
     */
    private void startReloginFlow(final Context context, final AccountType accountType, final String accountId, final LoginListener loginListener) {
        LogUtil.e("testLogstartReloginFlow accountType：" + accountType + " accountId：" + accountId);

        BranelinSDKEvents.logSDKInfo("SDK_startReloginFlow",
            new HashMap() {{
                put("accounttype", accountType == null ? "empty" : accountType.getName());
            }}, new BranelinSDKModuleInfo("sdk", "login"));

        // Wrapper that adds success, failure and cancel events; the caller's listener may be null.
        final LoginListener reloginListener = new LoginListener() {
            @Override
            public void onSucceed(CommonAccount account) {
                BranelinSDKEvents.logSDKInfo("SDK_startReloginFlowSucceed",
                    new HashMap() {{
                        put("sdkAccountid", account.getGameAccountId());
                    }}, new BranelinSDKModuleInfo("sdk", "login"));
                if (loginListener != null)
                    loginListener.onSucceed(account);
            }

            @Override
            public void onFail(BranelinSDKError type) {
                BranelinSDKEvents.logSDKError("SDK_startReloginFlowFail",
                    new HashMap() {{
                        put("error", type == null ? "empty" : type.toString());
                    }}, type, new BranelinSDKModuleInfo("sdk", "login"));
                if (loginListener != null)
                    loginListener.onFail(type);
            }

            @Override
            public void onCancel() {
                BranelinSDKEvents.logSDKInfo("SDK_startReloginFlowCancel",
                    new BranelinSDKModuleInfo("sdk", "login"));
                if (loginListener != null)
                    loginListener.onCancel();
            }

        };
        final CommonAccount lastAccount = CommonAccountManager.getInstance(context).getLastAccount();
        if (lastAccount == null) {
            reloginListener.onFail(BranelinSDKError.newBuilder(100004)
                    .setClientMessage("reloginErrorLastAccountEmpty")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        LogUtil.d("testLoglastAccount:" + lastAccount.toJsonString());
        if (!lastAccount.containsLinkAccountType(accountType)) {
            reloginListener.onFail(BranelinSDKError.newBuilder(100003)
                    .setClientMessage("reloginErrorLastAccountTypeError")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        if (!StringUtil.isBlank(accountId)) {
            if (!lastAccount.containsLinkAccountId(accountId)) {
                reloginListener.onFail(BranelinSDKError.newBuilder(100005)
                        .setClientMessage("reloginErrorLastAccountIdError")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }
        }

        // Adapter that presents the saved relogin info as a login account: type and id come from
        // getReloginInfo, the params carry only relogin_token, and the authorize type is
        // RELOGIN_AUTH. The account token is null, and loginSdkAccount does not read it.
        BaseAdditionAccount sdkLoginInfo = new BaseAdditionAccount() {
            @Override
            public AccountType getAccountType() {
                return lastAccount.getReloginInfo().getAccountType();
            }

            @Override
            public Object getAccountToken() {
                return null;
            }

            @Override
            public JSONObject getLoginParams() {
                // A new object is built on each call, so anything loginSdkAccount adds to it does
                // not outlive that request.
                JSONObject retJson = new JSONObject();
                try {
                    retJson.put("relogin_token", lastAccount.getReloginInfo().getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return retJson;
            }

            @Override
            public String getNickName() {
                return null;
            }

            @Override
            public String getAccountId() {
                return lastAccount.getReloginInfo().getAccountId();
            }

            @Override
            public String getAuthorizeType() {
                return "RELOGIN_AUTH";
            }
        };
        // createAccount false and no active code. reloginAble is false, so a second 5005 from the
        // server ends as error 100008 instead of starting another relogin, which keeps
        // startReloginFlow and loginSdkAccount from calling each other endlessly.
        loginSdkAccount(context, sdkLoginInfo, false, null, reloginListener, false);
    }

    /**
     * Relogin without an id constraint: the null accountId skips the id check, so any link of the
     * type on the last account is enough.
     */
    public void startReloginFlow(Context context, final AccountType accountType, final LoginListener loginListener) {
        startReloginFlow(context, accountType, null, loginListener);
    }

    /**
     * 手机号绑定账号入口
     * @param activity       绑定账号的时候需要Activity
     * @param startInfo      登录账号的信息
     */
    public void bindMobileAccount(Activity activity, MobileAuthCodeStartInfo startInfo,
                                  BindAccountListener bindListener) {

        // Unlike loginMobileAccount, this tests for null rather than blank and also requires a
        // code unless one-click is used. bindListener is called directly here, so it must not be
        // null.
        if (startInfo == null || (!startInfo.getIsOneClickLogin()
                && (startInfo.getPhoneNumber() == null || startInfo.getCode() == null))) {
             bindListener.onFail(BranelinSDKError.newBuilder(106000)
                     .setClientMessage("phoneNumber is null or code is null")
                     .setErrorDomain("SDKErrorDomainSDKClient")
                     .build());
             return;
        }
        // Same order as the login path: the mobile manager receives the start info before
        // bindAdditionAccount invokes its login.
        MobileLoginManager.init(startInfo);
        bindAdditionAccount(activity, AccountType.ACCOUNT_TYPE_MOBILE, bindListener);
    }

    /**
     * Fetches the accounts linked to the signed-in SDK account, returns them as
     * BranelinSDKThirdPartyAccount objects and mirrors them into the stored current account. The
     * request body is empty; identity comes from the device-id header and, when an access token
     * exists, the session-token header, both put on the shared HeaderManager before its map is
     * read.
     */
    public void linkAccountInfo(final BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>> callback, final Context context){
        HeaderManager.getInstance().putHeader("device-id", Puid.getPuid(context));
        if (BranelinSDKAccessToken.currentAccessToken() != null)
            HeaderManager.getInstance().putHeader("session-token", BranelinSDKAccessToken.currentAccessToken().getSessionToken());
        UrlManager.getAccountRetrofit().create(LinkAccountInfoRequest.class)
                .linkAccountInfo(HeaderManager.getInstance().getHeadersMap(), "")
                .enqueue(new com.branelin.sdk.network.retrofit2.Callback<SDKServerRespone>() {
                    @Override
                    public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                        LogUtil.i("linkAccountInfo onResponse");
                        if (response.isSuccessful()) {
                            LogUtil.i("linkAccountInfo code 200");
                            // An HTTP success alone is not enough; the body's state must also
                            // count as success for SDKRetrofitHelper.
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                String data = response.body().getData();
                                LogUtil.i("linkAccountInfo data:" + data);
                                try {
                                    ArrayList<BranelinSDKThirdPartyAccount> resAccounts = new ArrayList<>();
                                    JSONObject dataObject = new JSONObject(data);
                                    // Without a link_accounts key the callback still succeeds,
                                    // with an empty list, and the stored account is left as it
                                    // was.
                                    if (dataObject.has("link_accounts")) {
                                        JSONArray accounts = dataObject.getJSONArray("link_accounts");
                                        CommonAccount commonAccount = CommonAccountManager.getInstance(context).getCurrentAccount();
                                        LogUtil.i("linkAccountInfo commonAccount before:" + commonAccount);
                                        // The stored link list is replaced, not merged: it is
                                        // cleared, refilled from the server array and saved with
                                        // setCurrentAccount(..., true). Example: local links of
                                        // google and device type plus a server array holding only
                                        // the google link leave just that google link.
                                        if (commonAccount != null)
                                            commonAccount.linkAccountInfos.clear();
                                        for (int i = 0; i < accounts.length(); i++) {
                                            JSONObject account = accounts.getJSONObject(i);
                                            // type and id also come through optString, so a
                                            // missing value becomes an empty string; the type text
                                            // goes through BranelinSDKAccountType.parse for the
                                            // returned object but is stored as raw text in
                                            // LinkAccountInfo.
                                            String type = account.optString("type");
                                            String id = account.optString("id");
                                            String name = "";
                                            String avatar = "";
                                            String email = "";
                                            JSONObject params;
                                            // params is optional, and optString yields an empty
                                            // string for a missing field, so nickname, avatar and
                                            // email default to empty rather than null.
                                            if (account.has("params")) {
                                                params = account.getJSONObject("params");
                                                name = params.optString("nickname");
                                                avatar = params.optString("avatar");
                                                email = params.optString("email");
                                            }
                                            resAccounts.add(new BranelinSDKThirdPartyAccount.Builder()
                                                    .setType(BranelinSDKAccountType.parse(type))
                                                    .setId(id)
                                                    .setAvatar(avatar)
                                                    .setNickname(name)
                                                    .setEmail(email).build());
                                            if (commonAccount != null) {
                                                CommonAccount.LinkAccountInfo linkAccountInfo = new CommonAccount.LinkAccountInfo(id, type, name, avatar, email);
                                                commonAccount.linkAccountInfos.add(linkAccountInfo);
                                            }
                                        }
                                        CommonAccountManager.getInstance(context).setCurrentAccount(commonAccount, true);
                                        LogUtil.i("linkAccountInfo commonAccount after:" + commonAccount);
                                    }
                                    if (callback != null) {
                                        callback.success(resAccounts);
                                    }
                                } catch (JSONException e) {
                                    // Malformed data is reported as a server-domain error with
                                    // code -1 and the message data parse error.
                                    e.printStackTrace();
                                    if (callback != null) {
                                        callback.failure(BranelinSDKError.newBuilder(-1)
                                                .setDomainCode(-1)
                                                .setDomainMessage("data parse error")
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                }
                            } else {
                                LogUtil.i("linkAccountInfo code not 0");
                                // A failed state is reported with its own code and message; a
                                // missing state gets a fixed message instead.
                                if (response.body().getState() == null) {
                                    if (callback != null) {
                                        callback.failure(BranelinSDKError.newBuilder(-1)
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .setDomainMessage("linkAccountInfo state is null")
                                                .build());
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.failure(BranelinSDKError.newBuilder(-1)
                                                .setDomainCode(response.body().getState().getCode())
                                                .setDomainMessage(response.body().getState().getMsg())
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                }
                            }
                        } else {
                            // Non-2xx reply: the error body text becomes the domain message, with
                            // a fixed fallback when reading it fails, and the HTTP status becomes
                            // the domain code.
                            LogUtil.i("userVerify code not 200");
                            if (callback != null) {
                                String msg = null;
                                try {
                                    msg = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (msg == null) {
                                    msg = "linkInfoHttpCodeError";
                                }
                                callback.failure(BranelinSDKError.newBuilder(-1)
                                        .setClientMessage("LinkInfoHttpCodeError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(msg)
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                        // Transport failure: reported as client error 100010 with the throwable's
                        // text.
                        LogUtil.i("linkAccountInfo onFailure:" + t);
                        t.printStackTrace();
                        if (callback != null) {
                            callback.failure(BranelinSDKError.newBuilder(100010)
                                    .setClientMessage("linkInfoError:" + t)
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build());

                        }
                    }
                });
    }

    /**
     * 账号绑定入口
     *
     * @param activity       绑定账号的时候需要Activity
     * @param bindAccountType   绑定的账号的类型 {@link AccountType}
     */
    public void bindAdditionAccount(final Activity activity, final AccountType bindAccountType, final BindAccountListener mbindListener) {
        // Links another platform account to the signed-in SDK account. In order: find the platform
        // manager (100003), succeed at once when that type is already linked, fail with 100004
        // when nobody is signed in, otherwise run the platform login and hand its result to
        // bindAdditionAccountAtSdk.
        BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccount",
            new HashMap() {{
                put("bindAccountType", bindAccountType == null ? "empty" : bindAccountType.getName());
            }}, new BranelinSDKModuleInfo("sdk", "login"));

        // Wrapper every outcome passes through. On success it removes the stored
        // login_visitor_uuid preference, also on the already-linked shortcut, then logs and
        // forwards.
        final BindAccountListener bindListener = new BindAccountListener() {
            @Override
            public void onSucceed() {
                PreferencesUtil.removeKey(activity, "login_visitor_uuid");
                BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountSucceed",
                    new HashMap() {{
                        put("bindAccountType", bindAccountType == null ? "empty" : bindAccountType.getName());
                    }}, new BranelinSDKModuleInfo("sdk", "login"));
                if (mbindListener != null)
                    mbindListener.onSucceed();
            }

            @Override
            public void onFail(BranelinSDKError type) {
                BranelinSDKEvents.logSDKError("SDK_bindAdditionAccountFail",
                    new HashMap() {{
                        put("error", type.toString());
                    }}, type, new BranelinSDKModuleInfo("sdk", "login"));
                if (mbindListener != null)
                    mbindListener.onFail(type);
            }

            @Override
            public void onCancel() {
                BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountCancel",
                    new BranelinSDKModuleInfo("sdk", "login"));
                if (mbindListener != null)
                    mbindListener.onCancel();
            }
        };

        BaseAdditionLoginManager additionLoginManager = CommonLoginManager.getInstance().
                getAdditionLoginManager(bindAccountType);

        if (additionLoginManager == null) {
            bindListener.onFail(BranelinSDKError.newBuilder(100003)
                    .setClientMessage("BaseAdditionLoginManager not found for " + bindAccountType)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        final CommonAccount commonAccount = CommonAccountManager.getInstance(activity).getCurrentAccount();
        // The already-linked shortcut needs no platform login and no server call; it looks only at
        // the locally stored link list, which linkAccountInfo refreshes from the server.
        if (commonAccount != null && commonAccount.containsLinkAccountType(bindAccountType)) {
            bindListener.onSucceed();
            return;
        }

        if (commonAccount == null) {
            bindListener.onFail(BranelinSDKError.newBuilder(100004)
                    .setClientMessage("had not Login")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        additionLoginManager.login(activity, new BaseAdditionLoginManager.AdditionLoginListener() {
            @Override
            public void onSucceed(BaseAdditionAccount account) {
                if (account != null) {
                    LogUtil.e("testLog bind onSucceed:" + account.getAccountId());
                }
                // Called even with a null account; bindAdditionAccountAtSdk reports that case as
                // 100007.
                bindAdditionAccountAtSdk(account, bindListener);
            }

            @Override
            public void onFail(BranelinSDKError type) {
                bindListener.onFail(type);
            }

            @Override
            public void onCancel() {
                bindListener.onCancel();
            }
        });
    }

    /**
     * 将其他账号连接到SDK自己的账号中
     */
    private void bindAdditionAccountAtSdk(final BaseAdditionAccount additionAccount, final CommonLoginManager.BindAccountListener bindListener) {
        // Sends the link request to the account server. The body is {linked_account: {type, id,
        // auth: {method, params}}, timestamp}, where params is the account's login params plus
        // force=1 when isForceLink is true and authCode when one is set. On a success reply the
        // link is added locally and the finish listeners are notified.
        BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountAtSdkServer",
            new HashMap() {{
                if (additionAccount != null) {
                    put("additonAccountType", additionAccount.getAccountType());
                    put("additonAccountId", additionAccount.getAccountId());
                }
            }}, new BranelinSDKModuleInfo("sdk", "login"));
        if (additionAccount == null) {
            if (bindListener != null)
                bindListener.onFail(BranelinSDKError.newBuilder(100007)
                        .setClientMessage("BindError AdditionAccountEmpty")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            return;
        }
        JSONObject jsonRequestObject = new JSONObject();
        JSONObject linkAccoutJsonObject = new JSONObject();
        JSONObject authJsonObject = new JSONObject();
        // Each put sits in its own try, so one failing key does not stop the keys after it.
        try {
            authJsonObject.put("method", additionAccount.getAuthorizeType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject paramsJsonObject = additionAccount.getLoginParams();
        boolean isForce = additionAccount.isForceLink();
        // params is the very object returned by getLoginParams, so force and authCode are written
        // into that object itself.
        if (isForce) {
            try {
                paramsJsonObject.put("force", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!StringUtil.isBlank(additionAccount.getAuthCode())) {
            try {
                paramsJsonObject.put("authCode", additionAccount.getAuthCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            authJsonObject.put("params", paramsJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linkAccoutJsonObject.put("type", additionAccount.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linkAccoutJsonObject.put("id", additionAccount.getAccountId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linkAccoutJsonObject.put("auth", authJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonRequestObject.put("linked_account", linkAccoutJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Timestamp in whole seconds: integer division drops the milliseconds, e.g. 12,345 ms
            // becomes 12.
            jsonRequestObject.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The return value is not used, so whatever this contributes must be applied to
        // jsonRequestObject itself; it runs after every field is in place and before toString
        // serializes the object.
        WebUtil.encryptSHA256(jsonRequestObject);

        LogUtil.e("testLogBindSdkAccount jsonRequestObject:" + jsonRequestObject.toString());

        UrlManager.getAccountRetrofit().create(LinkAccountRequest.class)
                .linkAccount(HeaderManager.getInstance().getHeadersMap(), jsonRequestObject.toString()).enqueue(new com.branelin.sdk.network.retrofit2.Callback<SDKServerRespone>() {
            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                if (response.isSuccessful()) {
                    LogUtil.e("testLogbindAccount onResponse：" + response.body().toString());
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        // The server marks an existing link with a success state and the message
                        // linked before; that case becomes failure 100006 before any local change
                        // is made.
                        if ("linked before".equals(response.body().getState().getMsg())){//已经绑定走错误回调
                            if (bindListener != null) {
                                bindListener.onFail(BranelinSDKError.newBuilder(100006)
                                        .setClientMessage("has link before")
                                        .setDomainCode(0)
                                        .setDomainMessage("has link before")
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                                return;
                            }
                        }
                        //添加绑定账号
                        currentAccount.addLinkAccountInfo(additionAccount);
                        // After the link is added to this manager's currentAccount, it is also
                        // added to CommonAccountManager's current account, and then this manager's
                        // copy is the one saved as current.
                        CommonAccount commonAccount = CommonAccountManager.getInstance(null).getCurrentAccount();
                        commonAccount.addLinkAccountInfo(additionAccount);
                        CommonAccountManager.getInstance(null).setCurrentAccount(currentAccount, true);
                        BranelinSDKEvents.logSDKInfo("game_account_link_client",
                            new HashMap() {{
                                put("account_type", additionAccount.getAccountType().toString());
                                put("game_account_id", additionAccount.getAccountId());
                            }}, new BranelinSDKModuleInfo("sdk", "login"));
                        if (bindListener != null)
                            bindListener.onSucceed();
                        // Finish listeners run after the bind listener, the same order as after an
                        // SDK login.
                        notifyLoginFinishListener();
                    } else {
                        //code 不是成功，走失败回调
                        if (bindListener != null) {
                            // State failures use client code 100008; the domain code and message
                            // are filled only when a state is present.
                            if (response.body().getState() == null) {
                                bindListener.onFail(BranelinSDKError.newBuilder(100008)
                                        .setClientMessage("BindError BindSDKStateEmpty")
                                        .setErrorDomain("SDKErrorDomainSDKClient")
                                        .build());
                            } else {
                                bindListener.onFail(BranelinSDKError.newBuilder(100008)
                                        .setClientMessage("BindError BindSDKCodeError")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }
                } else {
                    //服务器异常
                    if (bindListener != null) {
                        // The fallback text is loginHttpCodeError, the same as in loginSdkAccount.
                        String msg = null;
                        try {
                            msg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (msg == null) {
                            msg = "loginHttpCodeError";
                        }
                        bindListener.onFail(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("BindError BindHttpCodeError")
                                .setDomainCode(response.code())
                                .setDomainMessage(msg)
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                LogUtil.e("testLogloginAccount onFailure");
                t.printStackTrace();
                // Transport failure: client error 100010 with the throwable's text, sent to the
                // bind listener.
                if (bindListener != null)
                    bindListener.onFail(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("BindError SDKLoginError:" + t)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
            }
        });
    }


    /**
     * Login account for the device type: the device id serves as both token and account id, the
     * login params are empty and there is no nickname.
     */
    static class DeviceAccount extends BaseAdditionAccount<String> {
        String deviceId = null;

        public DeviceAccount(String id) {
            deviceId = id;
        }

        @Override
        public AccountType getAccountType() {
            return AccountType.ACCOUNT_TYPE_DEVICE;
        }

        @Override
        public String getAccountToken() {
            return deviceId;
        }

        @Override
        public JSONObject getLoginParams() {
            return new JSONObject();
        }

        @Override
        public String getAccountId() {
            return deviceId;
        }

        @Override
        public String getNickName() {
            return null;
        }
    }

    /**
     * Device login through the generic flow with createAccount true, so the server request carries
     * create_account 1, and no active code.
     */
    public void loginDeviceAccount(Activity activity, LoginListener loginListener) {
        loginAdditionAccount(activity, AccountType.ACCOUNT_TYPE_DEVICE,
                true, null, loginListener);
    }

    /**
     * Checks the platform result at the verify endpoint instead of signing in. The request is
     * {device_info, link_account: {type, id when not null, auth: {method, params}}, package_info:
     * {game_version, package_name, package_version}, timestamp}. On success the fields of data
     * become a UserVerifyResult, parsed into a CommonAccount that goes only to the listener;
     * nothing is stored and no finish listener is notified.
     */
    private void userVerify(final Context context, SdkLoginInfo sdkLoginInfo, final LoginListener loginListener) {
        if (sdkLoginInfo == null) {
            if (loginListener != null)
                loginListener.onFail(BranelinSDKError.newBuilder(100005)
                        .setClientMessage("SdkLoginInfoEmpty")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            return;
        }
        // Unknown account types are rejected with 100007 before any request is built.
        if (AccountType.ACCOUNT_TYPE_UNKNOW.equals(sdkLoginInfo.getAccountType())) {
            if (loginListener != null)
                loginListener.onFail(BranelinSDKError.newBuilder(100007)
                        .setClientMessage("cannotLoginWithUnknowAccuntType")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            return;
        }

        // device_info is sent as an empty object.
        JSONObject jsonDeviceObject = new JSONObject();

        JSONObject jsonLinkAccountObject = new JSONObject();
        try {
            jsonLinkAccountObject.put("type", sdkLoginInfo.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (sdkLoginInfo.getAccountId() != null) {
            try {
                jsonLinkAccountObject.put("id", sdkLoginInfo.getAccountId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject jsonAuthObject = new JSONObject();
        try {
            jsonAuthObject.put("method", sdkLoginInfo.getAuthorizeType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonAuthObject.put("params", sdkLoginInfo.getLoginParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonLinkAccountObject.put("auth", jsonAuthObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonPackageInfo = new JSONObject();
        try {
            jsonPackageInfo.put("game_version", GameConfigManager.getInstance().getGameContentVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonPackageInfo.put("package_name", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The version code is sent as a string, not a number.
            jsonPackageInfo.put("package_version", String.valueOf(PackageUtil.getAppVersionCode(context)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonRequestObject = new JSONObject();
        try {
            jsonRequestObject.put("device_info", jsonDeviceObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonRequestObject.put("link_account", jsonLinkAccountObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonRequestObject.put("package_info", jsonPackageInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonRequestObject.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Applied after all fields are set, since its result is taken from the object itself when
        // it is serialized below.
        WebUtil.encryptSHA256(jsonRequestObject);

        UrlManager.getAccountRetrofit().create(UserVerifyRequest.class)
                .userVerify(HeaderManager.getInstance().getHeadersMap(), jsonRequestObject.toString()).enqueue(new com.branelin.sdk.network.retrofit2.Callback<SDKServerRespone>() {
            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                LogUtil.i("userVerify onResponse");
                if (response.isSuccessful()) {
                    LogUtil.i("userVerify code 200");
                    // Same success rule as the other requests: HTTP 2xx and a success state in the
                    // body.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        String data = response.body().getData();
                        LogUtil.i("userVerify data:" + data);
                        try {
                            JSONObject dataObject = new JSONObject(data);
                            // optString gives an empty string for each field the server omits, so
                            // a partial reply still produces an account.
                            String authCode = dataObject.optString("authCode");
                            String uid = dataObject.optString("uid");
                            String puid = dataObject.optString("puid");
                            String openId = dataObject.optString("openId");
                            String unionId = dataObject.optString("unionId");
                            String phoneNum = dataObject.optString("phoneNum");
                            if (loginListener != null){
                                loginListener.onSucceed(CommonAccount.parseUserVerify(new BranelinSDKAccessToken.UserVerifyResult(
                                        authCode, uid, puid, openId, unionId, phoneNum)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (loginListener != null)
                                loginListener.onFail(BranelinSDKError.newBuilder(100011)
                                        .setClientMessage("userVerifyParseDataError")
                                        .setDomainCode(0)
                                        .setDomainMessage("userVerifyParseDataError")
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                        }
                    } else {
                        LogUtil.i("userVerify code not 0");
                        if (response.body().getState() == null) {
                            if (loginListener != null)
                                loginListener.onFail(BranelinSDKError.newBuilder(100008)
                                        .setClientMessage("userVerifySDKStateEmpty")
                                        .setErrorDomain("SDKErrorDomainSDKClient")
                                        .build());
                        } else {
                            if (loginListener != null)
                                loginListener.onFail(BranelinSDKError.newBuilder(100008)
                                        .setClientMessage("userVerifySDKCodeError")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                        }
                    }
                } else {
                    // Non-2xx uses 100009 with the HTTP status and the error body text, falling
                    // back to a fixed message.
                    LogUtil.i("userVerify code not 200");
                    if (loginListener != null) {
                        String msg = null;
                        try {
                            msg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (msg == null) {
                            msg = "userVerifyHttpCodeError";
                        }
                        loginListener.onFail(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("userVerifyHttpCodeError")
                                .setDomainCode(response.code())
                                .setDomainMessage(msg)
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                // Transport failures use 100010, the code that starts relogin when it comes from a
                // platform manager; here it goes straight to the listener.
                LogUtil.i("userVerify onFailure:" + t);
                t.printStackTrace();
                if (loginListener != null) {
                    loginListener.onFail(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("userVerifyError:" + t)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            }
        });
    }

    /**
     * 登录账号成功之后，使用返回的账号信息登录到SDK服务器，
     * 在成功登录到SDK服务器之后，才算登录结束
     */
    private void loginSdkAccount(final Context context,
                                 final BaseAdditionAccount sdkLoginInfo,
                                 final boolean createAccount,
                                 final String activeCode,
                                 final LoginListener loginListener,
                                 final boolean reloginAble){
        // Final step of each login: the platform result is posted to the SDK login endpoint and,
        // on success, becomes the session. The body is {link_account: {type, id when not null,
        // auth: {method, params plus authCode}, active_code when not blank}, timestamp,
        // create_account 1 or 0}. reloginAble decides whether server code 5005 starts
        // startReloginFlow; the relogin path passes false.
        if (sdkLoginInfo == null){
            if (loginListener != null)
                loginListener.onFail(BranelinSDKError.newBuilder(100005)
                        .setClientMessage("SdkLoginInfoEmpty")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            return;
        }
        BranelinSDKEvents.logSDKInfo("SDK_loginSdkServer",
            new HashMap() {{
                put("accountype", sdkLoginInfo.getAccountType().getName());
                put("accountid", sdkLoginInfo.getAccountId());
            }}, new BranelinSDKModuleInfo("sdk", "login"));

        // Unknown account types are rejected with 100007 before any request is built.
        if (AccountType.ACCOUNT_TYPE_UNKNOW.equals(sdkLoginInfo.getAccountType())){
            if (loginListener != null)
                loginListener.onFail(BranelinSDKError.newBuilder(100007)
                        .setClientMessage("cannotLoginWithUnknowAccuntType")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            return;
        }

        JSONObject jsonRequestObject = new JSONObject();
        JSONObject jsonLinkAccountObject = new JSONObject();
        JSONObject jsonAuthObject = new JSONObject();
        try {
            jsonAuthObject.put("method", sdkLoginInfo.getAuthorizeType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // authCode is written into the object from getLoginParams only when it is not blank.
        JSONObject loginParamsObject = sdkLoginInfo.getLoginParams();
        if(!StringUtil.isBlank(sdkLoginInfo.getAuthCode())) {
            try {
                loginParamsObject.put("authCode", sdkLoginInfo.getAuthCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonAuthObject.put("params", loginParamsObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonLinkAccountObject.put("type", sdkLoginInfo.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (sdkLoginInfo.getAccountId() != null) {
            try {
                jsonLinkAccountObject.put("id", sdkLoginInfo.getAccountId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonLinkAccountObject.put("auth", jsonAuthObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!StringUtil.isBlank(activeCode)) {
            try {
                jsonLinkAccountObject.put("active_code", activeCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonRequestObject.put("link_account", jsonLinkAccountObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonRequestObject.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The boolean is sent as 1 or 0.
            jsonRequestObject.put("create_account", ((createAccount) ? 1 : 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs last, after timestamp and create_account, so the serialized body reflects
        // everything it adds to the object.
        WebUtil.encryptSHA256(jsonRequestObject);
        LogUtil.e("testLogloginSdkAccount jsonRequestObject:" + jsonRequestObject.toString());

        UrlManager.getAccountRetrofit().create(LoginAccountRequest.class)
                .loginAccount(HeaderManager.getInstance().getHeadersMap(), jsonRequestObject.toString()).enqueue(new com.branelin.sdk.network.retrofit2.Callback<SDKServerRespone>() {
            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                LogUtil.e("testLogloginAccount onResponse 0");
                if (response.isSuccessful()){
                    LogUtil.e("testLogloginAccount onResponse：" + response.body().toString());
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())){
                        // On a success state the field is replaced by the parsed reply; a parse
                        // that returns null is reported as 100011.
                        currentAccount = CommonAccount.parseLoginServiceInfo(response.body().getData());
                        if (currentAccount == null) {
                            loginListener.onFail(BranelinSDKError.newBuilder(100011)
                                    .setClientMessage("LoginSDKParseServiceInfoError")
                                    .setDomainCode(0)
                                    .setDomainMessage("LoginSDKParseServiceInfoError")
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        } else {
                            // The new session token and game account id go into the shared headers
                            // whose map the requests in this class send.
                            HeaderManager.getInstance().putHeader("session-token", currentAccount.getSessionToken());
                            HeaderManager.getInstance().putHeader("game-account-id", currentAccount.getGameAccountId());
                            // Custom SVC logins are stored with setCurrentAccount(..., false) and
                            // skip the last-login-type preference, the saveId global parameter and
                            // the login event; every other type gets all three.
                            if (!AccountType.ACCOUNT_TYPE_CUSTOM_SVC.getName().equals(sdkLoginInfo.getAccountType().getName())) {
                                CommonAccountManager.getInstance(context).setCurrentAccount(currentAccount, true);
                                setPrefLastLoginType(context, sdkLoginInfo.getAccountType());
                                BranelinSDKEvents.setGlobalParams(new HashMap<String, String>() {{
                                    put("saveId", currentAccount.getGameAccountId());
                                }});
                                BranelinSDKEvents.logCustomEvent("login", null);
                            } else {
                                CommonAccountManager.getInstance(context).setCurrentAccount(currentAccount, false);
                                LogUtil.d("Custom_SVC_login");
                            }
                            // Order after success on both branches: the caller's listener first,
                            // then the payment loop reset, the finish listeners, the
                            // customer-service listener and the serve-state loop.
                            if (loginListener != null)
                                loginListener.onSucceed(currentAccount);
                            BranelinSDKPaymentManager.getInstance().resetLoopTime();
                            notifyLoginFinishListener();
                            CSerLoopManager.getInstance().starListen();
                            ServeStateManager.getInstance(context).startLoop();
                        }
                    } else {
                        if (response.body().getState() == null) {
                            if (loginListener != null)
                                loginListener.onFail(BranelinSDKError.newBuilder(100008)
                                        .setClientMessage("LoginSDKStateEmpty")
                                        .setErrorDomain("SDKErrorDomainSDKClient")
                                        .build());
                        } else {
                            // 5005 starts relogin only when reloginAble is true. The relogin uses
                            // this account's type and id, so the last stored account must hold a
                            // link with that id, or the caller gets 100005.
                            if (reloginAble && response.body().getState().getCode() == 5005) {
                                startReloginFlow(context, sdkLoginInfo.getAccountType(),
                                        sdkLoginInfo.getAccountId(), new LoginListener() {
                                    @Override
                                    public void onSucceed(CommonAccount account) {
                                        if (loginListener != null)
                                            loginListener.onSucceed(account);
                                    }

                                    @Override
                                    public void onFail(BranelinSDKError type) {
                                        if (loginListener != null)
                                            loginListener.onFail(type);
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (loginListener != null)
                                            loginListener.onCancel();
                                    }
                                });
                            } else {
                                if (loginListener != null)
                                    loginListener.onFail(BranelinSDKError.newBuilder(100008)
                                            .setClientMessage("LoginSDKCodeError")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                            }
                        }
                    }
                } else {
                    // Non-2xx: 100009 with the HTTP status and the error body text, or
                    // loginHttpCodeError when reading the body fails.
                    if (loginListener != null) {
                        String msg = null;
                        try {
                            msg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (msg == null) {
                            msg = "loginHttpCodeError";
                        }
                        loginListener.onFail(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("LoginHttpCodeError")
                                .setDomainCode(response.code())
                                .setDomainMessage(msg)
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                LogUtil.e("testLogloginAccount onFailure");
                t.printStackTrace();
                // Transport failure: client error 100010; unlike a platform failure with this
                // code, it does not start relogin.
                if (loginListener != null)
                    loginListener.onFail(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("SDKLoginError:" + t)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
            }
        });
    }

    /**
     * Any Throwable is swallowed so that a failing preference write cannot interrupt the success
     * path in loginSdkAccount.
     */
    private void setPrefLastLoginType(Context context, AccountType type) {
        try {
            PreferencesUtil.putString(context, PrefLastLoginType, KeyLastLoginType, type.getName());
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns the stored type as parsed by AccountType.parse, or null for a null context or a
     * blank stored value. An event is logged on every call with the type name or notFound.
     */
    public AccountType getLastLoginType(Context context) {
        AccountType ret = null;
        if ( context != null ) {
            String  type = PreferencesUtil.getString(context,
                    PrefLastLoginType, KeyLastLoginType, null );
            if ( ! StringUtil.isBlank( type ) ) {
                ret = AccountType.parse(type);
            }
        }
        Map<String, String> params = new HashMap<>();
        if (ret != null) {
            params.put("lastAccountType", ret.getName());
        } else {
            params.put("lastAccountType", "notFound");
        }
        BranelinSDKEvents.logSDKInfo("SDK_getLastLoginType", params, new BranelinSDKModuleInfo("sdk", "login"));
        return ret;
    }
    /**
     * 账号绑定监听器
     */
    public interface BindAccountListener {
        public void onSucceed();

        public void onFail(BranelinSDKError type);

        public void onCancel();
    }

    public interface LoginListener {
        public void onSucceed(CommonAccount account);

        public void onFail(BranelinSDKError type);

        public void onCancel();
    }

    public interface OnLoginFinishedListener{
        void loginFinished();
    }

    /**
     * Calls each registered listener in list order on the calling thread. The list is iterated
     * directly, so a listener that adds or removes listeners inside loginFinished makes the
     * iteration throw ConcurrentModificationException.
     */
    private void notifyLoginFinishListener(){
        if (listeners.size() > 0){
            for (OnLoginFinishedListener listener : listeners){
                listener.loginFinished();
            }
        }
    }

    public void addLoginFinishListener(OnLoginFinishedListener listener){
        listeners.add(listener);
    }

    public void removeLoginFinishListener(OnLoginFinishedListener listener){
        listeners.remove(listener);
    }

    /**
     * Retention tracking, run on each loginAdditionAccount call. The first run stores three target
     * dates; later runs log the event for each target not yet logged that equals today and set its
     * flag. A target matches only on its exact day, so once a day passes with no login that event
     * is never logged.
     */
    private void initRetention(Context mContext){
        String secondNextLoginDate = PreferencesUtil.getString(mContext, PRE_NAME, KEY_FIRST_LOGIN_NEXT_TWO_DATE, null);
        String thirdNextLoginDate = PreferencesUtil.getString(mContext, PRE_NAME, KEY_FIRST_LOGIN_NEXT_THREE_DATE, null);
        String seventhNextLoginDate = PreferencesUtil.getString(mContext, PRE_NAME, KEY_FIRST_LOGIN_NEXT_SEVEN_DATE, null);

        // Dates are compared as yyyyMMdd strings in the device's default time zone, so equal
        // strings mean the same calendar day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());
        String curDateStr = formatter.format(curDate);
        // All three dates must be present for the check branch; if any one is missing, all three
        // are computed again from today.
        if (!StringUtil.isBlank(secondNextLoginDate) && !StringUtil.isBlank(thirdNextLoginDate)
                && !StringUtil.isBlank(seventhNextLoginDate)){
            //已经记录过首次登入后的留存日期，进行留存的判断
            if (!PreferencesUtil.getBoolean(mContext, PRE_NAME, KEY_FINISH_TWO_RETENTION, false)) {
                if (secondNextLoginDate.equals(curDateStr)) {
                    PreferencesUtil.putBoolean(mContext, PRE_NAME, KEY_FINISH_TWO_RETENTION, true);
                    BranelinSDKEvents.logCustomEvent("login_retentionDay1", null);
                } else {
                    LogUtil.i("logAFEvent---no next two");
                }
            } else {
                LogUtil.i("logAFEvent---sdk_login_retention_2 had logged");
            }

            if (!PreferencesUtil.getBoolean(mContext, PRE_NAME, KEY_FINISH_THREE_RETENTION, false)) {
                if (thirdNextLoginDate.equals(curDateStr)) {
                    PreferencesUtil.putBoolean(mContext, PRE_NAME, KEY_FINISH_THREE_RETENTION, true);
                    BranelinSDKEvents.logCustomEvent("login_retentionDay3", null);
                } else {
                    LogUtil.i("logAFEvent---no next three");
                }
            } else {
                LogUtil.i("logAFEvent---sdk_login_retention_3 had logged");
            }

            if (!PreferencesUtil.getBoolean(mContext, PRE_NAME, KEY_FINISH_SEVEN_RETENTION, false)) {
                if (seventhNextLoginDate.equals(curDateStr)) {
                    PreferencesUtil.putBoolean(mContext, PRE_NAME, KEY_FINISH_SEVEN_RETENTION, true);
                    BranelinSDKEvents.logCustomEvent("login_retentionDay7", null);
                } else {
                    LogUtil.i("logAFEvent---no next seven");
                }
            } else {
                LogUtil.i("logAFEvent---sdk_login_retention_7 had logged");
            }
        } else {
            //第一次在此设备登入
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(curDate);
            // Calendar is lenient by default, so a day past the month's end rolls into the next
            // month, e.g. the 31st plus 1 becomes the 1st.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            PreferencesUtil.putString(mContext, PRE_NAME, KEY_FIRST_LOGIN_NEXT_TWO_DATE, formatter.format(calendar.getTime()));

            Calendar calendarSeven = Calendar.getInstance();
            calendarSeven.setTime(curDate);
            // Offset 6 for the seven key: counting the first-login day as day one, today plus 6 is
            // day seven, just as plus 1 is day two and plus 2 is day three.
            calendarSeven.set(Calendar.DATE, calendarSeven.get(Calendar.DATE) + 6);
            PreferencesUtil.putString(mContext, PRE_NAME, KEY_FIRST_LOGIN_NEXT_SEVEN_DATE, formatter.format(calendarSeven.getTime()));

            Calendar calendarThree = Calendar.getInstance();
            calendarThree.setTime(curDate);
            calendarThree.set(Calendar.DATE, calendarThree.get(Calendar.DATE) + 2);
            PreferencesUtil.putString(mContext, PRE_NAME, KEY_FIRST_LOGIN_NEXT_THREE_DATE, formatter.format(calendarThree.getTime()));
        }
    }
}
