/*
 * Bridges a Unity game to an Android SDK. Unity calls the public static methods here, and each one
 * forwards its request to an SDK manager or core object, usually passing the shared static
 * mActivity. Synchronous getters return the SDK value directly. Asynchronous calls register an
 * anonymous callback that turns the result, or a BranelinSDKError, into a string (mostly JSON
 * built with org.json) and pushes it back through callBackToUnity to the Unity object named
 * UNITY_CLASS, with a separate Unity method name for success and for failure. mActivity and
 * mContext are only read in this class, so the host must assign them before calling methods that
 * use them.
 */
package com.mopub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.base.IPublic;
import com.base.id.Puid;
import com.base.util.LogUtil;
import com.ralradex.push.core.JodoPushClient;
import com.branelin.BraneLinSDK;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLinkedAccount;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithEmailRequest;
import com.branelin.authcore.info.LinkWithMobileRequest;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithEmailRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.LoginWithVisitorRequest;
import com.branelin.authcore.info.LoginWithWeChatRequest;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.authcore.invite.BranelinSDKCreateInviteCodeCallback;
import com.branelin.authcore.invite.BranelinSDKFetchInviteeListCallback;
import com.branelin.authcore.invite.BranelinSDKInviteCodeManager;
import com.branelin.authcore.invite.BranelinSDKUploadInviteCodeCallback;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.addiction.BranelinSDKFetchIdCardInfoCallback;
import com.branelin.sdk.addiction.BranelinSDKIdCardInfo;
import com.branelin.sdk.addiction.BranelinSDKVerifyIdCardCallback;
import com.branelin.sdk.cloud.CloudFileManager;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.customer.BranelinSDKCustomerUnreadMessageCallback;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.push.BranelinSDKLocalMsg;
import com.branelin.sdk.push.BranelinSDKPushManager;
import com.branelin.sdk.rank.RankManager;
import com.branelin.sdk.realname.BranelinSDKFetchPaidAmountCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo;
import com.branelin.sdk.redeem.RedeemManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MopubUnityPlugin.java
 * <p>
 * 接入 Unity SDK 入口
 */
public class MopubUnityPlugin implements IPublic {
    /**
     * Passed to most SDK calls below and finished by exitGame. It is read at call time, or inside
     * a callback when the callback runs, so whatever Activity is assigned at that moment is the
     * one used. This class only reads it and never assigns it.
     */
    public static Activity mActivity;
    /**
     * Read only by getPuid and getContext. Like mActivity, it is never assigned in this class, so
     * getPuid depends on the host setting it first.
     */
    public static Context mContext;
    /**
     * Receiver object name for every message this class sends through callBackToUnity. Renaming it
     * here breaks delivery unless the object on the Unity side is renamed to match.
     */
    public static final String UNITY_CLASS = "MopubManager";
    /**
     * Starts false and is changed only by showDebugLog. It is read only in callBackToUnity, so it
     * gates logging of outgoing Unity messages; the Log.i calls at the top of each bridge method
     * ignore it.
     */
    private static boolean isDebug = false;

    /**
     * 获得当前游戏的 cgi。
     *
     * @return cgi
     */
    public static String getCgi() {
        Log.i("LManager", "Plugin-getCgi");
        return BranelinSDKCore.getInstance().getGameId(mActivity);
    }

    /**
     * 获得渠道。
     *
     * @return appdistributor
     */
    public static String getAppDistributor() {
        Log.i("LManager", "Plugin-getAppDistributor");
        return BranelinSDKCore.getAppDistributor(mActivity);
    }

    /**
     * 获得游戏的版本名
     *
     * @return 版本名
     */
    public static String getVersion() {
        Log.i("LManager", "Plugin-getVersionName");
        return BranelinSDKCore.getInstance().getVersionNameUtil(mActivity);
    }

    /**
     * 获取游戏的版本代号(VersionCode)
     *
     * @return 获取游戏的 VersionCode
     */
    public static String getVersionCode() {
        Log.i("LManager", "Plugin-getVersionCode");
        return BranelinSDKCore.getInstance().getVersionCodeUtil(mActivity);
    }

    /**
     * 获得 puid
     *
     * @return Puid
     */
    public static String getPuid() {
        Log.i("LManager", "Plugin-getPuid");
        // The only getter that reads mContext instead of mActivity, so it can work even when no
        // Activity has been assigned, provided the context has.
        return Puid.getPuid(mContext);
    }

    /**
     * 获得区域。
     *
     * @return 区域
     */
    public static String getRegion() {
        Log.i("LManager", "Plugin-getRegion");
        return BranelinSDKCore.getInstance().getRegion();
    }

    /**
     * 获得时间戳。
     *
     * @return 时间戳
     */
    public static String getTimeStamp() {
        Log.i("LManager", "Plugin-getTimeStamp");
        return BranelinSDKCore.getInstance().getTimestamp();
    }

    /**
     * 初始化
     *
     * @param gameContentVersion 游戏内容管理版本 ID，为空时使用 "0"
     * @param isMo               为 true 时不初始化 SDK
     */
    public static void init(final String gameContentVersion, boolean isMo) {
        Activity activity = mActivity;
        Log.i("LManager", "UnityPlugin-init-gameContentVersion:" + gameContentVersion + "--isMO:" + isMo + " " + Thread.currentThread().getName());
        // A null or empty version is replaced with "0" before the configuration is built. For
        // example, init(null, false) and init("", false) both send "0", while " " is kept as it
        // is, because only the length is checked, not the content.
        String contentVersion = gameContentVersion;
        if (null == contentVersion || contentVersion.length() == 0) {
            contentVersion = "0";
        }
        // When isMo is true, the method only logs. No SDK initialisation runs, and Unity receives
        // neither sdkInitSuccess nor sdkInitFailed, so Unity code must not wait for either one in
        // that mode.
        if (!isMo) {
            BranelinSDKCore.getInstance().SDKInit(activity, new BranelinSDKConfiguration(contentVersion), new BranelinSDKCallback<BranelinSDKInitResult>() {
                @Override
                public void failure(BranelinSDKError error) {
                    Log.i("LManager", "MopubUnityPlugin-init-failure");
                    // The failure payload is the JSON object built by BranelinSDKErrorToJson, with
                    // errorDomain, domainCode, domainMessage, clientCode, clientMessage and
                    // exception keys.
                    callBackToUnity(UNITY_CLASS, "sdkInitFailed", BranelinSDKErrorToJson(error));
                }

                @Override
                public void success(BranelinSDKInitResult result) {
                    Log.i("LManager", "MopubUnityPlugin-init-success");
                    // The success payload is the literal string "success"; nothing from the
                    // BranelinSDKInitResult is forwarded to Unity.
                    callBackToUnity(UNITY_CLASS, "sdkInitSuccess", "success");
                }
            });
        }
    }

    /**
     * 初始化
     *
     * @param gameContentVersion 游戏内容管理版本 ID
     */
    public static void init(final String gameContentVersion) {
        // Always delegates with isMo false, so this overload always starts SDK initialisation. Its
        // log line runs after the two-argument init returns, so it appears after that method's own
        // log line, and possibly after the SDK callbacks if they run synchronously.
        init(gameContentVersion, false);
        Log.i("LManager", "UnityPlugin-init-gameContentVersion:" + gameContentVersion);
    }

    /**************************************
     * SDK 启动
     ************************************/

    /**
     * 显示开发环境的日志
     *
     * @param debug 是否显示开发环境日志
     */
    public static void showDebugLog(boolean debug) {
        isDebug = debug;
    }

