// Stand-in for the OPPO game union SDK (com.nearme.game.sdk): only the members this SDK calls.
// Login completes at once for an OPPO user built from the app secret given to init (its ssoid),
// or fails as a user cancel when a test sets cancelLogin; role reports succeed (the last is kept in
// lastRoleReport); exit confirms.
// A payment ends unpaid (user cancelled) unless a test sets payPaid; its answer comes on the main looper.
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;

public class GameCenterSDK {
    public static boolean cancelLogin = false;
    public static boolean payPaid = false;
    public static ReportUserGameInfoParam lastRoleReport;

    private static final GameCenterSDK instance = new GameCenterSDK();

    private String appSecret;
    private boolean loggedIn = false;

    public static void init(String appSecret, Context context) {
        instance.appSecret = appSecret;
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    public void doLogin(Context context, ApiCallback callback) {
        if (cancelLogin) {
            callback.onFailure("login cancelled", -1);
            return;
        }
        loggedIn = true;
        callback.onSuccess("login success");
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        if (!loggedIn) {
            callback.onFailure("not logged in", -1);
            return;
        }
        String ssoid = String.valueOf(Math.abs(String.valueOf(appSecret).hashCode()));
        callback.onSuccess("{\"token\":\"oppo-token/" + ssoid + "\",\"ssoid\":\"" + ssoid + "\"}");
    }

    public void doReportUserGameInfoData(ReportUserGameInfoParam param, ApiCallback callback) {
        lastRoleReport = param;
        callback.onSuccess("success");
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        callback.exitGame();
    }

    public void doPay(Activity activity, PayInfo payInfo, final ApiCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!payPaid) {
                    callback.onFailure("pay cancelled", -1);
                    return;
                }
                callback.onSuccess("pay success");
            }
        });
    }
}
