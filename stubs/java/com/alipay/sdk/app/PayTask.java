// Stand-in for the Alipay app-pay SDK (com.alipay.sdk.app): only the members this SDK calls.
// There is no Alipay app: payV2 answers at once, unpaid (user cancelled, status 6001) unless a test
// sets payPaid; then it answers paid (9000) with the order's out_trade_no from the order info and a
// trade number of its own.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static boolean payPaid = false;

    private static int tradeCount = 0;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!payPaid) {
            result.put("resultStatus", "6001");
            result.put("memo", "user cancelled");
            result.put("result", "");
            return result;
        }
        try {
            JSONObject content = new JSONObject(Uri.parse("alipay://pay?" + orderInfo).getQueryParameter("biz_content"));
            JSONObject response = new JSONObject().put("code", "10000").put("msg", "Success")
                    .put("out_trade_no", content.optString("out_trade_no"))
                    .put("trade_no", "2026" + (1000000 + ++tradeCount))
                    .put("total_amount", content.optString("total_amount"));
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException | NullPointerException e) {
            result.put("resultStatus", "4000");
            result.put("memo", "order info rejected");
            result.put("result", "");
        }
        return result;
    }
}
