/*
 * Exposes the SDK to the Cocos script side as static entry points. Each one takes plain strings
 * and numbers, builds an SDK request or makes an SDK call, and then does one of two things: it
 * returns a value at once, or it reports back later through an event name and a string payload.
 * The shared state is the static mActivity, which most calls hand to the SDK as their Activity, so
 * the host must assign it before calling anything that reads it. Results are flattened to JSON
 * text by the private helpers at the end, so every failure event sent to Cocos carries the same
 * error shape from BranelinSDKErrorToJson.
 */
package com.mopub;

import android.app.Activity;
import android.util.Log;

import com.base.IPublic;
import com.base.device.FingerInfo;
import com.base.id.Puid;
import com.base.util.JsonUtil;
import com.base.util.LogUtil;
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
import com.branelin.sdk.realname.BranelinSDKFetchPaidAmountCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo;
import com.branelin.sdk.redeem.RedeemManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge called from Cocos. Results return asynchronously through
 * BraneLinSDK.getCocosPluginListener().callBackToCocos(eventName, payload) with a string payload.
 * Every callback drops its result silently when no listener is set, so the listener must be in
 * place before a call is made.
 */
public class MopubCocosPlugin implements IPublic {

    private static boolean isDebug;

    /**
     * Public and static, so the host assigns it directly rather than through a setter. Each method
     * reads it when it runs, so reassigning it only affects later calls. Methods that dereference
     * it themselves, such as getPn, throw NullPointerException while it is still null.
     */
    public static Activity mActivity;

    public static Activity getActivity() {
        return mActivity;
    }

