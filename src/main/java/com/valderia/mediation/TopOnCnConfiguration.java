/*
 * Connects the shared mediation setup to the TopOn ATSDK. initializeMediationSDK sets LManager
 * state and reads appId and extra_appKey from params. It waits for UserInfoForSegment.init's
 * callback before calling initSdk, so the segment values are read only after that init reports
 * back. initSdk hands a custom map of those values to ATSDK before ATSDK.init, notifies the
 * caller, and then reports success and starts ad content reporting. uploadUserInfo re-runs the
 * segment init and rebuilds the same map, refreshing ATSDK's custom map and sending it as an
 * analytics event.
 */
package com.valderia.mediation;

import android.app.Application;
import android.content.Context;

import com.anythink.core.api.ATSDK;
import com.valderia.ads.common.BaseMediationConfiguration;
import com.valderia.ads.common.LManager;
import com.valderia.ads.common.UserInfoForSegment;
import com.valderia.ads.report.AdContentReportService;
import com.valderia.core.func.analysis.JMData;

import java.util.HashMap;
import java.util.Map;

public class TopOnCnConfiguration extends BaseMediationConfiguration{

    @Override
    public void initializeMediationSDK(Context context, Map<String, String> params, OnMediationInitialListener listener) {
        LManager.mediationType = "topon";
        LManager.LansaniaInit();
        ATSDK.setNetworkLogDebug(false);
        String appId = params.get("appId");
        String extra_appKey = params.get("extra_appKey");
        LManager.ilog(TopOnCnConfiguration.class.getSimpleName() + "---appId:" + appId + "---extraAppKey:" + extra_appKey);

        UserInfoForSegment.init(context, () -> {
            initSdk(context, appId, extra_appKey, listener);
        });
    }

    private static void initSdk(Context context, String appId, String extra_appKey, OnMediationInitialListener listener) {

            // The custom map is handed to ATSDK before ATSDK.init is called. reportUserInfo builds
            // the same keys, so a key added here needs adding there too.
            Map<String, Object> custom_params = new HashMap<>();
            custom_params.put("age", "unknow");
            custom_params.put("gender", "unknow");
            custom_params.put("user_id", UserInfoForSegment.getPuid());
            custom_params.put("channel", UserInfoForSegment.getChannel());
            custom_params.put("sub_channel", UserInfoForSegment.getSubChannel());
            custom_params.put("user_group", UserInfoForSegment.getUser_group());
            custom_params.put("distributor", UserInfoForSegment.getDistributor());
            custom_params.put("chujia", UserInfoForSegment.getDbt());
            custom_params.put("guanjian", UserInfoForSegment.getGjxw());
            ATSDK.initCustomMap(custom_params);

            ATSDK.init(context, appId, extra_appKey);

            // The listener is notified as soon as ATSDK.init returns, before LManager logs success
            // and before the report service is set up.
            listener.onFinished();
        LManager.LansaniaInitSucc(custom_params);

        // The report service needs an Application, so it is set up only when the application
        // context is one; otherwise it is skipped without notice.
        if (context.getApplicationContext() instanceof Application) {
            AdContentReportService.getInstance().init((Application) context.getApplicationContext());
        }
    }

    @Override
    public void uploadUserInfo(Context context) {
        LManager.ilog("更新流量分组");
        // Each call re-runs the segment init, and the map is rebuilt only inside its callback.
        UserInfoForSegment.init(context, () -> {
            reportUserInfo();
        });
    }

    /**
     * Builds the same keys as initSdk plus mediationType. It only refreshes the custom map and
     * logs a "uploadUserInfo" event through JMData; ATSDK.init is not called again.
     */
    private static void reportUserInfo() {
        Map<String, Object> custom_params = new HashMap<>();
        custom_params.put("age", "unknow");
        custom_params.put("gender", "unknow");
        custom_params.put("user_id", UserInfoForSegment.getPuid());
        custom_params.put("channel", UserInfoForSegment.getChannel());
        custom_params.put("sub_channel", UserInfoForSegment.getSubChannel());
        custom_params.put("user_group", UserInfoForSegment.getUser_group());
        custom_params.put("distributor", UserInfoForSegment.getDistributor());
        custom_params.put("chujia", UserInfoForSegment.getDbt());
        custom_params.put("guanjian", UserInfoForSegment.getGjxw());
        custom_params.put("mediationType", "topon");
        ATSDK.initCustomMap(custom_params);
        JMData.onEvent("uploadUserInfo",custom_params);

    }
}
