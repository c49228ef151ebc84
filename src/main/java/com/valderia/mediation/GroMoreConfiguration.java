/*
 * Configures and starts the mediation ad SDK, then maps raw values it reports into the form used
 * for reporting. initializeMediationSDK reads the app id and rewarded placement from the parameter
 * map and waits for UserInfoForSegment to load. initSdkWithSegment then fills a segment object
 * from the loaded user attributes and starts TTAdSdk on the main thread. uploadUserInfo later
 * builds a fresh segment and pushes it with TTAdSdk.updateAdConfig instead of a full init. The
 * appID field is shared state: initializeMediationSDK must set it before the posted main-thread
 * task reads it. The static converters turn network names, rit ids and ecpm strings into reporting
 * values; GroMoreRewardedVideo calls the first two.
 */
package com.valderia.mediation;

import android.app.Application;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.valderia.ads.common.BaseMediationConfiguration;
import com.valderia.ads.common.LManager;
import com.valderia.ads.common.UserInfoForSegment;
import com.valderia.ads.report.AdContentReportService;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;

import java.util.HashMap;
import java.util.Map;

public class GroMoreConfiguration extends BaseMediationConfiguration{

    final String TAG=GroMoreConfiguration.class.getSimpleName()+"--";

    /**
     * Assigned in initializeMediationSDK and read only later, inside the main-thread init task, so
     * it holds whatever value was set before that task runs.
     */
    String appID;
    /**
     * Taken from the "rewarded_placementId" parameter; within this class it is only written to the
     * log.
     */
    String rewardAdUnitId;
    /**
     * 初始化聚合 SDK
     */
    @Override
    public void initializeMediationSDK(final Context context, Map<String, String> paramMap, final OnMediationInitialListener listener) {
        // The mediation type is stored on LManager before LansaniaInit, so it is already set for
        // every later LManager report made from this class.
        LManager.mediationType = "chuanshanjia";
        LManager.LansaniaInit();

        // 穿山甲初始化
        rewardAdUnitId = paramMap.get("rewarded_placementId");
        // A missing "appId" key leaves appID null, and that null is passed as is to
        // TTAdConfig.Builder.appId.
        appID=paramMap.get("appId");

        LManager.ilog(TAG+"appID--"+appID+"--rewardAdUnitId--"+rewardAdUnitId);

        // The fingerprint is read once here and captured by the custom controller, whose
        // getDevOaid returns its OAID each time the SDK asks.
        FingerInfo finger = FingerInfo.getFinger(context);
        // Created empty here and filled only inside initSdkWithSegment, once the
        // UserInfoForSegment callback has run.
        MediationConfigUserInfoForSegment userInfo = new MediationConfigUserInfoForSegment();
        // SDK init waits for this callback, so the segment values read in initSdkWithSegment come
        // from the loaded user info; if the callback does not run, neither the SDK nor the
        // listener is started.
        UserInfoForSegment.init(context,()->{
            initSdkWithSegment(userInfo,context,finger,listener);
        });


    }

    @Override
    public void uploadUserInfo(Context context) {
        LManager.ilog("更新流量分组");
        MediationConfigUserInfoForSegment userInfo = new MediationConfigUserInfoForSegment();
        UserInfoForSegment.init(context,()->{
            updateUserSegmentInfo(userInfo);
        });
    }



