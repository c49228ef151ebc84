/*
 * Connects a server config block named HMW2APP to calls on hm and decides which purchases are
 * reported through it. parseJsonInfo is the entry point: it records the first activation time,
 * sets the two enable flags through setZcc_enable_hm, calls init, and then loads the campaign
 * rules into the static reduceRules list. The result callback built in init runs getAdvDataJson,
 * which stores campaignId as a side effect. checkReduceRule later matches that id against the
 * rules and keeps its counters in preferences. logHm, init, getW2AData and hmAdvDataRead do
 * nothing or return an empty value until both flags are true, so setZcc_enable_hm has to run
 * first.
 */
package com.branelin.addition_event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.huntmobi.web2app.bean.AttributionInfo;
import com.huntmobi.web2app.hm;
import com.huntmobi.web2app.utils.DataCallback;
import com.huntmobi.web2app.utils.OutNetCallback;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HMHelper {
    private static final String TAG = "addition_event";
    /**
     * Replaced as a whole by ReduceRule.parseReduceRules and read by checkReduceRule; while it is
     * empty, no purchase is held back.
     */
    private static List<ReduceRule> reduceRules = new ArrayList<>();
    /**
     * Written only by getAdvDataJson; while it is null or blank, checkReduceRule skips every rule.
     */
    private String campaignId;
    private boolean enableHmConfig;//是否启用HuntMoBi服务配置
    /**
     * Server half of isEnableHm, set from the HMW2APP "enable" value; the local half is
     * enableHmConfig.
     */
    private boolean enabledByServer;
    /**
     * Only the first element of adv_data is parsed, and a missing key becomes "" through
     * optString, so campaignId is overwritten with "" when the entry has no campaign_id. A null or
     * empty array, or a first element that is not valid JSON, yields an empty object and leaves
     * campaignId as it was.
     */
    public JSONObject getAdvDataJson(String[] adv_data){
        JSONObject advDataJson = new JSONObject();
        if(adv_data != null && adv_data.length>0) {
            try {
                JSONObject advDataTemp = new JSONObject(adv_data[0]);
                advDataJson.put("pixel_id", advDataTemp.optString("pixel_id"));
                advDataJson.put("channel", advDataTemp.optString("channel"));
                campaignId = advDataTemp.optString("campaign_id");
                advDataJson.put("campaign_id", campaignId);
                advDataJson.put("adset_id", advDataTemp.optString("adset_id"));
                advDataJson.put("adset_name", advDataTemp.optString("adset_name"));
                advDataJson.put("ad_id", advDataTemp.optString("ad_id"));
                advDataJson.put("ad_name", advDataTemp.optString("ad_name"));
                advDataJson.put("log_id", advDataTemp.optString("log_id"));
            } catch (JSONException ignored) {}
        }
        LogUtil.i(TAG, "HMHelper getAdvDataJson:" + advDataJson);
        return advDataJson;
    }

    /**
     * Returns "" while disabled, otherwise the value of hm.GetW2AEncrypt.
     */
    public String getW2AData(){
        if (!isEnableHm()) {
            return "";
        }
        return hm.GetW2AEncrypt();
    }

    /**
     * Returns a zero-length array while disabled.
     */
    public String[] hmAdvDataRead(){
        if (!isEnableHm()) {
            return new String[0];
        }
        LogUtil.i(TAG, "HMHelper hmAdvDataRead:" + hm.AdvDataRead());
        return hm.AdvDataRead();
    }

    /**
     * Does nothing when activity is null or isEnableHm is false. The application, not the
     * activity, goes to hm.Init, while the callback keeps the activity for its preference access.
     */
    public void init(final Activity activity, String app_id, String install_eventname,
                     final boolean newUser, String appName){
        LogUtil.i(TAG, String.format("HMHelper hminit gateway:%s,install_eventname:%s,newUser:%b,appName:%s", app_id, install_eventname, newUser, appName));
        if (activity == null || !isEnableHm()) {
            return;
        }
        // Result callback handed to hm.Init: it reads hm.GetAttributionInfo, builds one params
        // map, logs it as hmInitSuccess and, under the condition below, reuses the same map for
        // CompleteRegistration.
        DataCallback OnResult = new DataCallback() {
            @Override
            public void CallbackDealwith(String[] adv_data) {
                LogUtil.i(TAG, "HMHelper init callback:" + adv_data);
                AttributionInfo attributionInfo = hm.GetAttributionInfo();
                boolean isAttribution = attributionInfo.isAttribution();
                String attributionType = attributionInfo.getAttribution_type();
                String externalId = attributionInfo.getExternal_id();
                Map<String , Object> params = new HashMap<>();
                // advData is added only when getAdvDataJson produced at least one key; that call
                // also refreshes campaignId for later purchase checks.
                if(getAdvDataJson(adv_data).length()>0) {
                    params.put("advData", getAdvDataJson(adv_data));
                }
                params.put("isAttribution", isAttribution);
                // Any attribution type other than exactly "cut" is left out of the event.
                if ("cut".equals(attributionType)) {
                    params.put("attributionType", "cut");
                }
                if (!StringUtil.isBlank(externalId)) {
                    params.put("externalId", externalId);
                }
                params.put("isNewUser", newUser);
                ModuleAnalysis.logCustomEvent("hmInitSuccess", params);

                LogUtil.i(TAG, String.format("HMHelper 归因结果 isAttribution:%b,attributionType:%s,externalId:%s,isNewUser:%b",
                        isAttribution, attributionType, externalId, newUser));
                // The hm_install preference makes CompleteRegistration fire at most once per
                // install. It is set only after an attributed result, so an unattributed callback
                // still lets a later attributed one log it.
                if (!PreferencesUtil.getBoolean(activity, "hm_install") && isAttribution) {
                    ModuleAnalysis.logCustomEvent("CompleteRegistration", params);
                    PreferencesUtil.putBoolean(activity, "hm_install", true);
                }
            }
        };
        Application application = activity.getApplication();

        // hmInit is logged only when hm.Init returns true.
        boolean result = hm.Init(application, app_id, install_eventname, newUser, appName, OnResult);
        if (result) {
            ModuleAnalysis.logCustomEvent("hmInit", null);
        }
        LogUtil.i(TAG, "HMHelper init result:" + result);
    }

    /**
     * True only when both the local config flag and the server flag are set.
     */
    public boolean isEnableHm() {
        return enableHmConfig && enabledByServer;
    }


    /**
     * Dispatches on eventName; names other than the four cases are ignored, as are all calls while
     * disabled. Values are cast directly from mapParams, so "price" must be a Double and
     * "content_id", "email", "fbLoginId" and "country" must be Strings.
     */
    public void logHm(Context context, String eventName, Map<String, Object> mapParams) {
        if (!isEnableHm()) {
            return;
        }
        switch (eventName){
            case "purchase"://付费事件 判断是否符合回传规则
                // The rule check runs first and counts this purchase even when it then blocks it;
                // on a block nothing is sent, and mapParams may have gained rule fields.
                if (!checkReduceRule(context,mapParams)) return;
                Double price = (Double) mapParams.get("price");
                String content_id = (String) mapParams.get("content_id");
                // The price goes out as Double.toString text, for example 4.99 becomes "4.99",
                // with a fixed USD currency and content_id as a one-element list.
                String price1 = price.toString();
                LogUtil.i(TAG, String.format("HMHelper hm event ev:purchase,currency:USD,price:%s,content_type:product,order_id:%s", price1, content_id));
                hm.Purchase("Purchase", "USD", price1, "product", Arrays.asList(content_id), new OutNetCallback() {
                    @Override
                    public void callbackDealwith(Object o) {
                        LogUtil.i(TAG, "hm event purchase");
                    }
                });

                break;
            // addToPayment is reported as AddToCart through EventPost and skips the rule check.
            case "addToPayment":
                price = (Double) mapParams.get("price");
                content_id = (String) mapParams.get("content_id");
                price1 = price.toString();
                LogUtil.i(TAG, String.format("HMHelper hm event ev:AddToCart,currency:USD,price:%s,content_type:product,order_id:%s", price1, content_id));
                hm.EventPost("", "AddToCart", "USD", price1, "product", Arrays.asList(content_id), new OutNetCallback() {
                    @Override
                    public void callbackDealwith(Object o) {
                        LogUtil.i(TAG, "hm event AddToCart");
                    }
                });
                break;
            case "updateHMInfo":
                // The fbLoginId entry is passed as the second argument of UserDataUpdate, and
                // every argument between it and country is null.
                String email = (String) mapParams.get("email");
                String phone = (String) mapParams.get("fbLoginId");
                String country = (String) mapParams.get("country");

                LogUtil.i(TAG, String.format("HMHelper hm event ev:%s,email:%s,fbLoginId:%s,country:%s", eventName, email, phone, country));
                hm.UserDataUpdate(email, phone, null, null, null ,null, null, null, null, null, country, new OutNetCallback() {
                    @Override
                    public void callbackDealwith(Object o) {

                    }
                });
                break;
            // retentionDay1 carries no currency, price or content type, only empty strings and a
            // list holding one "".
            case "retentionDay1":
                LogUtil.i(TAG, String.format("HMHelper eventName retentionDay1"));
                hm.EventPost("", "retentionDay1", "", "", "", Arrays.asList(""), new OutNetCallback() {
                    @Override
                    public void callbackDealwith(Object o) {
                        LogUtil.i(TAG, "hm event retentionDay1");
                    }
                });
        }
    }

    /**
     * Decides whether the current purchase may be reported. The stored hm_payTimes counter is
     * raised first, so it includes this purchase. The throttle state (hm_hasReachReduceRule,
     * hm_reduceRuleDuration) is loaded, changed by each rule whose campaignIds contain campaignId,
     * and written back at the end. When several rules match, each sees the state left by the one
     * before, and a block from any of them stands.
     */
    private boolean checkReduceRule(Context context, Map<String, Object> params){//检查回传规则 是否回传
        int payTimes = PreferencesUtil.getInt(context, "hm_payTimes", 0);
        payTimes++;
        PreferencesUtil.putInt(context, "hm_payTimes", payTimes);

        boolean hasReachReduceRule = PreferencesUtil.getBoolean(context, "hm_hasReachReduceRule", false);
        int reduceRuleDuration = PreferencesUtil.getInt(context, "hm_reduceRuleDuration", 0);

        boolean canReport = true;//是否可以回传
        if(!StringUtil.isBlank(campaignId)) {
            for (ReduceRule reduceRule: reduceRules) {
                List<String> campaignIds = reduceRule.campaignIds;
                for(String cId : campaignIds){
                    if (campaignId.equals(cId)) {
                        String ruleName = reduceRule.ruleName;
                        int cActivityDays = 0;
                        int cPayTimes = 0;
                        int cDuration = 0;
                        try {
                            // A rule value that is not an integer, including an empty string,
                            // counts as 0, which the branches below treat as no threshold; a
                            // duration of 0 selects the first branch.
                            cActivityDays = Integer.parseInt(reduceRule.activityDays);
                        } catch (NumberFormatException ignored) {
                        }
                        try {
                            cPayTimes = Integer.parseInt(reduceRule.payTimes);
                        } catch (NumberFormatException ignored) {
                        }
                        try {
                            cDuration = Integer.parseInt(reduceRule.duration);
                        } catch (NumberFormatException ignored) {
                        }
                        long activeTime = PreferencesUtil.getLong(context, "hm_active", 0);
                        // Days are whole UTC epoch days and include the activation day: activation
                        // on epoch day 19000 and a purchase on day 19002 give 19002 - 19000 + 1 =
                        // 3.
                        long activeDays = System.currentTimeMillis()/(24 * 3600 * 1000) - activeTime/(24 * 3600 * 1000) + 1;
                        LogUtil.i(TAG, "HMHelper 激活的天数为：" + activeDays);
                        LogUtil.i(TAG, "HMHelper 支付次数为：" + payTimes);

                        // With no duration, reaching activityDays blocks every further purchase
                        // for this campaign and nothing is counted; below the threshold, or with
                        // activityDays 0, the state is cleared.
                        if(cDuration == 0){//规则一
                            if(cActivityDays != 0 && activeDays >= cActivityDays){
                                canReport = false;
                                hasReachReduceRule = true;
                                reduceRuleDuration = 0;
                            }else {
                                hasReachReduceRule = false;
                                reduceRuleDuration = 0;
                            }
                        }else if(cActivityDays != 0 && cPayTimes != 0){//规则二
                            if(activeDays >= cActivityDays && payTimes >= cPayTimes){
                                if(hasReachReduceRule && reduceRuleDuration < cDuration) {
                                    reduceRuleDuration++;
                                }else {
                                    canReport = false;
                                    reduceRuleDuration = 0;
                                }
                                hasReachReduceRule = true;
                            }else {
                                hasReachReduceRule = false;
                            }
                        }else if (cActivityDays != 0 && activeDays >= cActivityDays){//规则三
                            if(hasReachReduceRule && reduceRuleDuration < cDuration) {
                                reduceRuleDuration++;
                            }else {
                                canReport = false;
                                reduceRuleDuration = 0;
                            }
                            hasReachReduceRule = true;
                        }else if (cPayTimes != 0 && payTimes >= cPayTimes){//规则四
                            if(hasReachReduceRule && reduceRuleDuration < cDuration) {
                                reduceRuleDuration++;
                            }else {
                                canReport = false;
                                reduceRuleDuration = 0;
                            }
                            hasReachReduceRule = true;
                        }else {
                            hasReachReduceRule = false;
                        }
                        // The details go into the caller's map, so they stay in the map logHm
                        // received. Once canReport is false it stays false, so every matching rule
                        // evaluated after that also logs reachReduceRule with its own details.
                        if (!canReport) {
                            params.put("ruleName", ruleName);
                            params.put("campaignId", campaignId);
                            params.put("cActivityDays", cActivityDays);
                            params.put("cPayTimes", cPayTimes);
                            params.put("cDuration", cDuration);
                            params.put("activityDays", activeDays);
                            params.put("payTimes", payTimes);
                            ModuleAnalysis.logCustomEvent("reachReduceRule", params);
                        }
                    }
                }
            }
        }

        LogUtil.i(TAG, "HMHelper 是否可以回传:" + canReport);
        // Stored even when no rule matched, in which case the loaded values are written back
        // unchanged.
        PreferencesUtil.putBoolean(context, "hm_hasReachReduceRule", hasReachReduceRule);
        PreferencesUtil.putInt(context, "hm_reduceRuleDuration", reduceRuleDuration);
        return canReport;
    }

    /**
     * Throws JSONException when HMW2APP or any of its enable, gateway, install_eventname or
     * oldUserEnable keys is missing, before any flag is set, though hm_active is already written
     * by then. firstActiveTime keeps the value read before that write, so the first run is still
     * recognised below.
     */
    public void parseJsonInfo(Context context, JSONObject jsonObject) throws JSONException {
        long firstActiveTime = PreferencesUtil.getLong(context, "hm_active");
        if (firstActiveTime == -1) {//记录首次激活时间
            PreferencesUtil.putLong(context, "hm_active", System.currentTimeMillis());
        }
        JSONObject hmJSONObject = jsonObject.getJSONObject("HMW2APP");
        LogUtil.i(TAG, "HMHelper parseJsonInfo:" + hmJSONObject);
        String enable_hm = hmJSONObject.getString("enable");
        final String app_id = hmJSONObject.getString("gateway");
        String install_eventname = hmJSONObject.getString("install_eventname");
        String game_id = SDKConfigManager.getInstance().getStringConfig("game_id",
                context);
        String oldUserEnable = hmJSONObject.getString("oldUserEnable");
        // A user counts as new unless oldUserEnable is "1"; with "1", only the run that first
        // stored hm_active counts. For example, "0" gives true on every run, while "1" gives true
        // on the first run only.
        boolean newUser = !"1".equals(oldUserEnable) || (firstActiveTime == -1);
        // Any enable value other than "1" leaves both flags as they were, so a fresh instance
        // stays disabled. The context is cast for init, so it has to be an Activity here; the
        // rules are parsed after init returns.
        if ("1".equals(enable_hm)) {
            setZcc_enable_hm(true, context);
            init((Activity) context, app_id, install_eventname, newUser, game_id);
            //解析回传规则
            ReduceRule.parseReduceRules(hmJSONObject);
            LogUtil.i(TAG,"HMHelper ReduceRules info:" + reduceRules);
        }
    }

    /**
     * The local half comes from SDK config "enable_hm", false when absent; the argument sets the
     * server half.
     */
    public void setZcc_enable_hm(boolean zcc_enable_hm, Context context) {
        this.enableHmConfig = SDKConfigManager.getInstance().getBooleanConfig("enable_hm", false, context);
        this.enabledByServer = zcc_enable_hm;
    }

    /**
     * Private, so the only instance is the one held by InstanceHolder.
     */
    private HMHelper(){

    }

    /**
     * One campaign rule; its thresholds stay as strings and are parsed to int on every check.
     */
    static class ReduceRule{//回传规则
        List<String> campaignIds;
        String activityDays;//使用天数
        String payTimes;//付费次数
        String duration;//次数
        String ruleName;//定位规则

        private ReduceRule(List<String> campaignIds, String activityDays, String payTimes, String duration, String ruleName) {
            this.activityDays = activityDays;
            this.payTimes = payTimes;
            this.duration = duration;
            this.campaignIds = campaignIds;
            this.ruleName = ruleName;
        }

        /**
         * Rebuilds reduceRules from the reduceRules array. The list is replaced before reading, so
         * a missing key or a non-object element throws JSONException and leaves the list empty or
         * holding the rules read so far. campaignId is split on commas without trimming: "101,102"
         * gives ["101","102"], while "101, 102" gives " 102", which never matches.
         */
        public static void parseReduceRules(JSONObject hmJson) throws JSONException {
            reduceRules = new ArrayList<>();
            JSONArray reduceRulesJson = hmJson.getJSONArray("reduceRules");
            for (int i = 0; i < Objects.requireNonNull(reduceRulesJson).length(); i++) {
                String campaignIds = reduceRulesJson.getJSONObject(i).getString("campaignId");
                String activityDays = reduceRulesJson.getJSONObject(i).getString("activityDays");
                String payTimes = reduceRulesJson.getJSONObject(i).getString("payTimes");
                String duration = reduceRulesJson.getJSONObject(i).getString("duration");
                String ruleName = reduceRulesJson.getJSONObject(i).getString("ruleName");
                try {
                    List<String> campaignIdList = Arrays.asList(campaignIds.split(","));
                    reduceRules.add(new ReduceRule(campaignIdList, activityDays, payTimes, duration, ruleName));
                }catch (Exception ignored){}
            }
        }

        @Override
        public String toString() {
            return "ReduceRules{" +
                    "campaignIdList=" + campaignIds +
                    ", activityDays='" + activityDays + '\'' +
                    ", payTimes='" + payTimes + '\'' +
                    ", duration='" + duration + '\'' +
                    ", ruleName='" + ruleName + '\'' +
                    '}';
        }
    }
    /**
     * The instance is created when getInstance first touches this holder, relying on JVM class
     * initialization.
     */
    private static class InstanceHolder {
        private static HMHelper instance = new HMHelper();
    }

    public static HMHelper getInstance(){
        return  InstanceHolder.instance;
    }
}
