// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): only the members this SDK calls.
// There is no WeChat app: an auth request is answered at once by starting the app's
// <package>.wxapi.WXEntryActivity with the reply, as WeChat does, carrying a code built from the
// app id and the request state, or a user cancel when a test sets cancelAuth. A pay request is
// answered the same way through <package>.wxapi.WXPayEntryActivity: unpaid (user cancelled) unless a
// test sets payPaid.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    public static boolean cancelAuth = false;
    public static boolean payPaid = false;

    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    private static int authCount = 0;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context, appId);
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub, while the WeChat OpenSDK checks whether the WeChat app is
            // really installed.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof PayReq) {
                Intent reply = new Intent();
                reply.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                reply.putExtra(EXTRA_ERR_CODE, payPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
                reply.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                if (!(context instanceof Activity)) {
                    reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(reply);
                return true;
            }
            if (!(req instanceof SendAuth.Req)) {
                // Requests other than pay and auth are dropped here yet reported as sent, while
                // the OpenSDK passes them on to WeChat.
                return true;
            }
            SendAuth.Req auth = (SendAuth.Req) req;
            Intent reply = new Intent();
            reply.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            if (cancelAuth) {
                reply.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                reply.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                reply.putExtra(EXTRA_CODE, "wxcode-" + appId + "-" + (++authCount));
            }
            reply.putExtra(EXTRA_STATE, auth.state);
            if (!(context instanceof Activity)) {
                reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(reply);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            if (intent.hasExtra(EXTRA_PREPAY_ID)) {
                PayResp pay = new PayResp();
                pay.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                handler.onResp(pay);
                return true;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