    /**
     * Reads the current UserInfoForSegment attributes and copies them into both the custom map and
     * the segment's fixed fields. It applies the result to the running SDK through updateAdConfig
     * and logs the same map as the "uploadUserInfo" analytics event.
     */
    private static void updateUserSegmentInfo(MediationConfigUserInfoForSegment userInfoForSegment) {
        String puid = UserInfoForSegment.getPuid();
        String channel = UserInfoForSegment.getChannel();
        String dbt=UserInfoForSegment.getDbt();
        String distributor=UserInfoForSegment.getDistributor();
        String gjxw=UserInfoForSegment.getGjxw();
        String subChannel = UserInfoForSegment.getSubChannel();
        String user_group = UserInfoForSegment.getUser_group();

        // dbt is stored under the key "chujia" and gjxw under "guanjian"; HashMap accepts null
        // values, so an attribute that is not loaded is sent as a null entry.
        Map<String,String> customInfoMap = new HashMap<>();
        customInfoMap.put("puid",puid);
        customInfoMap.put("channel",channel);
        customInfoMap.put("subChannel",subChannel);
        customInfoMap.put("user_group",user_group);
        customInfoMap.put("distributor",distributor);
        customInfoMap.put("chujia",dbt);
        customInfoMap.put("guanjian",gjxw);
        // This key appears only in the update map; the map built at init time does not carry
        // "mediationType".
        customInfoMap.put("mediationType", "chuanshanjia");
        //用户自定义信息（传入任意键值对）
        userInfoForSegment.setUserId(puid);//必填，返回唯一用户身份的信息
        userInfoForSegment.setChannel(channel);//必填，应用下载的渠道
        userInfoForSegment.setSubChannel(subChannel);//必填，归因渠道下的子渠道，是安装应用的二级渠道
        userInfoForSegment.setCustomInfos(customInfoMap);
        // Gender and age are fixed values here and are not read from UserInfoForSegment.
        userInfoForSegment.setGender("unknown");
        userInfoForSegment.setAge(999);
        //标识流量分组
        userInfoForSegment.setUserValueGroup(user_group);
        // This config carries only the mediation segment and has no app id, so it serves to update
        // an SDK that is already initialised rather than to start one.
        TTAdConfig config = new TTAdConfig.Builder()
                .setMediationConfig(new MediationConfig.Builder()
                        .setMediationConfigUserInfoForSegment(userInfoForSegment)
                        .build()
                )
                .build();
        TTAdSdk.updateAdConfig(config);

        JMData.onEvent("uploadUserInfo",customInfoMap);
    }