    /**
     * Starts the SDK core with a configuration built from the content version. The outcome reaches
     * Cocos as "sdkInitSuccess" with the literal payload "success", or as "sdkInitFailed" with the
     * shared error JSON. The initialization result object itself is not forwarded.
     */
    public static void init(String gameContentVersion) {
        Log.i("LManager", "CocosPlugin-init-gameContentVersion:" + gameContentVersion + " " + Thread.currentThread().getName());
        String version = gameContentVersion;
        // A null or empty version is replaced by "0", so the configuration never gets an empty
        // value. For example, init(null) and init("") both configure version "0", while
        // init("1.2") passes "1.2" through unchanged.
        if (gameContentVersion == null || gameContentVersion.length() == 0) {
            version = "0";
        }
        BranelinSDKCore.getInstance().SDKInit(mActivity, new BranelinSDKConfiguration(version),
                new BranelinSDKCallback<BranelinSDKInitResult>() {
                    @Override
                    public void failure(BranelinSDKError branelinSDKError) {
                        Log.i("LManager", "MopubCocosPlugin-init-failure");
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkInitFailed", BranelinSDKErrorToJson(branelinSDKError));
                        }
                    }

                    @Override
                    public void success(BranelinSDKInitResult branelinSDKInitResult) {
                        Log.i("LManager", "MopubCocosPlugin-init-success");
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkInitSuccess", "success");
                        }
                    }
                });
    }

    /**
     * Registers a callback that forwards every unread-count update as "unreadMessageUpdated". The
     * payload is a flat JSON object whose values stay numbers; for example, a map entry a→2
     * becomes {"a":2}.
     */
    public static void setCustomerUnreadMessageListener(){
        Log.i("LManager", "Plugin-setCustomerUnreadMessageListener");
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> data) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("unreadMessageUpdated", unreadMessageMapParamsToJson(data));
                }
            }

            // Account-deletion notices are received here but are not forwarded to Cocos.
            @Override
            public void deleteAccountSuccess() {

            }
        });
    }

    /**
     * The title and URL go straight to the SDK, with null as the last argument. No event is sent
     * back.
     */
    public static void launchCustomerWithTransitPage(final String title, final String customerUrl) {
        Log.i("LManager", "Plugin-launchCustomerWithTransitPage");
        BranelinSDKCustomerManager.launchCustomerWithTransitPage(mActivity, title, customerUrl, null);
    }

    public static void launchCustomer() {
        Log.i("LManager", "Plugin-launchCustomer");
        BranelinSDKCustomerManager.launchCustomer(mActivity);
    }

    // debug
    public static void showDebugLog(boolean showLog) {
        isDebug = showLog;
    }

    /**
     * On success, the SDK's string goes to Cocos unchanged under "getRedeemSuccess", without any
     * JSON wrapping. On failure, "getRedeemFailed" carries the shared error JSON.
     */
    public static void getRedeemData(String activateCode) {
        Log.i("LManager", "Plugin-getRedeemData");
        BranelinSDKCore.getInstance().getRedeemData(activateCode, new RedeemManager.RedeemListener() {
            @Override
            public void onSuccessful(String s) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("getRedeemSuccess", s);
                }
            }

            @Override
            public void onFailed(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("getRedeemFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * This method and the three open methods below it return the SDK's boolean straight to the
     * caller and send no event. Each passes mActivity to the SDK as its Activity.
     */
    public static boolean openJoinChatGroup() {
        Log.i("LManager", "Plugin-openJoinChatGroup");
        return BranelinSDKCore.getInstance().openJoinChatGroup(mActivity);
    }

    public static boolean openJoinWhatsappChatting() {
        Log.i("LManager", "Plugin-openJoinWhatsappChatting");
        return BranelinSDKCore.getInstance().openJoinWhatsappChatting(mActivity);
    }

    public static boolean openRatingView() {
        Log.i("LManager", "Plugin-openRatingView");
        return BranelinSDKCore.getInstance().openRatingView(mActivity);
    }

    public static boolean openRating() {
        Log.i("LManager", "Plugin-openRating");
        return BranelinSDKCore.getInstance().openRating(mActivity);
    }

    /**
     * This getter and the next two answer synchronously with the SDK's string. Only getVersion
     * needs mActivity.
     */
    public static String getRegion() {
        Log.i("LManager", "Plugin-getRegion");
        return BranelinSDKCore.getInstance().getRegion();
    }

    public static String getVersion() {
        Log.i("LManager", "Plugin-getVersionName");
        return BranelinSDKCore.getInstance().getVersionNameUtil(mActivity);
    }

    public static String getTimeStamp() {
        Log.i("LManager", "Plugin-getTimeStamp");
        return BranelinSDKCore.getInstance().getTimestamp();
    }

    public static String getAppDistributor() {
        Log.i("LManager", "Plugin-getAppDistributor");
        // Called on the BranelinSDKCore class itself rather than through getInstance(), with
        // mActivity passed in.
        return BranelinSDKCore.getAppDistributor(mActivity);

    }

    public static String getPuid() {
        Log.i("LManager", "Plugin-getPuid");
        // Reads the ID through Puid with mActivity as the Activity and returns it synchronously.
        return Puid.getPuid(mActivity);
    }

    /**
     * Despite the getter-style name, this returns nothing. The value arrives later as the
     * "getIdfaFinish" payload, once FingerInfo.complete reports back.
     */
    public static void getIdfa() {
        Log.i("LManager", "Plugin-getIdfa");
        FingerInfo finger = FingerInfo.getFinger(mActivity);
        finger.complete(mActivity, new FingerInfo.CompleteListener() {
            @Override
            public void onFinish(FingerInfo fingerInfo) {
                // The value is logged at error level before it is forwarded. The payload is
                // whatever getIdfa() returns, unchanged.
                Log.e("LManager", "getIdfaFinish:" + fingerInfo.getIdfa());
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("getIdfaFinish", fingerInfo.getIdfa());
                }
            }
        });
    }

    public static String getPn() {
        Log.i("LManager", "Plugin-getPn");
        // Read directly from mActivity with no SDK involvement, so calling this before mActivity
        // is assigned throws NullPointerException.
        return mActivity.getPackageName();
    }

    /**
     * Every time the listener fires, the current parameter map is sent as "inGameOnlineParams".
     * The payload is a flat JSON object of strings built by mapParamsToJson, so a null map arrives
     * as "{}".
     */
    public static void getInGameOnlineParams() {
        Log.i("LManager", "Plugin-getInGameOnlineParams");
        BraneLinSDK.getInGameOnlineParams(new BraneLinSDK.InGameOnlineParamsListener() {
            @Override
            public void onlineParamsUpdate(Map<String, String> map) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("inGameOnlineParams", mapParamsToJson(map));
                }
            }
        });
    }

    /**
     * Does not ask for data directly. It installs a listener through the static
     * BranelinSDKCore.setListener, and the conversion map reaches Cocos as
     * "aFInstallConversionData" only when the SDK calls onInstallConversionDataLoaded.
     */
    public static void getAFInstallConversionData() {
        Log.i("LManager", "Plugin-getAFInstallConversionData");
        BranelinSDKCore.setListener(new BranelinSDKCore.AFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("aFInstallConversionData", mapParamsToJson(map));
                }
            }
        });
    }

    /**
     * Returns the SDK's answer synchronously. The next method opens the system settings screen and
     * sends nothing back.
     */
    public static boolean isUserNotificationEnable() {
        Log.i("LManager", "Plugin-isUserNotificationEnable");
        return BranelinSDKCore.getInstance().isUserNotificationEnable(mActivity);
    }

    public static void openSystemNotificationSetting() {
        Log.i("LManager", "Plugin-openSystemNotificationSetting");
        BranelinSDKCore.getInstance().openSystemNotificationSetting(mActivity);
    }

    /**
     * The four term methods do no logging. The two show methods open a web view on mActivity, and
     * the two getters return the URL string synchronously.
     */
    public static void showPrivacyPolicyWebView() {
        TermManager.getInstance().showPrivacyPolicyWebView(mActivity);
    }

    public static String getPrivacyPolicyURL() {
        return TermManager.getInstance().getPrivacyPolicyURL();
    }

    public static void showUserPolicyWebView() {
        TermManager.getInstance().showUserPolicyWebView(mActivity);
    }

    public static String getUserPolicyURL() {
        return TermManager.getInstance().getUserPolicyURL();
    }

    /**
     * Belongs to the addiction-prevention manager. A parallel set of methods further down, from
     * openRealnamePrevention onward, calls the real-name manager instead, and the two sets use
     * different event names.
     */
    public static void openPrevention() {
        Log.i("LManager", "Plugin-openPrevention");
        BranelinSDKAddictionPreventionManager.getInstance().openPrevention();
    }

    /**
     * The success payload is built by idCardInfoToJsonStr and carries only the birthday. It
     * becomes "" if building the JSON throws.
     */
    public static void fetchIdCardInfo() {
        Log.i("LManager", "Plugin-fetchIdCardInfo");
        BranelinSDKAddictionPreventionManager.getInstance().fetchIdCardInfo(new BranelinSDKFetchIdCardInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKIdCardInfo idCardInfo) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchIdCardInfoSuccess", idCardInfoToJsonStr(idCardInfo));
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchIdCardInfoFailed", BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    /**
     * Name and number go to the SDK as given. Success sends the literal "success" and no card
     * data.
     */
    public static void verifyIdCard(String idCardName, String idCardNo) {
        Log.i("LManager", "Plugin-verifyIdCard");
        BranelinSDKAddictionPreventionManager.getInstance().verifyIdCard(idCardName, idCardNo,
                new BranelinSDKVerifyIdCardCallback() {
                    @Override
                    public void onSuccess() {
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("verifyIdCardSuccess", "success");
                        }
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("verifyIdCardFailed", BranelinSDKErrorToJson(error));
                        }
                    }
                });
    }

    /**
     * A user-keyed query on the addiction manager. Its result JSON uses the same builder as
     * fetchPaidAmountMonthly, but the event names differ, so Cocos can tell the two apart.
     */
    public static void fetchPaidAmount(String userId) {
        Log.i("LManager", "Plugin-fetchPaidAmount");
        BranelinSDKAddictionPreventionManager.getInstance().fetchPaidAmount(userId, new BranelinSDKFetchPaidAmountCallback() {

            @Override
            public void onSuccess(BranelinSDKRealnamePaidAmountInfo info) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchPaidAmountSuccess", fetchPaidAmountToJson(info));
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchPaidAmountFailed", BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    /**
     * Opens the real-name manager's prevention flow, not the addiction manager's flow that
     * openPrevention starts.
     */
    public static void openRealnamePrevention() {
        Log.i("LManager", "Plugin-openPrevention");
        BranelinSDKRealNameManager.getInstance().openPrevention();
    }

    /**
     * The real-name status arrives as "queryRealnameInfoSuccess", with the four-field JSON from
     * realnameInfoToJsonStr.
     */
    public static void queryRealnameInfo() {
        Log.i("LManager", "Plugin-fetchIdCardInfo");
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo info) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("queryRealnameInfoSuccess", realnameInfoToJsonStr(info));
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("queryRealnameInfoFailed", BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    /**
     * Uses the same callback type and JSON builder as queryRealnameInfo, but reports under
     * "realnameAuthentication..." events.
     */
    public static void realnameAuthentication(String realname, String idCardNo) {
        Log.i("LManager", "Plugin-verifyIdCard");
        BranelinSDKRealNameManager.getInstance().realnameAuthentication(realname, idCardNo,
                new BranelinSDKRealNameInfoCallback() {
                    @Override
                    public void onSuccess(BranelinSDKRealNameInfo info) {
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("realnameAuthenticationSuccess", realnameInfoToJsonStr(info));
                        }
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("realnameAuthenticationFailed", BranelinSDKErrorToJson(error));
                        }
                    }
                });
    }

    /**
     * The int is passed as the SDK's first argument. Success and failure use the
     * "fetchPaidAmountMonthly..." event names.
     */
    public static void fetchPaidAmountMonthly(int monthly) {
        Log.i("LManager", "Plugin-fetchPaidAmount");
        BranelinSDKRealNameManager.getInstance().fetchPaidAmount(monthly, new BranelinSDKFetchPaidAmountCallback() {

            @Override
            public void onSuccess(BranelinSDKRealnamePaidAmountInfo info) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchPaidAmountMonthlySuccess", fetchPaidAmountToJson(info));
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchPaidAmountMonthlyFailed", BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    /**
     * String.valueOf turns the SDK's number into text, so a total of 125000 comes back as
     * "125000". The unit is whatever the SDK uses.
     */
    public static String getTotalOnlineTime() {
        Log.i("LManager", "Plugin-getTotalOnlineTime");
        return String.valueOf(BranelinSDKAddictionPreventionManager.getInstance().getTotalOnlineTime());
    }

    /**
     * Same conversion as getTotalOnlineTime, but the value comes from the real-name manager.
     */
    public static String getPreventionTotalOnlineTime() {
        Log.i("LManager", "Plugin-getTotalOnlineTime");
        return String.valueOf(BranelinSDKRealNameManager.getInstance().getTotalOnlineTime());
    }

    /**
     * Returns the heartbeat JSON synchronously. Because heatbeatToJson catches only JSONException,
     * a null heartbeat or null status throws back to the caller instead of producing "".
     */
    public static String getRealnameHeartBeat(){
        Log.i("LManager", "Plugin-getTotalOnlineTime");
        return heatbeatToJson(BranelinSDKRealNameManager.getInstance().getHeatBeat());
    }

    /**
     * All five strings go into the local message unchanged, so the fireDate format is whatever
     * BranelinSDKLocalMsg expects. The return value is the SDK's own result.
     */
    public static boolean addLocalNotification(String identify,String title,String content,String fireDate,String extraData) {
        Log.i("LManager", "Plugin-addLocalNotification");
        return BranelinSDKPushManager.getInstance().addLocalNotification(mActivity,new BranelinSDKLocalMsg( identify,  title,  content,  fireDate,  extraData));
    }

    /**
     * Expects a JSON object whose keys are numeric account-type codes and whose values are account
     * IDs. For example, {"1":"u42","1010":"f9","x":"z"} binds CUSTOM→"u42" and FACEBOOK→"f9",
     * while key "x" fails to parse and is skipped after its stack trace is printed.
     */
    public static void bindAccounts(String params) {
        Map<String, String> map = JsonUtil.parseKeyAndValueToMap(params);
        Log.i("LManager", "Plugin-bindAccounts:" + map);
        Map<BranelinSDKPushManager.AccountType, String> accounts = new HashMap<>();
        for (Map.Entry<String, String> entity : map.entrySet()) {
            int key = 0;
            try {
                // Keys that are not integers throw here, and the continue in the catch drops that
                // entry without stopping the loop.
                key = Integer.parseInt(entity.getKey());
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            BranelinSDKPushManager.AccountType type;
            // Maps the numeric codes to push account types. Any code not listed, such as 2 or
            // 1000, becomes UNKNOWN.
            switch (key) {
                case 1:
                    type = BranelinSDKPushManager.AccountType.CUSTOM;
                    break;
                case 989:
                    type = BranelinSDKPushManager.AccountType.TAID;
                    break;
                case 991:
                    type = BranelinSDKPushManager.AccountType.QQ;
                    break;
                case 1002:
                    type = BranelinSDKPushManager.AccountType.PHONE_NUMBER;
                    break;
                case 1005:
                    type = BranelinSDKPushManager.AccountType.EMAIL;
                    break;
                case 1010:
                    type = BranelinSDKPushManager.AccountType.FACEBOOK;
                    break;
                case 1012:
                    type = BranelinSDKPushManager.AccountType.GOOGLE;
                    break;
                case 1013:
                    type = BranelinSDKPushManager.AccountType.BAIDU;
                    break;
                default:
                    type = BranelinSDKPushManager.AccountType.UNKNOWN;
                    break;
            }
            // The target map is keyed by type, so two entries that resolve to the same type keep
            // only one value, whichever the loop reaches last. For example, "2":"a" and "3":"b"
            // both become UNKNOWN and only one survives, and which one depends on the iteration
            // order of the parsed map.
            accounts.put(type, entity.getValue());

        }
        // The map is sent even when it is empty, for example when every key failed to parse, so
        // the SDK's response decides the outcome.
        BranelinSDKPushManager.getInstance().bindAccounts(mActivity, accounts, new BranelinSDKPushManager.OnBindAccountsCallback() {
            @Override
            public void onSuccess() {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("bindAccountsSuccess", "success");
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("bindAccountsFailed", BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    /**
     * Registers the push-initialization callback with mActivity. Success forwards the SDK's string
     * unchanged as "pushInitSuccess".
     */
    public static void setOnPushInitCallback() {
        Log.i("LManager", "Plugin-setOnPushInitCallback");
        BranelinSDKPushManager.getInstance().setOnPushInitCallback(mActivity, new BranelinSDKPushManager.OnPushInitCallback() {
            @Override
            public void onSuccess(String s) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("pushInitSuccess", s);
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("pushInitFailed", BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    /**
     * The invitee strings are forwarded as a JSON array, for example ["a","b"], and an empty list
     * becomes "[]".
     */
    public static void fetchInviteeList() {
        Log.i("LManager", "Plugin-fetchInviteeList");
        BranelinSDKInviteCodeManager.getInstance().fetchInviteeList(new BranelinSDKFetchInviteeListCallback() {
            @Override
            public void onSuccess(List<String> list) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchInviteeListSuccess", inviteeListToJson(list));
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchInviteeListFailed", BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    /**
     * The invite code is passed through as given. On success, the SDK's string is forwarded
     * unchanged.
     */
    public static void uploadInviteCode(String inviteCode) {
        Log.i("LManager", "Plugin-uploadInviteCode");
        BranelinSDKInviteCodeManager.getInstance().uploadInviteCode(inviteCode, new BranelinSDKUploadInviteCodeCallback() {
            @Override
            public void onSuccess(String s) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("uploadInviteCodeSuccess", s);
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("uploadInviteCodeFailed", BranelinSDKErrorToJson(error));
                }
            }
        });
    }


    /**
     * The new code string itself is the success payload, with no JSON wrapping.
     */
    public static void createInviteCode() {
        Log.i("LManager", "Plugin-createInviteCode");
        BranelinSDKInviteCodeManager.getInstance().createInviteCode(new BranelinSDKCreateInviteCodeCallback() {
            @Override
            public void onSuccess(String inviteCode) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("createInviteCodeSuccess", inviteCode);
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("createInviteCodeFailed", BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    /**
     * A convenience overload that logs in with no active code.
     */
    public static void loginWithVisitor() {
        loginWithVisitor(null);
    }

    /**
     * Visitor, device and WeChat logins always set createAccount to true, while mobile login takes
     * it from the caller. The active code may be null.
     */
    public static void loginWithVisitor(String activeCode) {
        Log.i("LManager", "Plugin-loginWithVisitor---activeCode:" + activeCode);
        LoginWithVisitorRequest request =
                new LoginWithVisitorRequest();
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithVisitor(mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    // The token comes from the login result and is serialized by
                    // AccessTokenToJsonStr, so a failure while serializing still sends the success
                    // event, but with an empty payload.
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginVisitorSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginVisitorFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Same as the visitor overload: the active code is null.
     */
    public static void loginWithDevice() {
        loginWithDevice(null);
    }

    /**
     * Built the same way as the visitor request, but reported under the "sdkLoginDevice..."
     * events.
     */
    public static void loginWithDevice(String activeCode) {
        Log.i("LManager", "Plugin-loginWithDevice---activeCode:" + activeCode);
        LoginWithDeviceRequest request =
                new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithDevice(mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginDeviceSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginDeviceFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Delegates through the three-argument overload, which ends with a null active code and
     * autoLinkAccount false.
     */
    public static void loginWithMobile(String mobile_phone_number, String authCode) {
        loginWithMobile(mobile_phone_number, authCode, false);
    }

    /**
     * On success only the literal "success" is sent, and the SDK's returned string is not
     * forwarded. The code itself has to reach the user by other means before loginWithMobile is
     * called.
     */
    public static void fetchMobileAuthCode(String mobile_phone_number) {
        Log.i("LManager", "Plugin-fetchMobileAuthCode");
        BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(mActivity, mobile_phone_number, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchMobileAuthCodeSuccess", "success");
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchMobileAuthCodeFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Logs in through WeChat with no active code.
     */
    public static void loginWithWeChat() {
        loginWithWeChat(null);
    }

    /**
     * Same request setup as visitor login, with createAccount always true.
     */
    public static void loginWithWeChat(String activeCode) {
        Log.i("LManager", "Plugin-loginWithWeChat---activeCode:" + activeCode);
        LoginWithWeChatRequest request =
                new LoginWithWeChatRequest();
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithWeChat(mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginWeChatSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginWeChatFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Fixes autoLinkAccount to false while keeping the caller's active code.
     */
    public static void loginWithMobile(String mobile_phone_number, String authCode, String activeCode) {
        loginWithMobile(mobile_phone_number, authCode, activeCode, false);
    }

    /**
     * Fixes the active code to null while keeping the caller's autoLinkAccount.
     */
    public static void loginWithMobile(String mobile_phone_number, String authCode, boolean autoLinkAccount) {
        loginWithMobile(mobile_phone_number, authCode, null, autoLinkAccount);
    }

    /**
     * The full form of mobile login that the other three overloads reach. The two boolean
     * constructor arguments are fixed at true and false for every caller.
     */
    public static void loginWithMobile(String mobile_phone_number, String authCode, String activeCode, boolean autoLinkAccount) {
        Log.i("LManager", "Plugin-loginWithMobile---activeCode:" + activeCode);
        LoginWithMobileRequest request =
                new LoginWithMobileRequest(mobile_phone_number, authCode, true, false);
        request.setActiveCode(activeCode);
        // Unlike the other logins, createAccount follows autoLinkAccount, so the short overloads
        // all send false here.
        request.setCreateAccount(autoLinkAccount);
        BranelinSDKLoginManager.getInstance().loginWithMobile(mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginMobileSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginMobileFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    public static void loginWithEmail(String email, String pwd, String authCode) {
        loginWithEmail(email, pwd, authCode, null);
    }

    /**
     * The password goes to the constructor and the auth code is set separately through setCode.
     * Success reports "loginWithEmailSuccess" rather than the "sdkLogin..." naming used by the
     * other logins.
     */
    public static void loginWithEmail(String email, String pwd, String authCode, String activeCode) {
        Log.i("LManager", "Plugin-loginWithEmail---activeCode:" + activeCode);
        LoginWithEmailRequest request =
                new LoginWithEmailRequest(email, pwd);
        request.setCode(authCode);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithEmail(mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("loginWithEmailSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("loginWithEmailFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * The only auth-code request that passes no Activity. As with mobile, success sends the
     * literal "success".
     */
    public static void fetchEmailAuthCode(String email) {
        Log.i("LManager", "Plugin-fetchEmailAuthCode");
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(email, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchEmailAuthCodeSuccess", "success");
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchEmailAuthCodeFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * The new password and auth code are passed as given. Success sends only the literal
     * "success".
     */
    public static void resetPasswordWithEmail(String email, String passWord, String authCode) {
        Log.i("LManager", "Plugin-resetPasswordWithEmail");
        BranelinSDKLoginManager.getInstance().resetPasswordWithEmail(mActivity, email, passWord, authCode, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("resetPasswordWithEmailSuccess", "success");
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("resetPasswordWithEmailFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    public static void login() {
        Log.i("LManager", "Plugin-login");
        // Automatic login passes BranelinSDKAccountType.Unknow as the type and reports
        // "sdkLoginSuccess" with the access-token JSON.
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(mActivity, BranelinSDKAccountType.Unknow, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Success sends the literal "success", and the SDK's string result is discarded.
     */
    public static void logout() {
        Log.i("LManager", "Plugin-logout");
        BranelinSDKLoginManager.getInstance().logout(mActivity, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("logoutSuccess", "success");
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("logoutFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * The LinkResult is not forwarded. Cocos gets only "success" or the error JSON.
     */
    public static void linkMobile(String mobile_phone_number, String authCode) {
        Log.i("LManager", "linkMobile");
        LinkWithMobileRequest request = new LinkWithMobileRequest(mobile_phone_number, authCode);
        BranelinSDKLoginManager.getInstance().linkMobile(mActivity, request,
                new BranelinSDKCallback<LinkResult>() {
                    @Override
                    public void success(LinkResult linkResult) {
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkMobileSuccess", "success");
                        }
                    }

                    @Override
                    public void failure(BranelinSDKError branelinSDKError) {
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkMobileFailed", BranelinSDKErrorToJson(branelinSDKError));
                        }
                    }
                });
    }

    /**
     * Reports under the "sdkLinkGameCenter..." event names. Unlike the other link methods, success
     * carries the full access-token JSON.
     */
    public static void linkGoogle() {
        Log.i("LManager", "linkGoogle");
        try {
            BranelinSDKLoginManager.getInstance().autoLoginAndLinkWithGooglePlayPriority(mActivity, new BranelinSDKCallback<BranelinSDKLoginResult>() {

                @Override
                public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                    if (BraneLinSDK.getCocosPluginListener() != null) {
                        BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkGameCenterSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                    }
                }

                @Override
                public void failure(BranelinSDKError branelinSDKError) {
                    if (BraneLinSDK.getCocosPluginListener() != null) {
                        BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkGameCenterFailed", BranelinSDKErrorToJson(branelinSDKError));
                    }

                }
            });
        } catch (Exception e) {
            Log.i("LManager", "linkGoogle-e1");
            e.printStackTrace();
        }
    }

    public static void linkFacebook() {
        Log.i("LManager", "linkFacebook");
        // Success sends only the literal "success". The LinkResult is dropped.
        BranelinSDKLoginManager.getInstance().linkFacebook(mActivity,
                new BranelinSDKCallback<LinkResult>() {
                    @Override
                    public void success(LinkResult linkResult) {
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkFacebookSuccess", "success");
                        }
                    }

                    @Override
                    public void failure(BranelinSDKError branelinSDKError) {
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkFacebookFailed", BranelinSDKErrorToJson(branelinSDKError));
                        }
                    }
                });
    }

    public static void linkWeChat() {
        Log.i("LManager", "linkWeChat");
        // Linking takes two steps. The WeChat link runs first, and only when it succeeds is
        // loginWithWeChat called with a null request.
        BranelinSDKLoginManager.getInstance().linkWeChat(mActivity,
                new BranelinSDKCallback<LinkResult>() {
                    @Override
                    public void success(LinkResult linkResult) {
                        // "sdkLinkWeChatSuccess" is sent only after this second login also
                        // succeeds. Both the link failure and the login failure send
                        // "sdkLinkWeChatFailed", so the event name alone does not tell Cocos which
                        // step failed.
                        BranelinSDKLoginManager.getInstance().loginWithWeChat(mActivity, null, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                            @Override
                            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                                if (BraneLinSDK.getCocosPluginListener() != null) {
                                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkWeChatSuccess", "success");
                                }
                            }

                            @Override
                            public void failure(BranelinSDKError branelinSDKError) {
                                if (BraneLinSDK.getCocosPluginListener() != null) {
                                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkWeChatFailed", BranelinSDKErrorToJson(branelinSDKError));
                                }
                            }
                        });
                    }

                    @Override
                    public void failure(BranelinSDKError branelinSDKError) {
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkWeChatFailed", BranelinSDKErrorToJson(branelinSDKError));
                        }
                    }
                });
    }

    public static void linkEmail(String email, String pwd, String authCode) {
        Log.i("LManager", "linkEmail");
        // Email, password and auth code all go into the link request. The events use the
        // "linkWithEmail..." names.
        LinkWithEmailRequest request = new LinkWithEmailRequest(email, pwd, authCode);
        BranelinSDKLoginManager.getInstance().linkEmail(mActivity, request,
                new BranelinSDKCallback<LinkResult>() {
                    @Override
                    public void success(LinkResult linkResult) {
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("linkWithEmailSuccess", "success");
                        }
                    }

                    @Override
                    public void failure(BranelinSDKError branelinSDKError) {
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("linkWithEmailFailed", BranelinSDKErrorToJson(branelinSDKError));
                        }
                    }
                });
    }

    /**
     * Answers synchronously with the current token's JSON. If there is no current token, the
     * serializer's method call on null throws inside its try, and the result is "".
     */
    public static String currentAccessToken() {
        Log.i("LManager", "Plugin-currentAccessToken");
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        return AccessTokenToJsonStr(token);
    }

    public static void showNativeAdFixed(String placement, int width, float x) {
        Log.i("LManager", "Plugin-showNativeAdFixed");
        // The cast truncates the float toward zero, so 12.9f becomes 12 and -3.7f becomes -3. The
        // width is passed through as given.
        BraneLinSDK.showNativeAdFixed(placement, width, (int) x);
    }

    public static void closeNativeAd(String placement) {
        Log.i("LManager", "Plugin-closeNativeAd");
        BraneLinSDK.closeNativeAd(placement);
    }

    public static void showBanner(int position) {
        Log.i("LManager", "Plugin-showBanner");
        // The position code is passed through unchanged. Its meaning belongs to
        // BraneLinSDK.showBanner.
        BraneLinSDK.showBanner(position);
    }

    public static void dismissBanner() {
        Log.i("LManager", "Plugin-dismissBanner");
        BraneLinSDK.dismissBanner();
    }

    /**
     * This and the ad methods below are direct pass-throughs to static BraneLinSDK calls keyed by
     * placement. The has-methods return the SDK's boolean synchronously, and the show and close
     * methods send nothing back.
     */
    public static void showVideoAd(String placement) {
        Log.i("LManager", "Plugin-showVideoAd");
        BraneLinSDK.showVideoAd(placement);
    }

    public static void showInterstitialAd(String placement) {
        Log.i("LManager", "Plugin-showInterstitialAd");
        BraneLinSDK.showInterstitialAd(placement);
    }

    public static boolean hasRewardedVideo(String placement) {
        Log.i("LManager", "Plugin-hasRewardedVideo");
        return BraneLinSDK.hasRewardedVideo(placement);
    }

    public static boolean hasInterstitial(String placement) {
        Log.i("LManager", "Plugin-hasInterstitial");
        return BraneLinSDK.hasInterstitial(placement);
    }

    public static boolean hasNativeAd(String placement) {
        Log.i("LManager", "Plugin-hasNativeAd");
        return BraneLinSDK.hasNativeAd(placement);
    }

    public static void showSmartAd(String placement) {
        Log.i("LManager", "Plugin-showSmartAd");
        BraneLinSDK.showSmartAd(placement);
    }

    public static boolean hasSmartAd(String placement) {
        Log.i("LManager", "Plugin-hasSmartAd");
        return BraneLinSDK.hasSmartAd(placement);
    }

    /**
     * The arguments reach the SDK in a different order from this method's parameters: each name
     * goes before its ID. For example, logPlayerInfo("r1","Bob",5,"s1","East") sends
     * ("Bob","r1",5,"East","s1").
     */
    public static void logPlayerInfo(String role_id, String role_name, int level, String server_id, String server_name) {
        Log.i("LManager", "Plugin-logPlayerInfo");
        BranelinSDKEvents.logPlayerInfo(role_name, role_id, level, server_name, server_id);
    }

    /**
     * The parsed String map is passed as the extra info. Values stay strings.
     */
    public static void logPlayerInfo(String role_id, String role_name, int level, String server_id, String server_name, String paramsJson) {
        Log.i("LManager", "Plugin-logPlayerInfo-map");
        Map<String,String> map = JsonUtil.parseKeyAndValueToMap(paramsJson);
        // Uses the same name-before-ID reordering as the five-argument overload.
        BranelinSDKEvents.logPlayerInfo(role_name, role_id, level, server_name, server_id,map);
    }

    /**
     * This and the level and skin loggers below forward one string to the matching
     * BranelinSDKEvents call with no conversion.
     */
    public static void logAdEntrancePresent(String id) {
        Log.i("LManager", "Plugin-logAdEntrancePresent");
        BranelinSDKEvents.logAdEntrancePresent(id);
    }

    public static void logUnlockLevel(String level) {
        Log.i("LManager", "Plugin-logUnlockLevel");
        BranelinSDKEvents.logUnlockLevel(level);
    }

    public static void logStartLevel(String level) {
        Log.i("LManager", "Plugin-logStartLevel");
        BranelinSDKEvents.logStartLevel(level);
    }

    public static void logSkipLevel(String level) {
        Log.i("LManager", "Plugin-logSkipLevel");
        BranelinSDKEvents.logSkipLevel(level);
    }

    public static void logFinishLevel(String level) {
        Log.i("LManager", "Plugin-logFinishLevel");
        BranelinSDKEvents.logFinishLevel(level);
    }

    public static void logSkinUsed(String skinId) {
        Log.i("LManager", "Plugin-logSkinUsed");
        BranelinSDKEvents.logSkinUsed(skinId);
    }

    /**
     * The event name and raw JSON are logged at error level before parsing.
     */
    public static void logCustomAFEvent(String eventName, String paramsJson) {
        Log.e("LManager", "logCustomAFEvent:" + eventName + " " + paramsJson);
        Map<String, String> map = JsonUtil.parseKeyAndValueToMap(paramsJson);
        // A copy into Map<String,Object>, the type logCustomAFEvent takes; numeric-looking values
        // such as "3" are still sent as strings.
        Map<String, Object> params = new HashMap<>();
        for (Map.Entry<String, String> entity : map.entrySet()) {
            params.put(entity.getKey(), entity.getValue());
        }
        BranelinSDKEvents.logCustomAFEvent(eventName, params);
    }

    /**
     * Unlike logCustomAFEvent, this passes the parsed map to the SDK as a raw Map with no copy
     * into Map<String,Object>. Both the input and the parsed map are logged at error level.
     */
    public static void logCustomEvent(String eventName, String paramsJson) {
        Log.e("LManager", "logCustomEvent:" + eventName + " " + paramsJson);
        Map map = JsonUtil.parseKeyAndValueToMap(paramsJson);
        Log.e("LManager", "data:" + map);
        BranelinSDKEvents.logCustomEvent(eventName, map);
    }

    public static void startPayment(String itemID, String cpOrderID, String characterID,
                                    String characterName, String serverID, String serverName) {
        Log.i("LManager", "Plugin-startPayment");
        // The third and fourth constructor arguments are fixed at 0L and null. characterName is
        // passed last, although it is the fourth parameter of this method.
        BranelinSDKPaymentInfo info = new BranelinSDKPaymentInfo(itemID, cpOrderID, 0L, null, characterID, serverID, serverName, characterName);
        // Only two outcomes reach Cocos: "paymentProcessing" with the payment-info JSON, and
        // "paymentFailed" with the combined error-and-info object from
        // BranelinSDKErrorWithExtraDataTOJson.
        BranelinSDKPaymentManager.getInstance().startPayment(info, new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo info) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("paymentProcessing", paymentInfoToJsonStr(info));
                }
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo info, BranelinSDKError error) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("paymentFailed", BranelinSDKErrorWithExtraDataTOJson(info, error));
                }
            }
        });
    }

    public static void restoreSubscription() {
        Log.i("LManager", "Plugin-restoreSubscription");
        // A successful restore sends only the literal "success". No item list comes back through
        // this path.
        BranelinSDKPaymentManager.getInstance().restoreSubscription(new RestoreSubscriptionListener() {
            @Override
            public void restoreFailed(BranelinSDKError error) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("restoreSubscriptionFailed", BranelinSDKErrorToJson(error));
                }
            }

            @Override
            public void restoreSuccess() {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("restoreSubscriptionSuccess", "success");
                }
            }
        });
    }

    /**
     * Passes null as the SDK's first argument. Every subscription update is then forwarded as
     * "subscriptionItemUpdated", with the array built by subscriptionItemListToJsonStr.
     */
    public static void setSubscriptionIntemUpdatedlistener() {
        Log.i("LManager", "Plugin-setSubscriptionIntemUpdatedlistener");
        BranelinSDKPaymentManager.getInstance().setSubscriptionItemUpdatedListener(null, new BranelinSDKSubscriptionItemUpdatedCallback() {
            @Override
            public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> list) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("subscriptionItemUpdated", subscriptionItemListToJsonStr(list));
                }
            }
        });
    }

    /**
     * Also passes null first. Each update sends the purchased-item array under
     * "unconsumedItemUpdated".
     */
    public static void setUnconsumedItemUpdatedListener() {
        Log.i("LManager", "Plugin-setUnconsumedItemUpdatedListener");
        BranelinSDKPaymentManager.getInstance().setUnconsumedItemUpdatedListener(null, new BranelinSDKUnconsumedItemUpdatedCallback() {
            @Override
            public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> list) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("unconsumedItemUpdated", purchasedItemListToJsonStr(list));
                }
            }
        });
    }

    /**
     * The success event has no "Success" suffix, and the failure event ends in "FailedDelegate".
     * The Cocos side must listen for these exact strings.
     */
    public static void fetchUnconsumedPurchasedItems() {
        Log.i("LManager", "Plugin-fetchUnconsumedPurchasedItems");
        BranelinSDKPaymentManager.getInstance().fetchUnconsumedPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> list) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchUnconsumedPurchasedItems", purchasedItemListToJsonStr(list));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchUnconsumedPurchasedItemFailedDelegate", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Uses the same serializer and naming pattern as fetchUnconsumedPurchasedItems, but returns
     * all purchased items.
     */
    public static void fetchAllPurchasedItems() {
        Log.i("LManager", "Plugin-fetchAllPurchasedItems");
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> list) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchAllPurchasedItems", purchasedItemListToJsonStr(list));
                }

            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchAllPurchasedItemFailedDelegate", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Subscription items are serialized by subscriptionPurchasedItemsToJsonStr. That produces the
     * same fields as subscriptionItemListToJsonStr, but under a different log label.
     */
    public static void fetchAllPurchasedSubscriptionItems() {
        Log.i("LManager", "Plugin-fetchAllPurchasedSubscriptionItems");
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedSubscriptionItems(null, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
            @Override
            public void success(List<BranelinSDKSubscriptionItem> list) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchAllPurchasedSubscriptionItems", subscriptionPurchasedItemsToJsonStr(list));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchAllPurchasedSubscriptionItemsFailedDelegate", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * The item details list becomes an array of six-field objects. If serializing throws, the
     * success event still goes out, with "" as its payload.
     */
    public static void fetchPaymentItemDetails() {
        Log.i("LManager", "Plugin-fetchPaymentItemDetails");
        BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(null, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public void success(List<BranelinSDKPaymentItemDetails> list) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchPaymentItemDetailsSuccess", paymentItemDetailsListToJsonStr(list));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchPaymentItemDetailsFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }


    public static void verifySessionToken(String token) {
        Log.i("LManager", "Plugin-verifySessionToken");
        // Success sends only "success". The SDK's returned string is not forwarded.
        BranelinSDKLoginManager.getInstance().verifySessionToken(mActivity, token, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("verifySessionTokenSuccess", "success");
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if (BraneLinSDK.getCocosPluginListener() != null) {
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("verifySessionTokenFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });

    }

    public static void consumePurchase(String orderID) {
        Log.i("LManager", "Plugin-consumePurchase");
        // The order is passed to the SDK with no callback, so Cocos learns nothing about the
        // outcome from this call.
        BranelinSDKPaymentManager.getInstance().consumePurchase(orderID);
    }

    /**
     * Keeps only the birthday field. A null info object throws inside the try, so the payload
     * becomes "".
     */
    private static String idCardInfoToJsonStr(BranelinSDKIdCardInfo idCardInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("birthday", idCardInfo.getBirthday());
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String realnameInfoToJsonStr(BranelinSDKRealNameInfo info) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Status is sent as the enum constant's ordinal, so the number depends on declaration
            // order; the third constant becomes 2. Reordering that enum changes what Cocos
            // receives. A null status throws and turns the whole result into "".
            jsonObject.put("status", info.getStatus().ordinal());
            jsonObject.put("birthday", info.getBirthday());
            jsonObject.put("waitSec", info.getWaitSec());
            jsonObject.put("msg", info.getMsg());
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unlike realnameInfoToJsonStr, the status here is sent as its getStatusCode() value, not an
     * ordinal. Only JSONException is caught.
     */
    private static String heatbeatToJson(BranelinSDKRealnameHeartBeat heartBeat){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("totalTime_ms", heartBeat.getTotalTime_ms());
            jsonObject.put("totalTimeIdCard_ms", heartBeat.getTotalTimeIdCard_ms());
            jsonObject.put("status", heartBeat.getStatus().getStatusCode());
            return jsonObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The status is sent through getStatusCode(). Only JSONException is caught, so any other
     * exception passes to the caller of this method.
     */
    public static String fetchPaidAmountToJson(BranelinSDKRealnamePaidAmountInfo info) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("queryAmount", BranelinSDKRealnamePaidAmountInfo.getQueryAmount());
            jsonObject.put("rechargeAmount", BranelinSDKRealnamePaidAmountInfo.getRechargeAmount());
            jsonObject.put("status", BranelinSDKRealnamePaidAmountInfo.getStatus().getStatusCode());
            return jsonObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Builds {"accessToken":{...}} with accountID, sessionToken, optionally linkedAccount, and
     * lastLoginTimestamp. Any exception, including a null token, is printed and turns the result
     * into "".
     */
    public static String AccessTokenToJsonStr(BranelinSDKAccessToken token) {
        try {
            JSONObject accessTokenJsonObject = new JSONObject();
            accessTokenJsonObject.put("accountID", token.getAccountID());
            accessTokenJsonObject.put("sessionToken", token.getSessionToken());

            BranelinSDKLinkedAccount linkedAccount = token.getLinkedAccount();
            if (linkedAccount != null) {
                // Each account type is looked up on its own. Only whether an account exists is
                // used; none of its fields reach the JSON.
                BranelinSDKThirdPartyAccount deviceAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Device);
                BranelinSDKThirdPartyAccount googleAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Google);
                BranelinSDKThirdPartyAccount unknownAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Unknow);
                BranelinSDKThirdPartyAccount facebookAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Facebook);
                BranelinSDKThirdPartyAccount wechatAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.WeChat);
                BranelinSDKThirdPartyAccount mobileAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Mobile);
                BranelinSDKThirdPartyAccount emailAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Email);
                BranelinSDKThirdPartyAccount visitorAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Visitor);

                // Entries are added in the fixed order of the checks below, not in the order the
                // accounts were linked. For example, an email and a device account give
                // [{"accountType":1},{"accountType":7}].
                JSONArray jsonArray = new JSONArray();


                // Each present type adds one object holding only its numeric code: Device 1,
                // Google 3, Unknow 0, Facebook 4, WeChat 5, Mobile 6, Email 7, Visitor 8. The
                // Cocos side must decode with this same table.
                if (deviceAccount != null) {
                    JSONObject accountJsonObject = new JSONObject();
                    accountJsonObject.put("accountType", 1);
                    jsonArray.put(accountJsonObject);
                }
                if (googleAccount != null) {
                    JSONObject accountJsonObject = new JSONObject();
                    accountJsonObject.put("accountType", 3);
                    jsonArray.put(accountJsonObject);
                }
                if (unknownAccount != null) {
                    JSONObject accountJsonObject = new JSONObject();
                    accountJsonObject.put("accountType", 0);
                    jsonArray.put(accountJsonObject);
                }
                if (facebookAccount != null) {
                    JSONObject accountJsonObject = new JSONObject();
                    accountJsonObject.put("accountType", 4);
                    jsonArray.put(accountJsonObject);
                }
                if (wechatAccount != null) {
                    JSONObject accountJsonObject = new JSONObject();
                    accountJsonObject.put("accountType", 5);
                    jsonArray.put(accountJsonObject);
                }
                if (mobileAccount != null) {
                    JSONObject accountJsonObject = new JSONObject();
                    accountJsonObject.put("accountType", 6);
                    jsonArray.put(accountJsonObject);
                }
                if (emailAccount != null) {
                    JSONObject accountJsonObject = new JSONObject();
                    accountJsonObject.put("accountType", 7);
                    jsonArray.put(accountJsonObject);
                }
                if (visitorAccount != null) {
                    JSONObject accountJsonObject = new JSONObject();
                    accountJsonObject.put("accountType", 8);
                    jsonArray.put(accountJsonObject);
                }
                // The linkedAccount key is left out entirely when no type matched or when the
                // token had no linked accounts, rather than being sent as an empty list.
                if (jsonArray.length() != 0) {
                    JSONObject linkedAccountJsonObject = new JSONObject();
                    linkedAccountJsonObject.put("accounts", jsonArray);
                    accessTokenJsonObject.put("linkedAccount", linkedAccountJsonObject);
                }

            }
            // Put after the linked accounts so it is included whether or not linkedAccount exists.
            accessTokenJsonObject.put("lastLoginTimestamp", token.getLastLoginTimestamp());

            JSONObject result = new JSONObject();
            result.put("accessToken", accessTokenJsonObject);
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Nests two objects by re-parsing their JSON text. The error is put first, so it is kept even
     * when the paymentInfo parse fails. A full result looks like
     * {"MopubSDKError":{...},"paymentInfo":{...}}.
     */
    private static String BranelinSDKErrorWithExtraDataTOJson(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("MopubSDKError", new JSONObject(BranelinSDKErrorToJson(error)));
            errorJson.put("paymentInfo", new JSONObject(paymentInfoToJsonStr(paymentInfo)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorJson.toString();
    }

    /**
     * The result is always a JSON object string, never empty. If a getter throws, the fields
     * already put are kept. If the error itself is null, the NullPointerException is caught and
     * "{}" is returned. BranelinSDKErrorWithExtraDataTOJson depends on this when it re-parses the
     * result.
     */
    public static String BranelinSDKErrorToJson(BranelinSDKError branelinSDKError) {
        JSONObject errorJson = new JSONObject();
        try {
            // The five domain and client fields go in before the exception message. If one of
            // these getters throws, the fields already set remain and "exception" is missing.
            errorJson.put("errorDomain", branelinSDKError.getErrorDomain());
            errorJson.put("domainCode", branelinSDKError.getDomainCode());
            errorJson.put("domainMessage", branelinSDKError.getDomainMessage());
            errorJson.put("clientCode", branelinSDKError.getClientCode());
            errorJson.put("clientMessage", branelinSDKError.getClientMessage());

            Throwable exception = branelinSDKError.getException();
            // A null exception, or one with a null message, still produces "exception":"", so the
            // key is present whenever the getters above succeed.
            if (exception != null && exception.getMessage() != null) {
                // Double quotes are stripped from the message before it is logged and stored. For
                // example, failed "x" becomes failed x.
                String message = exception.getMessage().replace("\"", "");
                Log.d("LManager", message);
                errorJson.put("exception", message);
            } else {
                errorJson.put("exception", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorJson.toString();
    }

    /**
     * Any exception gives "". That empty string makes the nested parse in
     * BranelinSDKErrorWithExtraDataTOJson throw, so "paymentInfo" is then left out.
     */
    private static String paymentInfoToJsonStr(BranelinSDKPaymentInfo info) {
        try {
            JSONObject infoJson = new JSONObject();
            // With org.json, a null value passed to put removes the key, so null fields such as a
            // missing sdkOrderID are absent from the object rather than set to null.
            infoJson.put("itemID", info.getItemID());
            infoJson.put("cpOrderID", info.getCpOrderID());
            infoJson.put("sdkOrderID", info.getSdkOrderID());
            infoJson.put("price", info.getPrice());
            infoJson.put("currency", info.getCurrency());
            infoJson.put("characterName", info.getCharacterName());
            infoJson.put("characterID", info.getCharacterID());
            infoJson.put("serverName", info.getServerName());
            infoJson.put("serverID", info.getServerID());
            return infoJson.toString();
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Shared by the unconsumed-update listener and both purchased-item fetches. An empty list
     * gives "[]", and a null list throws inside the try and gives "".
     */
    private static String purchasedItemListToJsonStr(List<BranelinSDKPurchasedItem> list) {
        try {
            JSONArray itemJsonArray = new JSONArray();
            for (BranelinSDKPurchasedItem item : list) {
                JSONObject infoJson = new JSONObject();
                infoJson.put("itemID", item.getItemID());
                infoJson.put("sdkOrderID", item.getSdkOrderID());
                infoJson.put("purchaseTimeMS", item.getPurchaseDate());
                infoJson.put("consumeTimeMS", item.getConsumeDate());
                infoJson.put("cpOrderID", item.getCpOrderID());
                infoJson.put("consumeState", item.getConsumeState());
                itemJsonArray.put(infoJson);
            }
            // The log label always reads unconsumedItemUpdated, including when this is called from
            // the fetch methods.
            LogUtil.e("unconsumedItemUpdated：" + itemJsonArray.toString());
            return itemJsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each subscription becomes an object with itemID, sdkOrderID, validTimeMS, invalidTimeMS and
     * state. An exception on any item replaces the whole array with "".
     */
    private static String subscriptionItemListToJsonStr(List<BranelinSDKSubscriptionItem> list) {
        try {
            JSONArray itemJsonArray = new JSONArray();
            for (BranelinSDKSubscriptionItem item : list) {
                JSONObject infoJson = new JSONObject();
                infoJson.put("itemID", item.getItemID());
                infoJson.put("sdkOrderID", item.getSdkOrderID());
                infoJson.put("validTimeMS", item.getValidTime());
                infoJson.put("invalidTimeMS", item.getInvalidTime());
                infoJson.put("state", item.getState());
                itemJsonArray.put(infoJson);
            }
            LogUtil.e("subscriptionItemUpdated：" + itemJsonArray.toString());
            return itemJsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Produces the same fields as subscriptionItemListToJsonStr; only the log label differs. Both
     * methods must be changed together to keep the payloads identical.
     */
    private static String subscriptionPurchasedItemsToJsonStr(List<BranelinSDKSubscriptionItem> list) {
        try {
            JSONArray itemJsonArray = new JSONArray();
            for (BranelinSDKSubscriptionItem item : list) {
                JSONObject infoJson = new JSONObject();
                infoJson.put("itemID", item.getItemID());
                infoJson.put("sdkOrderID", item.getSdkOrderID());
                infoJson.put("validTimeMS", item.getValidTime());
                infoJson.put("invalidTimeMS", item.getInvalidTime());
                infoJson.put("state", item.getState());
                itemJsonArray.put(infoJson);
            }
            LogUtil.e("subscriptionPurchasedItems：" + itemJsonArray.toString());
            return itemJsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The only list serializer here that does no logging. An empty list gives "[]".
     */
    private static String paymentItemDetailsListToJsonStr(List<BranelinSDKPaymentItemDetails> list) {
        try {
            JSONArray itemJsonArray = new JSONArray();
            for (BranelinSDKPaymentItemDetails item : list) {
                JSONObject infoJson = new JSONObject();
                infoJson.put("itemID", item.getItemID());
                infoJson.put("displayName", item.getDisplayName());
                infoJson.put("price", item.getPrice());
                infoJson.put("currency", item.getCurrency());
                infoJson.put("formattedPrice", item.getFormattedPrice());
                infoJson.put("type", item.getType());
                itemJsonArray.put(infoJson);
            }
            return itemJsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Has no exception handling, so a null list throws out of the invitee callback and no event is
     * sent.
     */
    private static String inviteeListToJson(List<String> list) {
        JSONArray jsonArray = new JSONArray();
        for (String str : list) {
            jsonArray.put(str);
        }
        return jsonArray.toString();
    }

    /**
     * Copies each string entry into a flat JSON object. A failure stops the loop but keeps the
     * entries already copied, and a null map gives "{}" because the exception from entrySet is
     * caught.
     */
    private static String mapParamsToJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entity : map.entrySet()) {
                json.put(entity.getKey(), entity.getValue());
            }
        } catch (Exception e) {
            Log.e("LManager", "MopubUnityPlugin---mapParamsToJson---parse error:" + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Same copy as mapParamsToJson, but the values stay JSON numbers, so {"a":2} rather than
     * {"a":"2"}.
     */
    private static String unreadMessageMapParamsToJson(Map<String, Integer> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Integer> entity : map.entrySet()) {
                json.put(entity.getKey(), entity.getValue());
            }
        } catch (Exception e) {
            Log.e("LManager", "MopubUnityPlugin---unreadMessageMapParamsToJson---parse error:" + e.getMessage());
        }
        return json.toString();
    }
}