    /**
     * 获取 activity 信息
     *
     * @return Activity
     */
    public static Activity getActivityContext() {
        return mActivity;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 拉取手机验证码
     */
    public static void fetchMobileAuthCode(String mobile) {
        Log.i("LManager", "Plugin-fetchMobileAuthCode");
        // The String result the SDK passes to success is discarded; Unity only learns that the
        // request worked, through the literal "success".
        BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(mActivity, mobile, new BranelinSDKCallback<String>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "fetchMobileAuthCodeFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(String result) {
                callBackToUnity(UNITY_CLASS, "fetchMobileAuthCodeSuccess", "success");
            }
        });
    }

    /**
     * 把 accessToken 及其关联的第三方账号类型转为 json 串
     *
     * @param token
     * @return accessToken json 串
     */
    public static String AccessTokenToJsonStr(BranelinSDKAccessToken token) {
        // Every step sits inside one try block, so any exception, including a NullPointerException
        // from a null token, makes the method return "" rather than a partial object. Callers that
        // send this string to Unity therefore have to treat an empty message as "no token data".
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("accountID", token.getAccountID());
            jsonObj.put("sessionToken", token.getSessionToken());
            // When the token has no linked account, the linkedAccount key is left out, and the
            // result holds only accountID, sessionToken and lastLoginTimestamp.
            BranelinSDKLinkedAccount linkedAccount = token.getLinkedAccount();
            if (null != linkedAccount) {
                //与这个账号关联的第三方账号(已做绑定)
                BranelinSDKThirdPartyAccount deviceID = linkedAccount.getAccountWithType(BranelinSDKAccountType.Device);
                BranelinSDKThirdPartyAccount googleID = linkedAccount.getAccountWithType(BranelinSDKAccountType.Google);
                BranelinSDKThirdPartyAccount unknowID = linkedAccount.getAccountWithType(BranelinSDKAccountType.Unknow);
                BranelinSDKThirdPartyAccount facebookID = linkedAccount.getAccountWithType(BranelinSDKAccountType.Facebook);
                BranelinSDKThirdPartyAccount wechatID = linkedAccount.getAccountWithType(BranelinSDKAccountType.WeChat);
                BranelinSDKThirdPartyAccount mobileID = linkedAccount.getAccountWithType(BranelinSDKAccountType.Mobile);
                BranelinSDKThirdPartyAccount emailID = linkedAccount.getAccountWithType(BranelinSDKAccountType.Email);
                BranelinSDKThirdPartyAccount visitorID = linkedAccount.getAccountWithType(BranelinSDKAccountType.Visitor);
                // Each linked type becomes an object holding only a numeric accountType; no
                // account identifier is copied. The numbers are fixed by the blocks below: Unknow
                // 0, Device 1, Google 3, Facebook 4, WeChat 5, Mobile 6, Email 7, Visitor 8. Array
                // order follows the order of the if blocks, not the numbers, so Google (3) comes
                // before Unknow (0).
                JSONArray accounts = new JSONArray();
                if (null != deviceID) {
                    JSONObject account = new JSONObject();
                    account.put("accountType", 1);
                    accounts.put(account);
                }
                if (null != googleID) {
                    JSONObject account = new JSONObject();
                    account.put("accountType", 3);
                    accounts.put(account);
                }
                if (null != unknowID) {
                    JSONObject account = new JSONObject();
                    account.put("accountType", 0);
                    accounts.put(account);
                }
                if (null != facebookID) {
                    JSONObject account = new JSONObject();
                    account.put("accountType", 4);
                    accounts.put(account);
                }
                if (null != wechatID) {
                    JSONObject account = new JSONObject();
                    account.put("accountType", 5);
                    accounts.put(account);
                }
                if (null != mobileID) {
                    JSONObject account = new JSONObject();
                    account.put("accountType", 6);
                    accounts.put(account);
                }
                if (null != emailID) {
                    JSONObject account = new JSONObject();
                    account.put("accountType", 7);
                    accounts.put(account);
                }
                if (null != visitorID) {
                    JSONObject account = new JSONObject();
                    account.put("accountType", 8);
                    accounts.put(account);
                }
                // The wrapper is added only if at least one type matched. For example, a token
                // linked to Device and Email yields
                // "linkedAccount":{"accounts":[{"accountType":1},{"accountType":7}]}, while a
                // linked account with no matching types leaves the key out entirely.
                if (accounts.length() != 0) {
                    JSONObject linkedAccounts = new JSONObject();
                    linkedAccounts.put("accounts", accounts);
                    jsonObj.put("linkedAccount", linkedAccounts);
                }
            }//拿到这个accessToken上次的登录时间
            // Written after the linked-account block, so every non-empty result carries
            // lastLoginTimestamp, whether or not any accounts were linked.
            jsonObj.put("lastLoginTimestamp", token.getLastLoginTimestamp());
            // Logged through LogUtil at error level on every successful conversion, regardless of
            // isDebug.
            LogUtil.e("currentToken accountID:" + token.getAccountID());
            return jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取当前用户登录的 token 信息
     *
     * @return current accessToken json格式
     */
    public static String currentAccessToken() {
        Log.i("LManager", "Plugin-currentAccessToken");
        // Returns the JSON synchronously rather than through a Unity callback. If reading the
        // token fails, the caller gets "" from AccessTokenToJsonStr instead of an exception.
        BranelinSDKAccessToken currentToken = BranelinSDKAccessToken.currentAccessToken();
        return AccessTokenToJsonStr(currentToken);
    }

    /**
     * 校验 sessionToken
     *
     * @param token 当前用户的 sessionToken,从 BranelinSDKAccessToken 里面获取
     */
    public static void verifySessionToken(final String token) {
        Log.i("LManager", "Plugin-verifySessionToken");
        // The token string is forwarded unchanged. Success sends only "success", and the SDK's
        // String result is discarded.
        BranelinSDKLoginManager.getInstance().verifySessionToken(mActivity, token, new BranelinSDKCallback<String>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "verifySessionTokenFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(String result) {
                callBackToUnity(UNITY_CLASS, "verifySessionTokenSuccess", "success");
            }
        });
    }

    /**
     * 注销当前用户的登录信息
     */
    public static void logout() {
        Log.i("LManager", "Plugin-logout");
        // Only the outcome reaches Unity, as sdkLogoutSuccess with "success" or sdkLogoutFailed
        // with error JSON.
        BranelinSDKLoginManager.getInstance().logout(mActivity, new BranelinSDKCallback<String>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "sdkLogoutFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(String result) {
                callBackToUnity(UNITY_CLASS, "sdkLogoutSuccess", "success");
            }
        });
    }

    /**
     * 上传角色信息
     */
    public static void onRoleLoaded(String role_id, String role_name, String svr_id, String svr_name, String guild, String zoneName, int vip_lvl, int power_val) {
        Log.i("LManager", "Plugin-onRoleLoaded");
        // The third constructor argument is fixed at null. zoneName is not passed to the
        // constructor; it is set afterwards as the chapter.
        BranelinSDKRoleInfo roleInfo = new BranelinSDKRoleInfo(mActivity, role_id, role_name, null, svr_id, svr_name);
        roleInfo.setChapter(zoneName);
        // The two numbers travel in ext under fixed keys: power_val as combatValue and vip_lvl as
        // pointValue. For example, vip_lvl 3 and power_val 15000 give {combatValue=15000,
        // pointValue=3}. The ints autobox to Integer, which fits the Map<String, Number> type.
        Map<String, Number> ext = new HashMap<String, Number>();
        ext.put("combatValue", power_val);
        ext.put("pointValue", vip_lvl);
        roleInfo.setExt(ext);
        BranelinSDKCore.getInstance().onRoleLoaded(roleInfo);
    }


    /**
     * 获取当前用户可在线时长(ms)（实名认证防沉迷）
     *
     * @return 在线时长
     */
    public static long getPreventionTotalOnlineTime() {
        Log.i("LManager", "Plugin-getPreventionTotalOnlineTime");
        return BranelinSDKRealNameManager.getInstance().getTotalOnlineTime();
    }

    public static String getRealnameHeartBeat() {
        Log.i("LManager", "Plugin-getRealnameHeartBeat");
        // The fetched heartbeat is handed to heatbeatToJson. That method builds its JSON from
        // static getters of BranelinSDKRealnameHeartBeat and does not read this object.
        BranelinSDKRealnameHeartBeat heatbeat = BranelinSDKRealNameManager.getInstance().getHeatBeat();
        return heatbeatToJson(heatbeat);
    }

    /**
     * 获取当前用户可在线时长(ms)（防沉迷）
     *
     * @return 在线时长
     */
    public static long getTotalOnlineTime() {
        Log.i("LManager", "Plugin-getTotalOnlineTime");
        return BranelinSDKAddictionPreventionManager.getInstance().getTotalOnlineTime();
    }

    /**
     * 把已支付金额信息转为 json 串
     */
    public static String fetchPaidAmountToJson() {
        // Every value here comes from static getters of BranelinSDKRealnamePaidAmountInfo, not
        // from an instance. That is why fetchPaidAmount and fetchPaidAmountMonthly can call this
        // without passing their callback result. Status is sent as its status code. Only
        // JSONException is caught, and it yields "".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("queryAmount", BranelinSDKRealnamePaidAmountInfo.getQueryAmount());
            jsonObj.put("rechargeAmount", BranelinSDKRealnamePaidAmountInfo.getRechargeAmount());
            jsonObj.put("status", BranelinSDKRealnamePaidAmountInfo.getStatus().getStatusCode());
            return jsonObj.toString();
        } catch (JSONException e) {
        }
        return "";
    }

    public static void closeNativeAd(final String keyName) {
        Log.i("LManager", "Plugin-closeNativeAd");
        BraneLinSDK.closeNativeAd(keyName);
    }

    /**
     * 开启实名认证的防沉迷功能。
     */
    public static void openRealnamePrevention() {
        Log.i("LManager", "Plugin-openRelanamePrevention");
        BranelinSDKRealNameManager.getInstance().openPrevention();
    }

    public static void getAFInstallConversionData() {
        Log.i("LManager", "Plugin-getAFInstallConversionData");
        // Returns nothing itself. The conversion data arrives later through the registered
        // listener as a string map, is turned into a JSON object by mapParamsToJson, and is sent
        // as aFInstallConversionData. Each call registers a fresh listener instance.
        BranelinSDKCore.setListener(new BranelinSDKCore.AFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> value) {
                callBackToUnity(UNITY_CLASS, "aFInstallConversionData", mapParamsToJson(value));
            }
        });
    }

    /**
     * 获取在线参数
     */
    public static void getInGameOnlineParams() {
        Log.i("LManager", "Plugin-getInGameOnlineParams");
        // Asynchronous, like getAFInstallConversionData. Every onlineParamsUpdate the SDK delivers
        // to this listener is forwarded as a flat JSON object on inGameOnlineParams, so Unity may
        // receive that message more than once per call.
        BraneLinSDK.getInGameOnlineParams(new BraneLinSDK.InGameOnlineParamsListener() {
            @Override
            public void onlineParamsUpdate(Map<String, String> value) {
                callBackToUnity(UNITY_CLASS, "inGameOnlineParams", mapParamsToJson(value));
            }
        });
    }

    public static boolean hasNativeAd(final String keyName) {
        Log.i("LManager", "Plugin-hasNativeAd");
        return BraneLinSDK.hasNativeAd(keyName);
    }

    public static void showInterstitialAd(final String keyName) {
        Log.i("LManager", "Plugin-showInterstitialAd");
        BraneLinSDK.showInterstitialAd(keyName);
    }

    public static boolean hasInterstitial(String keyName) {
        Log.i("LManager", "Plugin-hasInterstitial");
        return BraneLinSDK.hasInterstitial(keyName);
    }

    public static void showVideoAd(String keyName) {
        Log.i("LManager", "Plugin-showVideoAd");
        BraneLinSDK.showVideoAd(keyName);
    }

    public static boolean hasRewardedVideo(String keyName) {
        Log.i("LManager", "Plugin-hasRewardedVideo");
        return BraneLinSDK.hasRewardedVideo(keyName);
    }

    public static void showBanner(int height) {
        Log.i("LManager", "Plugin-showBanner");
        BraneLinSDK.showBanner(height);
    }

    public static void dismissBanner() {
        Log.i("LManager", "Plugin-dismissBanner");
        BraneLinSDK.dismissBanner();
    }

    public static void showNativeAdFixed(final String keyName, final int startHeight, final float adheight) {
        Log.i("LManager", "Plugin-showNativeAdFixed");
        // The float height is cast to int, which truncates toward zero before the SDK sees it. For
        // example, 120.9 becomes 120 and -0.5 becomes 0, while startHeight passes through
        // unchanged.
        BraneLinSDK.showNativeAdFixed(keyName, startHeight, (int) adheight);
    }

    public static void logAdEntrancePresent(String keyName) {
        Log.i("LManager", "Plugin-logAdEntrancePresent");
        BranelinSDKEvents.logAdEntrancePresent(keyName);
    }

    public static void logFinishLevel(String level) {
        Log.i("LManager", "Plugin-logFinishLevel");
        BranelinSDKEvents.logFinishLevel(level);
    }

    public static void logSkipLevel(String level) {
        Log.i("LManager", "Plugin-logSkipLevel");
        BranelinSDKEvents.logSkipLevel(level);

    }

    public static void logStartLevel(String level) {
        Log.i("LManager", "Plugin-logStartLevel");
        BranelinSDKEvents.logStartLevel(level);
    }

    public static void logSkinUsed(String skinName) {
        Log.i("LManager", "Plugin-logSkinUsed");
        BranelinSDKEvents.logSkinUsed(skinName);
    }

    public static void logUnlockLevel(String level) {
        Log.i("LManager", "Plugin-logUnlockLevel");
        BranelinSDKEvents.logUnlockLevel(level);

    }

    /**
     * Forwarded as is. This overload takes Object values for its map, whereas logCustomEvent below
     * accepts only String values.
     */
    public static void logCustomAFEvent(String customEvent, Map<String, Object> eventValues) {
        Log.i("LManager", "Plugin-logCustomAFEvent");
        BranelinSDKEvents.logCustomAFEvent(customEvent, eventValues);
    }

    public static void logCustomEvent(String customEvent, Map<String, String> eventValues) {
        Log.i("LManager", "Plugin-logCustomEvent");
        BranelinSDKEvents.logCustomEvent(customEvent, eventValues);

    }

    public static void logPlayerInfo(String roleID, String roleName, int level, String serverID, String serverName) {
        Log.i("LManager", "Plugin-logPlayerInfo");
        // The SDK receives the arguments in a different order from this method: roleName before
        // roleID, and serverName before serverID. This swap is how the two signatures line up, so
        // reordering either one changes which value the SDK gets.
        BranelinSDKEvents.logPlayerInfo(roleName, roleID, level, serverName, serverID);
    }

    public static boolean hasSmartAd(String keyName) {
        Log.i("LManager", "Plugin-hasSmartAd");
        return BraneLinSDK.hasSmartAd(keyName);
    }

    public static void showSmartAd(String keyName) {
        Log.i("LManager", "Plugin-showSmartAd");
        BraneLinSDK.showSmartAd(keyName);
    }

    public static void logPlayerInfo(String roleID, String roleName, int level, String serverID, String serverName, Map<String, String> extraInfo) {
        Log.i("LManager", "Plugin-logPlayerInfo-map");
        // Uses the same reordering as the five-argument overload, with extraInfo appended
        // unchanged.
        BranelinSDKEvents.logPlayerInfo(roleName, roleID, level, serverName, serverID, extraInfo);
    }

    /**
     * 是否开启系统通知
     *
     * @return 返回是否开启系统通知
     */
    public static boolean isUserNotificationEnable() {
        Log.i("LManager", "Plugin-isUserNotificationEnable");
        return BranelinSDKCore.getInstance().isUserNotificationEnable(mActivity);
    }

    /**
     * 前往系统设置开启通知
     */
    public static void openSystemNotificationSetting() {
        Log.i("LManager", "Plugin-openSystemNotificationSetting");
        BranelinSDKCore.getInstance().openSystemNotificationSetting(mActivity);
    }

    /**************************************
     * 一些不需要登录的发起功能
     ************************************/

    /**
     * 打开评分页
     *
     * @return 是否打开
     */
    public static boolean openRating() {
        Log.i("LManager", "Plugin-openRating");
        // Like the other open* helpers below, this returns the SDK's boolean directly to Unity,
        // and no callBackToUnity message is sent.
        return BranelinSDKCore.getInstance().openRating(mActivity);
    }

    /**
     * 加入 Whatsapp 聊天
     *
     * @return 是否打开
     */
    public static boolean openJoinWhatsappChatting() {
        Log.i("LManager", "Plugin-openJoinWhatsappChatting");
        return BranelinSDKCore.getInstance().openJoinWhatsappChatting(mActivity);
    }

    /**
     * 加入讨论群
     *
     * @return 是否打开
     */
    public static boolean openJoinChatGroup() {
        Log.i("LManager", "Plugin-openJoinChatGroup");
        return BranelinSDKCore.getInstance().openJoinChatGroup(mActivity);
    }


    /**
     * 拉取邮箱验证码
     *
     * @param email email 账户
     */
    public static void fetchEmailAuthCode(String email) {
        Log.i("LManager", "Plugin-fetchEmailAuthCode");
        // Unlike fetchMobileAuthCode, no Activity is passed here. As with that method, success
        // sends only "success" and the SDK's String result is discarded.
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(email, new BranelinSDKCallback<String>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "fetchEmailAuthCodeFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(String result) {
                callBackToUnity(UNITY_CLASS, "fetchEmailAuthCodeSuccess", "success");
            }
        });
    }

    /**
     * 打开评分对话框
     *
     * @return 是否打开
     */
    public static boolean openRatingView() {
        Log.i("LManager", "Plugin-openRatingView");
        return BranelinSDKCore.getInstance().openRatingView(mActivity);
    }

    /**
     * 退出游戏，确认后结束当前 Activity
     */
    public static void exitGame() {
        Log.i("LManager", "Plugin-exitGame");
        // Only the success path finishes the Activity, and it reads mActivity when the callback
        // runs. On failure nothing happens and Unity gets no message, so the game keeps running.
        BranelinSDKCore.getInstance().exitGame(mActivity, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                mActivity.finish();
            }

            @Override
            public void failure(BranelinSDKError error) {
            }
        });
    }


    /**************************************
     * 一些需要登录才能发起的功能
     ************************************/
    public static void login() {
        Log.i("LManager", "Plugin-login");
        // Uses Unknow as the account type for automatic login and linking. A successful result is
        // sent to Unity as the token JSON from AccessTokenToJsonStr.
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(mActivity, BranelinSDKAccountType.Unknow, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "sdkLoginFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(BranelinSDKLoginResult result) {
                // The try block also covers a null result. In that case getAccessToken throws
                // before callBackToUnity runs, so Unity gets neither sdkLoginSuccess nor
                // sdkLoginFailed.
                try {
                    callBackToUnity(UNITY_CLASS, "sdkLoginSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void loginWithEmail(String email, String password, String code) {
        // Passes a null activeCode. The login then proceeds exactly as in the four-argument form,
        // apart from that one request field.
        loginWithEmail(email, password, code, null);
    }

    /**
     * 邮箱登录
     *
     * @param email      账号
     * @param password   密码
     * @param code       验证码
     * @param activeCode 激活码
     */
    public static void loginWithEmail(String email, String password, String code, String activeCode) {
        Log.i("LManager", "Plugin-loginWithEmail---activeCode:" + activeCode);
        // Email and password go into the constructor. code and activeCode are set afterwards, so a
        // null activeCode from the three-argument overload reaches the request unchanged.
        LoginWithEmailRequest request = new LoginWithEmailRequest(email, password);
        request.setCode(code);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithEmail(mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "sdkLoginEmailFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(BranelinSDKLoginResult result) {
                try {
                    callBackToUnity(UNITY_CLASS, "sdkLoginEmailSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 重置密码
     *
     * @param email    账号
     * @param code     验证码
     * @param password 密码
     */
    public static void resetPasswordWithEmail(String email, String code, String password) {
        Log.i("LManager", "Plugin-resetPasswordWithEmail");
        // The SDK takes password before code, the reverse of this method's parameter order.
        // Callers from Unity use the order email, code, password.
        BranelinSDKLoginManager.getInstance().resetPasswordWithEmail(mActivity, email, password, code, new BranelinSDKCallback<String>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "resetPasswordWithEmailFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(String result) {
                callBackToUnity(UNITY_CLASS, "resetPasswordWithEmailSuccess", "success");
            }
        });
    }


    /**
     * @param mobile     手机号
     * @param code       验证码
     * @param activeCode 激活码
     */
    public static void loginWithMobile( String mobile, String code,String activeCode) {
        // This form keeps createAccount false and forwards the given activeCode.
        loginWithMobile(mobile, code,activeCode,false);
    }
    public static void loginWithMobile( String mobile, String code) {
        // The shortest form: no activeCode, and createAccount false.
        loginWithMobile(mobile, code,null,false);
    }
    public static void loginWithMobile( String mobile, String code,boolean createAccount) {
        // Lets Unity choose createAccount while leaving activeCode null.
        loginWithMobile(mobile, code,null,createAccount);
    }
    public static void loginWithMobile( String mobile, String code,String activeCode,boolean createAccount) {
        Log.i("LManager", "Plugin-loginWithMobile---activeCode:" + activeCode);
        // A code login (selCode true, not one-click). Only activeCode and createAccount differ
        // between the overloads.
        LoginWithMobileRequest request = new LoginWithMobileRequest(mobile, code, true, false);
        request.setActiveCode(activeCode);
        request.setCreateAccount(createAccount);
        BranelinSDKLoginManager.getInstance().loginWithMobile(mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "sdkLoginMobileFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(BranelinSDKLoginResult result) {
                try {
                    callBackToUnity(UNITY_CLASS, "sdkLoginMobileSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void loginWithDevice(){
        Log.i("LManager", "Plugin-loginWithDevice");
        // Delegates with a null activeCode. Logging happens twice: once here and once in the
        // overload.
        loginWithDevice(null);
    }
    public static void loginWithDevice( String activeCode) {
        Log.i("LManager", "Plugin-loginWithDevice---activeCode:" + activeCode);
        // createAccount is always true for device login, so no overload here can turn it off.
        LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithDevice(mActivity,request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "sdkLoginDeviceFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(BranelinSDKLoginResult result) {
                try {
                    callBackToUnity(UNITY_CLASS, "sdkLoginDeviceSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void loginWithVisitor(){
        // Delegates with a null activeCode. Unlike loginWithDevice(), this form logs nothing
        // before delegating.
        loginWithVisitor(null);
    }

    public static void loginWithVisitor( String activeCode) {
        Log.i("LManager", "Plugin-loginWithVisitor---activeCode:" + activeCode);
        // As with device login, createAccount is forced to true, and the only caller-controlled
        // field is activeCode.
        LoginWithVisitorRequest request = new LoginWithVisitorRequest();
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithVisitor(mActivity, request,new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "sdkLoginVisitorFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(BranelinSDKLoginResult result) {
                try {
                    callBackToUnity(UNITY_CLASS, "sdkLoginVisitorSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void loginWithWeChat(){
        // Delegates with a null activeCode.
        loginWithWeChat(null);
    }

    public static void loginWithWeChat( String activeCode) {
        Log.i("LManager", "Plugin-loginWithWeChat---activeCode:" + activeCode);
        // createAccount is always true here. The success payload is the token JSON, sent on
        // sdkLoginWeChatSuccess.
        LoginWithWeChatRequest request = new LoginWithWeChatRequest();
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithWeChat(mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "sdkLoginWeChatFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(BranelinSDKLoginResult result) {
                try {
                    callBackToUnity(UNITY_CLASS, "sdkLoginWeChatSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 绑定 email 账号
     *
     * @param email    邮箱
     * @param password 密码
     * @param code     验证码
     */
    public static void linkEmail(String email, String password, String code) {
        Log.i("LManager", "linkEmail");
        // The verification code goes into the constructor along with email and password. On
        // success the LinkResult is discarded and Unity receives "success". Failures use the Unity
        // method name sdkLinkEmailSuccessFailed as written.
        LinkWithEmailRequest request = new LinkWithEmailRequest(email, password, code);
        BranelinSDKLoginManager.getInstance().linkEmail(mActivity, request, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "sdkLinkEmailSuccessFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(LinkResult result) {
                callBackToUnity(UNITY_CLASS, "sdkLinkEmailSuccess", "success");
            }
        });
    }

    /**
     * 绑定 FB 账号
     */
    public static void linkFacebook() {
        Log.i("LManager", "linkFacebook");
        // Takes no arguments from Unity. The Facebook flow is driven by the SDK using mActivity,
        // and the outcome maps to sdkLinkFacebookSuccess or sdkLinkFacebookSuccessFailed.
        BranelinSDKLoginManager.getInstance().linkFacebook(mActivity, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "sdkLinkFacebookSuccessFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(LinkResult result) {
                callBackToUnity(UNITY_CLASS, "sdkLinkFacebookSuccess", "success");
            }
        });
    }


    /**
     * 绑定手机号
     *
     * @param mobile 手机号
     * @param code   验证码
     */
    public static void linkMobile(String mobile, String code) {
        Log.i("LManager", "linkMobile");
        // Takes the mobile number plus the code fetched through fetchMobileAuthCode. On success
        // only "success" is sent, and the LinkResult is dropped.
        LinkWithMobileRequest request = new LinkWithMobileRequest(mobile, code);
        BranelinSDKLoginManager.getInstance().linkMobile(mActivity, request, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "sdkLinkMobileFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(LinkResult result) {
                callBackToUnity(UNITY_CLASS, "sdkLinkMobileSuccess", "success");
            }
        });
    }

    /**
     * 绑定 weChat 账号
     */
    public static void linkWeChat() {
        Log.i("LManager", "linkWeChat");
        // Linking and the follow-up login both report failure through sdkLinkWeChatSuccessFailed,
        // so Unity cannot tell from the method name which of the two steps failed.
        BranelinSDKLoginManager.getInstance().linkWeChat(mActivity, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "sdkLinkWeChatSuccessFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(LinkResult result) {
                //绑定成功后，再以微信登录一次
                BranelinSDKLoginManager.getInstance().loginWithWeChat(mActivity, null, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                    @Override
                    public void failure(BranelinSDKError error) {
                        callBackToUnity(UNITY_CLASS, "sdkLinkWeChatSuccessFailed", BranelinSDKErrorToJson(error));
                    }

                    @Override
                    public void success(BranelinSDKLoginResult loginResult) {
                        // Unity sees sdkLinkWeChatSuccess only after both the link and the second
                        // login succeed. The login result itself is not forwarded.
                        callBackToUnity(UNITY_CLASS, "sdkLinkWeChatSuccess", "success");
                    }
                });
            }
        });
    }

    /**
     * 绑定 Google 账号（Google Play 优先的自动登录并绑定）
     */
    public static void linkGoogle() {
        Log.i("LManager", "linkGoogle");
        // The try block catches exceptions thrown while the SDK call is being started. Exceptions
        // inside the callbacks are covered only if the SDK runs them on this same call stack.
        try {
            // Uses getActivityContext, which returns mActivity, and reports on Unity methods named
            // sdkLinkGameCenterSuccess and sdkLinkGameCenterSuccessFailed. Unlike the other link
            // methods, success sends the token JSON rather than "success".
            BranelinSDKLoginManager.getInstance().autoLoginAndLinkWithGooglePlayPriority(getActivityContext(), new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void failure(BranelinSDKError error) {
                    Log.i("LManager", "linkGoogle-failure-callback");
                    callBackToUnity(UNITY_CLASS, "sdkLinkGameCenterSuccessFailed", BranelinSDKErrorToJson(error));
                }

                @Override
                public void success(BranelinSDKLoginResult result) {
                    Log.i("LManager", "linkGoogle-success-callback");
                    String resultJson = AccessTokenToJsonStr(result.getAccessToken());
                    Log.i("LManager", "linkGoogle-success-callback--result");
                    callBackToUnity(UNITY_CLASS, "sdkLinkGameCenterSuccess", resultJson);
                    Log.i("LManager", "linkGoogle-success-callback--finish");
                }
            });
        } catch (Exception e) {
            Log.i("LManager", "linkGoogle-e1");
            e.printStackTrace();
        }
    }

    /**************************************
     * 推送
     ************************************/

    /**
     * 设置推送初始化回调，成功时回传推送 token
     */
    public static void setOnPushInitCallback() {
        Log.i("LManager", "Plugin-setOnPushInitCallback");
        // On success the push token is sent as a raw string, not JSON. A failure sends the usual
        // error JSON on pushInitFailed.
        BranelinSDKPushManager.getInstance().setOnPushInitCallback(mActivity, new BranelinSDKPushManager.OnPushInitCallback() {
            @Override
            public void onFail(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "pushInitFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void onSuccess(String pushToken) {
                callBackToUnity(UNITY_CLASS, "pushInitSuccess", pushToken);
            }
        });
    }

    /**
     * 用户推送设置别名
     *
     * @param alias 别名
     */
    public static void setAlias(String alias) {
        Log.i("LManager", "Plugin-setAlias：" + alias);
        // Goes to JodoPushClient directly rather than through BranelinSDKPushManager, and sends no
        // Unity callback, so Unity cannot tell whether it worked.
        JodoPushClient.setAlias(alias);
    }

    /**
     * 绑定推送账号
     *
     * @param options key 为账号类型编号，value 为账号
     */
    public static void bindAccounts(Map<Integer, String> options) {
        Log.i("LManager", "Plugin-bindAccounts:" + options);
        // Translates the Integer account codes from Unity into push account types. For example,
        // {1:"abc", 1005:"a@b"} becomes {CUSTOM:"abc", EMAIL:"a@b"}, with each value copied
        // unchanged.
        Map<BranelinSDKPushManager.AccountType, String> param = new HashMap<BranelinSDKPushManager.AccountType, String>();
        // A null options map throws NullPointerException before any SDK call. A null key also
        // throws, when it is unboxed into the int key.
        for (Map.Entry<Integer, String> entry : options.entrySet()) {
            int key = entry.getKey();
            BranelinSDKPushManager.AccountType type;
            switch (key) {
                case 1:
                    type = BranelinSDKPushManager.AccountType.CUSTOM;
                    break;
                case 1005:
                    type = BranelinSDKPushManager.AccountType.EMAIL;
                    break;
                case 1010:
                    type = BranelinSDKPushManager.AccountType.FACEBOOK;
                    break;
                case 1013:
                    type = BranelinSDKPushManager.AccountType.BAIDU;
                    break;
                case 1012:
                    type = BranelinSDKPushManager.AccountType.GOOGLE;
                    break;
                case 1002:
                    type = BranelinSDKPushManager.AccountType.PHONE_NUMBER;
                    break;
                case 989:
                    type = BranelinSDKPushManager.AccountType.TAID;
                    break;
                case 991:
                    type = BranelinSDKPushManager.AccountType.QQ;
                    break;
                // Any unlisted code, such as 7, maps to UNKNOWN. Two unlisted codes collapse into
                // one UNKNOWN entry, and the value put last wins, which depends on the iteration
                // order of options.
                default:
                    type = BranelinSDKPushManager.AccountType.UNKNOWN;
            }
            param.put(type, entry.getValue());
        }
        BranelinSDKPushManager.getInstance().bindAccounts(mActivity, param, new BranelinSDKPushManager.OnBindAccountsCallback() {
            @Override
            public void onFail(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "bindAccountsFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void onSuccess() {
                callBackToUnity(UNITY_CLASS, "bindAccountsSuccess", "success");
            }
        });
    }


    /**
     * 添加本地通知
     *
     * @return 是否添加成功
     */
    public static boolean addLocalNotification(String language, String identifier, String body, String timeInterval, String repeat) {
        Log.i("LManager", "Plugin-addLocalNotification");
        // The constructor takes identifier before language, the reverse of this method's
        // parameters. timeInterval and repeat are forwarded as strings without parsing.
        return BranelinSDKPushManager.getInstance().addLocalNotification(mActivity, new BranelinSDKLocalMsg(identifier, language, body, timeInterval, repeat));
    }


    /**************************************
     * 支付核心功能
     ************************************/

    /**
     * 获取未消耗的已购商品列表
     */
    public static void fetchUnconsumedPurchasedItems() {
        Log.i("LManager", "Plugin-fetchUnconsumedPurchasedItems");
        // The first argument is null. Failure goes to the Unity method ending in Delegate, while
        // success uses the bare name fetchUnconsumedPurchasedItems with the list JSON from
        // purchasedItemListToJsonStr.
        BranelinSDKPaymentManager.getInstance().fetchUnconsumedPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "fetchUnconsumedPurchasedItemFailedDelegate", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(List<BranelinSDKPurchasedItem> result) {
                callBackToUnity(UNITY_CLASS, "fetchUnconsumedPurchasedItems", purchasedItemListToJsonStr(result));
            }
        });
    }

    /**
     * 监听未消耗商品列表的变化
     */
    public static void setUnconsumedItemUpdatedListener() {
        Log.i("LManager", "Plugin-setUnconsumedItemUpdatedListener");
        // Stays registered after this method returns. Each update the SDK reports sends the whole
        // updated list on unconsumedItemUpdated, again formatted by purchasedItemListToJsonStr.
        BranelinSDKPaymentManager.getInstance().setUnconsumedItemUpdatedListener(null, new BranelinSDKUnconsumedItemUpdatedCallback() {
            /**
             * @param purchasedItems 更新后的未消耗商品列表
             */
            @Override
            public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> purchasedItems) {
                callBackToUnity(UNITY_CLASS, "unconsumedItemUpdated", purchasedItemListToJsonStr(purchasedItems));
            }
        });
    }

    /**
     * Shared by the unconsumed fetch, the unconsumed listener and fetchAllPurchasedItems. Each
     * element is added as a JSON string, not an object, so the result is double-encoded, e.g.
     * ["{\"itemID\":\"gem1\",...}"]. Unity must parse the array and then each element. An empty
     * list gives "[]", and a null list or a failing getter gives "".
     */
    private static String purchasedItemListToJsonStr(List<BranelinSDKPurchasedItem> result) {
        String itemStr = "";
        try {
            JSONArray itemArray = new JSONArray();
            for (BranelinSDKPurchasedItem mBranelinSDKPurchasedItem : result) {
                JSONObject itemJsonObj = new JSONObject();
                itemJsonObj.put("itemID", mBranelinSDKPurchasedItem.getItemID());
                itemJsonObj.put("sdkOrderID", mBranelinSDKPurchasedItem.getSdkOrderID());
                // The JSON keys differ from the getter names: getPurchaseDate maps to
                // purchaseTimeMS and getConsumeDate maps to consumeTimeMS.
                itemJsonObj.put("purchaseTimeMS", mBranelinSDKPurchasedItem.getPurchaseDate());
                itemJsonObj.put("consumeTimeMS", mBranelinSDKPurchasedItem.getConsumeDate());
                itemJsonObj.put("cpOrderID", mBranelinSDKPurchasedItem.getCpOrderID());
                itemJsonObj.put("consumeState", mBranelinSDKPurchasedItem.getConsumeState());
                itemArray.put(itemJsonObj.toString());
            }
            // Logged at error level on every successful conversion, regardless of isDebug.
            LogUtil.e("unconsumedItemUpdated：" + itemArray.toString());
            itemStr = itemArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemStr;
    }

    /**
     * 发起单个商品的支付
     */
    public static void startPayment(String itemID, String cpOrderID, String characterID, String serverID, String characterName, String serverName) {
        Log.i("LManager", "Plugin-startPayment");
        // The third and fourth constructor arguments are fixed at 0L and null. serverName is
        // passed before characterName, the reverse of this method's parameter order.
        BranelinSDKPaymentInfo paymentInfo = new BranelinSDKPaymentInfo(itemID, cpOrderID, 0L, null, characterID, serverID, serverName, characterName);
        // This callback reports only paymentProcessing, with the payment JSON, and paymentFailed,
        // with the error and the payment info wrapped together.
        BranelinSDKPaymentManager.getInstance().startPayment(paymentInfo, new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                callBackToUnity(UNITY_CLASS, "paymentProcessing", paymentInfoToJsonStr(paymentInfo));
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "paymentFailed", BranelinSDKErrorWithExtraDataTOJson(paymentInfo, error));
            }
        });
    }

    /**
     * Builds one JSON object from the payment info getters. Any exception, including one caused by
     * a null paymentInfo, is swallowed without logging, and the method returns "".
     */
    private static String paymentInfoToJsonStr(BranelinSDKPaymentInfo paymentInfo) {
        String itemStr = "";
        try {
            JSONObject paymentInfoObj = new JSONObject();
            paymentInfoObj.put("itemID", paymentInfo.getItemID());
            paymentInfoObj.put("cpOrderID", paymentInfo.getCpOrderID());
            paymentInfoObj.put("sdkOrderID", paymentInfo.getSdkOrderID());
            paymentInfoObj.put("price", paymentInfo.getPrice());
            paymentInfoObj.put("currency", paymentInfo.getCurrency());
            paymentInfoObj.put("characterName", paymentInfo.getCharacterName());
            paymentInfoObj.put("characterID", paymentInfo.getCharacterID());
            paymentInfoObj.put("serverName", paymentInfo.getServerName());
            paymentInfoObj.put("serverID", paymentInfo.getServerID());
            return paymentInfoObj.toString();
        } catch (Exception e) {
        }
        return itemStr;
    }

    /**
     * 消耗商品
     *
     * @param sdkOrderID sdkOrderID
     */
    public static void consumePurchase(String sdkOrderID) {
        Log.i("LManager", "Plugin-consumePurchase");
        // Fire and forget: no callback is registered and Unity gets no message about the consume
        // result.
        BranelinSDKPaymentManager.getInstance().consumePurchase(sdkOrderID);
    }

    /**
     * 获取商品详情列表
     */
    public static void fetchPaymentItemDetails() {
        Log.i("LManager", "Plugin-fetchPaymentItemDetails");
        // Success sends the list from paymentItemDetailsListToJsonStr on
        // fetchPaymentItemDetailsSuccess. Failure sends error JSON on
        // fetchPaymentItemDetailsFailed.
        BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(null, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "fetchPaymentItemDetailsFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(List<BranelinSDKPaymentItemDetails> result) {
                callBackToUnity(UNITY_CLASS, "fetchPaymentItemDetailsSuccess", paymentItemDetailsListToJsonStr(result));
            }
        });
    }

    /**
     * Like purchasedItemListToJsonStr, each item is stored as a JSON string inside the array. The
     * keys are itemID, displayName, price, currency, formattedPrice and type. Failures give "".
     */
    private static String paymentItemDetailsListToJsonStr(List<BranelinSDKPaymentItemDetails> result) {
        String itemStr = "";
        try {
            JSONArray itemArray = new JSONArray();
            for (BranelinSDKPaymentItemDetails mBranelinSDKPaymentItemDetails : result) {
                JSONObject itemJsonObj = new JSONObject();
                itemJsonObj.put("itemID", mBranelinSDKPaymentItemDetails.getItemID());
                itemJsonObj.put("displayName", mBranelinSDKPaymentItemDetails.getDisplayName());
                itemJsonObj.put("price", mBranelinSDKPaymentItemDetails.getPrice());
                itemJsonObj.put("currency", mBranelinSDKPaymentItemDetails.getCurrency());
                itemJsonObj.put("formattedPrice", mBranelinSDKPaymentItemDetails.getFormattedPrice());
                itemJsonObj.put("type", mBranelinSDKPaymentItemDetails.getType());
                itemArray.put(itemJsonObj.toString());
            }
            itemStr = itemArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemStr;
    }

    /**
     * 获取所有已购商品
     */
    public static void fetchAllPurchasedItems() {
        Log.i("LManager", "Plugin-fetchAllPurchasedItems");
        // Uses the same converter as the unconsumed-item calls, so Unity receives the same
        // double-encoded item shape on fetchAllPurchasedItems.
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "fetchAllPurchasedItemFailedDelegate", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(List<BranelinSDKPurchasedItem> result) {
                callBackToUnity(UNITY_CLASS, "fetchAllPurchasedItems", purchasedItemListToJsonStr(result));
            }
        });
    }

    /**
     * 获取所有已购的订阅商品
     */
    public static void fetchAllPurchasedSubscriptionItems() {
        Log.i("LManager", "Plugin-fetchAllPurchasedSubscriptionItems");
        // Success is formatted by subscriptionPurchasedItemsToJsonStr and sent on
        // fetchAllPurchasedSubscriptionItems. Failure uses the name ending in Delegate.
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedSubscriptionItems(null, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
            @Override
            public void failure(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "fetchAllPurchasedSubscriptionItemsFailedDelegate", BranelinSDKErrorToJson(error));
            }

            @Override
            public void success(List<BranelinSDKSubscriptionItem> result) {
                callBackToUnity(UNITY_CLASS, "fetchAllPurchasedSubscriptionItems", subscriptionPurchasedItemsToJsonStr(result));
            }
        });
    }


    /**
     * Builds the same double-encoded array as subscriptionItemListToJsonStr, with itemID,
     * sdkOrderID, validTimeMS, invalidTimeMS and state. It differs from that method only in its
     * log label.
     */
    private static String subscriptionPurchasedItemsToJsonStr(List<BranelinSDKSubscriptionItem> result) {
        String itemStr = "";
        try {
            JSONArray itemArray = new JSONArray();
            for (BranelinSDKSubscriptionItem mBranelinSDKSubscriptionItem : result) {
                JSONObject itemJsonObj = new JSONObject();
                itemJsonObj.put("itemID", mBranelinSDKSubscriptionItem.getItemID());
                itemJsonObj.put("sdkOrderID", mBranelinSDKSubscriptionItem.getSdkOrderID());
                itemJsonObj.put("validTimeMS", mBranelinSDKSubscriptionItem.getValidTime());
                itemJsonObj.put("invalidTimeMS", mBranelinSDKSubscriptionItem.getInvalidTime());
                itemJsonObj.put("state", mBranelinSDKSubscriptionItem.getState());
                itemArray.put(itemJsonObj.toString());
            }
            LogUtil.e("subscriptionPurchasedItems：" + itemArray.toString());
            itemStr = itemArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemStr;
    }


    /**
     * 恢复订阅
     */
    public static void restoreSubscription() {
        Log.i("LManager", "Plugin-restoreSubscription");
        // Reports only the outcome: "success" on restoreSubscriptionSuccess or error JSON on
        // restoreSubscriptionFailed. Restored items are not sent by this callback.
        BranelinSDKPaymentManager.getInstance().restoreSubscription(new RestoreSubscriptionListener() {
            @Override
            public void restoreSuccess() {
                callBackToUnity(UNITY_CLASS, "restoreSubscriptionSuccess", "success");
            }

            @Override
            public void restoreFailed(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "restoreSubscriptionFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * 监听订阅商品列表的变化
     */
    public static void setSubscriptionIntemUpdatedlistener() {
        Log.i("LManager", "Plugin-setSubscriptionIntemUpdatedlistener");
        // Stays registered after the call. Each update sends the full subscription list on
        // subscriptionItemUpdated.
        BranelinSDKPaymentManager.getInstance().setSubscriptionItemUpdatedListener(null, new BranelinSDKSubscriptionItemUpdatedCallback() {
            /**
             * @param subscriptionItems 订阅内容 list
             */
            @Override
            public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> subscriptionItems) {
                callBackToUnity(UNITY_CLASS, "subscriptionItemUpdated", subscriptionItemListToJsonStr(subscriptionItems));
            }
        });
    }

    /**
     * Produces output identical to subscriptionPurchasedItemsToJsonStr. Editing the keys in only
     * one of the two would make the fetch and listener payloads diverge.
     */
    private static String subscriptionItemListToJsonStr(List<BranelinSDKSubscriptionItem> result) {
        String itemStr = "";
        try {
            JSONArray itemArray = new JSONArray();
            for (BranelinSDKSubscriptionItem mBranelinSDKSubscriptionItem : result) {
                JSONObject itemJsonObj = new JSONObject();
                itemJsonObj.put("itemID", mBranelinSDKSubscriptionItem.getItemID());
                itemJsonObj.put("sdkOrderID", mBranelinSDKSubscriptionItem.getSdkOrderID());
                itemJsonObj.put("validTimeMS", mBranelinSDKSubscriptionItem.getValidTime());
                itemJsonObj.put("invalidTimeMS", mBranelinSDKSubscriptionItem.getInvalidTime());
                itemJsonObj.put("state", mBranelinSDKSubscriptionItem.getState());
                itemArray.put(itemJsonObj.toString());
            }
            LogUtil.e("subscriptionItemUpdated：" + itemArray.toString());
            itemStr = itemArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemStr;
    }

    /**
     * Both values are stored as already serialised strings, so the payload is nested text, e.g.
     * {"MopubSDKError":"{\"errorDomain\":...}","paymentInfo":"{\"itemID\":...}"}. The key name
     * MopubSDKError is what Unity reads, so it must stay as written.
     */
    private static String BranelinSDKErrorWithExtraDataTOJson(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
        JSONObject itemJsonObj = new JSONObject();
        try {
            itemJsonObj.put("MopubSDKError", BranelinSDKErrorToJson(error));
            itemJsonObj.put("paymentInfo", paymentInfoToJsonStr(paymentInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemJsonObj.toString();
    }

    /**
     * 错误信息
     *
     * @param error
     * @return error json
     */
    public static String BranelinSDKErrorToJson(BranelinSDKError error) {
        // A null error makes the first put throw, which is caught and leaves "{}". With org.json,
        // a getter that returns null removes that key rather than writing null.
        JSONObject itemJsonObj = new JSONObject();
        try {
            itemJsonObj.put("errorDomain", error.getErrorDomain());
            itemJsonObj.put("domainCode", error.getDomainCode());
            itemJsonObj.put("domainMessage", error.getDomainMessage());
            itemJsonObj.put("clientCode", error.getClientCode());
            itemJsonObj.put("clientMessage", error.getClientMessage());
            // When getException is null, the key holds the literal "Null". Otherwise it holds
            // error.toString().
            itemJsonObj.put("exception", null == error.getException() ? "Null" : error.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemJsonObj.toString();
    }

    /**
     * 返回id card info json obj
     *
     * @param idCardInfo
     * @return id card info json obj
     */
    private static String idCardInfoToJsonStr(BranelinSDKIdCardInfo idCardInfo) {
        // Only the birthday is sent, under the key birthday. A null idCardInfo or a failing getter
        // is swallowed silently and returns "".
        String itemStr = "";
        try {
            JSONObject paymentInfoObj = new JSONObject();
            paymentInfoObj.put("birthday", idCardInfo.getBirthday());
            return paymentInfoObj.toString();
        } catch (Exception e) {
        }
        return itemStr;
    }


    /**************************************
     * 邀请码
     ************************************/

    /**
     * 创建邀请码
     */
    public static void createInviteCode() {
        Log.i("LManager", "Plugin-createInviteCode");
        // On success the generated code is sent to Unity as a bare string, not wrapped in JSON.
        BranelinSDKInviteCodeManager.getInstance().createInviteCode(new BranelinSDKCreateInviteCodeCallback() {
            @Override
            public void onFail(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "createInviteCodeFailed", BranelinSDKErrorToJson(error));
            }

            /**
             * @param result 生成的邀请码
             */
            @Override
            public void onSuccess(String result) {
                callBackToUnity(UNITY_CLASS, "createInviteCodeSuccess", result);
            }
        });
    }

    /**
     * 上传邀请码
     *
     * @param code 传入字符串 邀请码
     */
    public static void uploadInviteCode(String code) {
        Log.i("LManager", "Plugin-uploadInviteCode");
        // The SDK's result string is forwarded unchanged on uploadInviteCodeSuccess.
        BranelinSDKInviteCodeManager.getInstance().uploadInviteCode(code, new BranelinSDKUploadInviteCodeCallback() {
            @Override
            public void onFail(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "uploadInviteCodeFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void onSuccess(String result) {
                callBackToUnity(UNITY_CLASS, "uploadInviteCodeSuccess", result);
            }
        });
    }

    /**
     * 拉取被邀请者列表
     */
    public static void fetchInviteeList() {
        Log.i("LManager", "Plugin-fetchInviteeList");
        // The invitee list is converted by inviteeListToJson, so Unity receives a flat JSON array
        // of strings.
        BranelinSDKInviteCodeManager.getInstance().fetchInviteeList(new BranelinSDKFetchInviteeListCallback() {
            @Override
            public void onFail(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "fetchInviteeListFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void onSuccess(List<String> result) {
                callBackToUnity(UNITY_CLASS, "fetchInviteeListSuccess", inviteeListToJson(result));
            }
        });
    }

    /**
     * 返回 fetchinviteelist list json str
     *
     * @param result
     * @return
     */
    private static String inviteeListToJson(List<String> result) {
        // Has no try block, unlike the other converters, so a null list throws out of the SDK
        // callback instead of returning "". For example, ["u1","u2"] becomes the text ["u1","u2"].
        JSONArray itemArray = new JSONArray();
        for (int idx = 0; idx < result.size(); ++idx) {
            itemArray.put(result.get(idx));
        }
        return itemArray.toString();
    }

    /**************************************
     * 沉迷相关
     ************************************/

    /**
     * 上报实名信息
     *
     * @param name   姓名
     * @param idCard 身份证号
     */
    public static void verifyIdCard(String name, String idCard) {
        Log.i("LManager", "Plugin-verifyIdCard");
        // Goes through the addiction prevention manager. On success Unity receives only "success",
        // with no identity data.
        BranelinSDKAddictionPreventionManager.getInstance().verifyIdCard(name, idCard, new BranelinSDKVerifyIdCardCallback() {
            @Override
            public void onFail(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "verifyIdCardFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void onSuccess() {
                callBackToUnity(UNITY_CLASS, "verifyIdCardSuccess", "success");
            }
        });
    }

    public static void realnameAuthentication(String name, String idCard) {
        Log.i("LManager", "Plugin-realnameAuthentication");
        // Uses the real-name manager, unlike verifyIdCard. On success it returns the full
        // real-name info JSON from realnameInfoToJsonStr.
        BranelinSDKRealNameManager.getInstance().realnameAuthentication(name, idCard,new BranelinSDKRealNameInfoCallback(){

            @Override
            public void onFail(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "realnameAuthenticationFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void onSuccess(BranelinSDKRealNameInfo result) {
                callBackToUnity(UNITY_CLASS, "realnameAuthenticationSuccess", realnameInfoToJsonStr(result));
            }});
    }

    /**
     * 查询实名信息
     */
    public static void queryRealnameInfo() {
        Log.i("LManager", "Plugin-fetchRealnameInfo");
        // Shares realnameInfoToJsonStr with realnameAuthentication, so both success messages have
        // the same shape.
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onFail(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "queryRealnameInfoFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void onSuccess(BranelinSDKRealNameInfo result) {
                callBackToUnity(UNITY_CLASS, "queryRealnameInfoSuccess", realnameInfoToJsonStr(result));
            }
        });
    }

    /**
     * 拉取实名信息
     */
    public static void fetchIdCardInfo() {
        Log.i("LManager", "Plugin-fetchIdCardInfo");
        // The result is reduced to its birthday by idCardInfoToJsonStr before it is sent on
        // fetchIdCardInfoSuccess.
        BranelinSDKAddictionPreventionManager.getInstance().fetchIdCardInfo(new BranelinSDKFetchIdCardInfoCallback() {
            @Override
            public void onFail(BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "fetchIdCardInfoFailed", BranelinSDKErrorToJson(error));
            }

            @Override
            public void onSuccess(BranelinSDKIdCardInfo idCard) {
                callBackToUnity(UNITY_CLASS, "fetchIdCardInfoSuccess", idCardInfoToJsonStr(idCard));
            }
        });
    }

    /**
     * status is sent as ordinal(), which is the position of the constant in the enum declaration.
     * Reordering or inserting constants changes the number Unity receives. The heartbeat and
     * paid-amount JSON use getStatusCode instead.
     */
    private static String realnameInfoToJsonStr(BranelinSDKRealNameInfo realname){
        String itemStr = "";
        try {
            JSONObject realnameObj = new JSONObject();
            realnameObj.put("status", realname.getStatus().ordinal());
            realnameObj.put("birthday", realname.getBirthday());
            realnameObj.put("waitSec", realname.getWaitSec());
            realnameObj.put("msg", realname.getMsg());
            return realnameObj.toString();
        } catch (Exception e) {
        }
        return itemStr;
    }

    /**
     * The heatbeat parameter is not read. All three values come from static getters, so the output
     * reflects whatever state the SDK holds when this runs. Only JSONException is caught, and it
     * yields "".
     */
    private static String heatbeatToJson(BranelinSDKRealnameHeartBeat heatbeat){
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("totalTime_ms",BranelinSDKRealnameHeartBeat.getTotalTime_ms());
            jsonObj.put("totalTimeIdCard_ms",BranelinSDKRealnameHeartBeat.getTotalTimeIdCard_ms());
            jsonObj.put("status",BranelinSDKRealnameHeartBeat.getStatus().getStatusCode());
            return jsonObj.toString();
        } catch (JSONException e) {
        }
        return "";
    }

    /**
     * 拉取已支付金额（防沉迷）
     *
     * @param month 查询参数
     */
    public static void fetchPaidAmount(String month) {
        Log.i("LManager", "Plugin-fetchPaidAmount");
        Log.i("LManager", "Plugin-fetchPaidAmountMonthly-amount");
        // month is forwarded as a string. The success result object is not read; the JSON is built
        // from the static paid-amount state by fetchPaidAmountToJson.
        BranelinSDKAddictionPreventionManager.getInstance().fetchPaidAmount(month, new BranelinSDKFetchPaidAmountCallback() {
            @Override
            public void onFail(BranelinSDKError exception) {
                callBackToUnity(UNITY_CLASS, "fetchPaidAmountFailed", BranelinSDKErrorToJson(exception));
            }
            @Override
            public void onSuccess(BranelinSDKRealnamePaidAmountInfo result) {
                callBackToUnity(UNITY_CLASS, "fetchPaidAmountSuccess", fetchPaidAmountToJson());
            }
        });
    }

    /**
     * 拉取已支付金额（实名认证）
     *
     * @param amount 查询参数
     */
    public static void fetchPaidAmountMonthly(int amount) {
        Log.i("LManager", "Plugin-fetchPaidAmountMonthly-amount");
        // Goes through the real-name manager with an int argument. The success payload is built
        // the same static way as in fetchPaidAmount, but sent on fetchPaidAmountMonthlySuccess.
        BranelinSDKRealNameManager.getInstance().fetchPaidAmount(amount, new BranelinSDKFetchPaidAmountCallback() {
            @Override
            public void onFail(BranelinSDKError exception) {
                callBackToUnity(UNITY_CLASS, "fetchPaidAmountMonthlyFailed", BranelinSDKErrorToJson(exception));
            }
            @Override
            public void onSuccess(BranelinSDKRealnamePaidAmountInfo result) {
                callBackToUnity(UNITY_CLASS, "fetchPaidAmountMonthlySuccess", fetchPaidAmountToJson());
            }
        });
    }

    /**
     * 开启防沉迷功能
     */
    public static void openPrevention() {
        Log.i("LManager", "Plugin-openPrevention");
        BranelinSDKAddictionPreventionManager.getInstance().openPrevention();
    }

    /**************************************
     * 兑换码、云存档接口
     ************************************/

    /**
     * 获取兑换礼包
     *
     * @param exchange_code 传入字符串 兑换码
     */
    public static void getRedeemData(String exchange_code) {
        Log.i("LManager", "Plugin-getRedeemData");

        // The redeem response string is sent to Unity unchanged. Failures go through the same
        // error JSON as the other calls.
        BranelinSDKCore.getInstance().getRedeemData(exchange_code, new RedeemManager.RedeemListener() {
            @Override
            public void onFailed(BranelinSDKError exception) {
                //错误解析
                callBackToUnity(UNITY_CLASS, "getRedeemFailed", BranelinSDKErrorToJson(exception));
            }

            @Override
            public void onSuccessful(String response) {
                callBackToUnity(UNITY_CLASS, "getRedeemSuccess", response);
            }
        });
    }

    /**
     * 获取云存档数据
     *
     * @param save_key 传入字符串 存档 id
     */
    public static void getCloudFile(String save_key) {
        // Sends the raw response string on getCloudCacheSuccess. Unlike most bridge methods, it
        // writes no log line first.
        BranelinSDKCore.getInstance().getCloudFile(save_key, new CloudFileManager.CloudFileResListener<String>() {
            @Override
            public void onFail(BranelinSDKError exception) {
                //错误解析
                callBackToUnity(UNITY_CLASS, "getCloudCacheFailed", BranelinSDKErrorToJson(exception));
            }

            @Override
            public void onSuccessful(String response) {
                callBackToUnity(UNITY_CLASS, "getCloudCacheSuccess", response);
            }

        });
    }

    /**
     * 上传云存档数据
     *
     * @param save_key     传入字符串 存档 id
     * @param save_version 版本，按 int 传给 SDK
     * @param save_data    存档内容
     */
    public static void saveCloudFile(String save_key, long save_version, String save_data) {
        // save_version is narrowed from long to int, which keeps only the low 32 bits. For
        // example, 4294967297L becomes 1 and 2147483648L becomes -2147483648.
        BranelinSDKCore.getInstance().saveCloudFile(save_key, (int) save_version, save_data, new CloudFileManager.CloudFileResListener<String>() {
            @Override
            public void onSuccessful(String msg) {
                callBackToUnity(UNITY_CLASS, "saveCloudCacheSuccess", msg);
            }

            @Override
            public void onFail(BranelinSDKError exception) {
                //错误解析
                callBackToUnity(UNITY_CLASS, "saveCloudCacheFailed", BranelinSDKErrorToJson(exception));
            }
        });
    }

    /**************************************
     * 榜单
     ************************************/

    /**
     * 获取榜单的信息
     *
     * @param type   获取类型
     * @param offset 排名的开始下标
     * @param limit  获取排名的数量
     */
    public static void fetchRanking(String type, int offset, int limit) {
        // type, offset and limit are forwarded unchecked. The ranking result string is sent as is
        // on fetchRankingSuccess.
        BranelinSDKCore.getInstance().fetchRanking(type, offset, limit, new RankManager.RankResListener() {
            @Override
            public void onSuccessful(String results) {//排名信息
                callBackToUnity(UNITY_CLASS, "fetchRankingSuccess", results);
            }

            @Override
            public void onFail(BranelinSDKError exception) {
                //错误解析
                callBackToUnity(UNITY_CLASS, "fetchRankingFailed", BranelinSDKErrorToJson(exception));

            }
        });
    }

    /**************************************
     * 工具方法
     ************************************/
    /**
     * 传递数据到 unity 的方法
     *
     * @param className 接收消息 Unity 类名
     * @param method    Unity 方法名
     * @param message   消息
     */
    public static void callBackToUnity(String className, String method, String message) {
        // Only this logging depends on isDebug. The message is delivered whether or not debugging
        // is on.
        if (isDebug) {
            Log.i("LManager", "for unity:" + method + " " + message);
        }
        // Unity's UnitySendMessage delivers the string to the named object and method. The method
        // names used throughout this class are therefore a contract with the Unity scripts, and
        // each payload arrives as a single string.
        UnityPlayer.UnitySendMessage(className, method, message);
    }

    /**
     * unread message map params to json
     *
     * @param params
     * @return unread message map params to json
     */
    private static String unreadMessageMapParamsToJson(Map<String, Integer> params) {
        // Builds a flat JSON object with the unread counts as numeric values, e.g. {"chat":2} from
        // a map holding chat to 2. A null map or null key is caught and logged, and returns
        // whatever was built before the error, at least "{}".
        JSONObject obj = new JSONObject();
        try {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                obj.put((String) entry.getKey(), entry.getValue());
            }
        } catch (Exception ex) {
            Log.e("LManager", "MopubUnityPlugin---unreadMessageMapParamsToJson---parse error:" + ex.getMessage());
        }
        return obj.toString();
    }

    /**
     * map params to json
     *
     * @param params
     * @return map params to json
     */
    private static String mapParamsToJson(Map<String, String> params) {
        // Builds a flat JSON object of string values. A failure partway through, such as a null
        // key that org.json rejects, is logged, and the entries added so far are still returned; a
        // null map gives "{}".
        JSONObject obj = new JSONObject();
        try {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                obj.put((String) entry.getKey(), entry.getValue());
            }
        } catch (Exception ex) {
            Log.e("LManager", "MopubUnityPlugin---mapParamsToJson---parse error:" + ex.getMessage());
        }
        return obj.toString();
    }

    /**
     * 打开客服系统
     */
    public static void launchCustomer() {
        Log.i("LManager", "Plugin-launchCustomer");
        BranelinSDKCustomerManager.launchCustomer(mActivity);

    }

    /**
     * 通过中转页打开客服系统
     *
     * @param problemID
     * @param problemDescription
     */
    public static void launchCustomerWithTransitPage(String problemID, String problemDescription) {
        Log.i("LManager", "Plugin-launchCustomerWithTransitPage");
        // The fourth argument is fixed at null. Both problem strings are forwarded unchanged, and
        // no Unity callback follows.
        BranelinSDKCustomerManager.launchCustomerWithTransitPage(mActivity, problemID, problemDescription, null);
    }

    /**
     * 监听客服未读消息数
     */
    public static void setCustomerUnreadMessageListener() {
        Log.i("LManager", "Plugin-setCustomerUnreadMessageListener");
        // Each unread-count update is turned into JSON by unreadMessageMapParamsToJson and sent on
        // unreadMessageUpdated.
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void deleteAccountSuccess() {

            }

            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> unreadMessage) {
                callBackToUnity(UNITY_CLASS, "unreadMessageUpdated", unreadMessageMapParamsToJson(unreadMessage));
            }
        });
    }

    public static String getActivateCode() {
       // Returns whatever activate code the SDK core currently stores, without logging or a Unity
       // callback.
       return BranelinSDKCore.getInstance().getmActivateCode();
    }

    public static String getPrivacyPolicyURL(){
        // Both policy getters return the URL from TermManager synchronously, so Unity receives it
        // as a return value, not a message.
        return TermManager.getInstance().getPrivacyPolicyURL();
    }
    public static String getUserPolicyURL(){
        return TermManager.getInstance().getUserPolicyURL();
    }

    /**
     * 显示协议
     * {@link TermManager#showPrivacyPolicyWebView(Activity)}
     */
    public static void showPrivacyPolicyWebView(){
        // Opens the policy page on mActivity. Like showUserPolicyWebView, it sends nothing back to
        // Unity.
        TermManager.getInstance().showPrivacyPolicyWebView(mActivity);
    }
    public static void showUserPolicyWebView(){
        TermManager.getInstance().showUserPolicyWebView(mActivity);
    }

}