    /**
     * Builds the same attribute map as updateUserSegmentInfo, minus "mediationType", and fills the
     * given segment from it. It then posts TTAdSdk.init to the main thread. The attribute locals
     * are captured by the success callback, so the values it reports are the ones used for
     * segmenting.
     */
    private void initSdkWithSegment(MediationConfigUserInfoForSegment userInfoForSegment, Context context, FingerInfo finger, OnMediationInitialListener listener) {



        String puid = UserInfoForSegment.getPuid();
        String channel = UserInfoForSegment.getChannel();
        String dbt=UserInfoForSegment.getDbt();
        String distributor=UserInfoForSegment.getDistributor();
        String gjxw=UserInfoForSegment.getGjxw();
        String subChannel = UserInfoForSegment.getSubChannel();
        String user_group = UserInfoForSegment.getUser_group();

        Map<String,String> customInfoMap = new HashMap<>();
        customInfoMap.put("puid",puid);
        customInfoMap.put("channel",channel);
        customInfoMap.put("subChannel",subChannel);
        customInfoMap.put("user_group",user_group);
        customInfoMap.put("distributor",distributor);
        customInfoMap.put("chujia",dbt);
        customInfoMap.put("guanjian",gjxw);
        //用户自定义信息（传入任意键值对）
        userInfoForSegment.setUserId(puid);//必填，返回唯一用户身份的信息
        userInfoForSegment.setChannel(channel);//必填，应用下载的渠道
        userInfoForSegment.setSubChannel(subChannel);//必填，归因渠道下的子渠道，是安装应用的二级渠道
        userInfoForSegment.setCustomInfos(customInfoMap);
        userInfoForSegment.setGender("unknown");
        userInfoForSegment.setAge(999);
        //标识流量分组
        userInfoForSegment.setUserValueGroup(user_group);
        LManager.ilog("用户分组:" + customInfoMap);



        // SDK 初始化在主线程中进行
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TTAdSdk.init(context,
                        new TTAdConfig.Builder()
                                .appId(appID)
                                .appName(AppUtils.getAppName(context))
                                .paid(false) // 应用是否为收费应用
                                .useTextureView(true)
                                .debug(false)
                                .useMediation(true)
                                .allowShowNotify(true)
                                .customController(new TTCustomController() {

                                    @Override
                                    public boolean isCanUseWifiState() {
                                        return true;
                                    }

                                    @Override
                                    public String getDevOaid() {
                                        return finger.getOAId();
                                    }

                                    @Override
                                    public MediationPrivacyConfig getMediationPrivacyConfig() {
                                        // A new privacy config object is returned on each call;
                                        // all three of its flags return true.
                                        return new MediationPrivacyConfig() {
                                            @Override
                                            public boolean isLimitPersonalAds() {
                                                return true;
                                            }

                                            @Override
                                            public boolean isProgrammaticRecommend() {
                                                return true;
                                            }

                                            @Override
                                            public boolean isCanUseOaid() {
                                                return true;
                                            }
                                        };
                                    }

                                    @Override
                                    public boolean isCanUseAndroidId() {
                                        return true;
                                    }

                                    @Override
                                    public boolean isCanUseLocation() {
                                        return true;
                                    }
                                })
                                .setMediationConfig(new MediationConfig.Builder()
                                        .setMediationConfigUserInfoForSegment(userInfoForSegment) //用户流量分组信息
                                        .setPublisherDid(Puid.getPuid(context))
                                        .setOpenAdnTest(false) //可选,是否开启ADN测试模式
                                        .build()
                                )

                                .build(),

                        new TTAdSdk.InitCallback() {
                            @Override
                            public void success() {
                                //初始化成功
                                LManager.ilog(TAG + "initializeMediationSDK success");



                                // An Object-valued copy of the segment attributes, with the same
                                // seven keys as customInfoMap, is what LansaniaInitSucc receives.
                                Map<String,Object> returnCustomInfoMap = new HashMap<>();
                                returnCustomInfoMap.put("puid",puid);
                                returnCustomInfoMap.put("channel",channel);
                                returnCustomInfoMap.put("subChannel",subChannel);
                                returnCustomInfoMap.put("user_group",user_group);
                                returnCustomInfoMap.put("distributor",distributor);
                                returnCustomInfoMap.put("chujia",dbt);
                                returnCustomInfoMap.put("guanjian",gjxw);
                                LManager.LansaniaInitSucc(returnCustomInfoMap);

                                // AdContentReportService.init needs an Application; when the
                                // application context is some other Context type, that service is
                                // skipped.
                                if (context.getApplicationContext() instanceof Application) {
                                    AdContentReportService.getInstance().init((Application) context.getApplicationContext());
                                }


                                // The listener may be null, and only this success path calls it.
                                if (listener != null) {
                                    listener.onFinished();
                                }
                            }

                            @Override
                            public void fail(int code, String msg) {
                                //初始化失败
                                LManager.elog(TAG + "initializeMediationSDK faild code--" + code + "--msg--"+ msg);
                                // The failure path reports to LManager only; the listener is not
                                // called here.
                                LManager.LansaniaInitFailed(msg,code);
                            }
                        });
            }
        });


    }

    /**
     * 转换聚合平台返回的联运平台名字 adNetworkPlatformName
     *
     * @param SourceAdNetworkPlatformName 聚合平台上获取到的信息
     * @return 转换后的 名字
     */
    public static String getMMediationAdNetWork(String SourceAdNetworkPlatformName) {
        if (SourceAdNetworkPlatformName == null) {
            return "unknown";
        }
        switch (SourceAdNetworkPlatformName) {

            case "gdt":
                return "8";
            case "mintegral":
                return "6";
            case "baidu":
                return "22";
            case "pangle":
                return "15";
            case "adMob":
                return "adMob";
            case "ks":
                return "28";
            case "unity":
                return "12";
            default:
                return SourceAdNetworkPlatformName;
        }
    }

    /**
     * 转换聚合平台返回的 ritId
     * "-3" 返回 "无权限"，"-2" 返回 "暂无数据"，null 返回 "unknown"，其余原样返回
     *
     * @param SourceAdNetworkRitId 聚合平台上获取到的 ritId
     * @return 转换后的 ritId
     */
    public static String getMMediationAdPlacementId(String SourceAdNetworkRitId) {
        if (SourceAdNetworkRitId == null) {
            return "unknown";
        }
        // Only these exact strings are replaced; "-1" is not special here and is returned as is,
        // unlike in getMMediationEcpm.
        switch (SourceAdNetworkRitId) {

            case "-3":
                return "无权限";
            case "-2":
                return "暂无数据";
            default:
                return SourceAdNetworkRitId;
        }
    }

    /**
     * ecpm 特殊值处理
     * "-3" 返回 "无权限"，"-2" 返回 "暂无数据"，"-1" 返回 "平台未有填写的预估ecpm价格"，null 返回 "unknown"，其余原样返回
     *
     * @param SourceEcpm 聚合平台上获取到的 ecpm
     * @return 转换后的 ecpm
     */
    public static String getMMediationEcpm(String SourceEcpm) {


        if (SourceEcpm == null) {
            return "unknown";
        }
        switch (SourceEcpm) {

            case "-3":
                return "无权限";
            case "-2":
                return "暂无数据";
            case "-1":
                return "平台未有填写的预估ecpm价格";
            default:
                return SourceEcpm;
        }
    }

}
