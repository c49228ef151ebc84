// Stand-in routes of the backend's pay service (/pay/*): the game's catalog, orders, the payment
// params of each pay type, store receipt and vendor payment validation, purchased items and
// consumption. It also serves the H5 pay page and the web cashier the page hands off to (there is
// no Alipay or WeChat app): an H5 order is paid when its cashier is posted to.
package com.branelin.standin;

import com.branelin.standin.StandInServer.Reply;
import com.branelin.standin.StandInServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;


class PayRoutes {

    static void install(StandInServer server) {
        server.route("/pay/getCatalog", request -> new JSONObject().put("items", new JSONArray(server.catalog.values())));
        server.route("/pay/getPaymentMethods", request -> paymentMethods(server, request));
        server.route("/pay/getPaymentParams", request -> paymentParams(server, request));
        server.route("/pay/validateGooglePlayReceipt", request -> validate(server, request));
        server.route("/pay/validateAliPayResult", request -> validateVendor(server, request, "trade_no", "ALI_PAY", "WEB_ALI_PAY"));
        server.route("/pay/validateWechatPayResult", request -> validateVendor(server, request, "transaction_id", "WECHAT_PAY", "WEB_WECHAT_PAY"));
        server.route("/pay/validateVivoPayResult", request -> validateVendor(server, request, "order_number", "VIVO_PAY", null));
        server.route("/pay/h5", request -> h5Page(server, request));
        server.route("/pay/h5/cashier", request -> h5Cashier(server, request));
        server.route("/pay/getPurchasedItems", request -> purchased(server, request));
        server.route("/pay/consume", request -> consume(server, request));
    }

    // A new order for a catalog item, paid through the methods the server offers.
    private static Object paymentMethods(StandInServer server, Request request) throws Exception {
        JSONObject account = server.accountOf(request);
        if (account == null) {
            return StandInServer.fail(5006, "invalid session");
        }
        JSONObject item = server.catalog.get(request.body.optString("item_id"));
        if (item == null) {
            return StandInServer.fail(5201, "no such item");
        }
        String orderId = "GO" + (100000 + server.orders.size() + 1);
        server.orders.put(orderId, new JSONObject().put("game_order_id", orderId).put("account_id", account.getString("account_id"))
                .put("item_id", item.getString("item_id")).put("type", item.getString("type"))
                .put("cp_order_id", request.body.optString("cp_order_id")).put("price", item.getString("price"))
                .put("state", "CREATED"));
        JSONArray methods = new JSONArray();
        for (String type : server.paymentMethods) {
            methods.put(new JSONObject().put("type", type).put("store_item_id", item.getString("item_id")).put("payload", type)
                    .put("price", Math.round(Double.parseDouble(item.getString("price")) * 100)).put("currency", item.getString("currency")));
        }
        return new JSONObject().put("game_order_id", orderId).put("methods", methods);
    }

    private static JSONObject orderOf(StandInServer server, Request request, String orderId) throws Exception {
        JSONObject account = server.accountOf(request);
        JSONObject order = orderId == null ? null : server.orders.get(orderId);
        return account == null || order == null || !order.getString("account_id").equals(account.getString("account_id")) ? null : order;
    }

    private static Object paymentParams(StandInServer server, Request request) throws Exception {
        JSONObject order = orderOf(server, request, request.body.optString("game_order_id"));
        if (order == null) {
            return StandInServer.fail(5205, "no such order");
        }
        String orderId = order.getString("game_order_id");
        String paymentId = "PAY" + orderId.substring(2);
        String type = request.body.optString("payment_method_payload");
        order.put("payment_id", paymentId).put("pay_type", type);
        JSONObject params = new JSONObject().put("payment_id", paymentId).put("developer_payload", orderId)
                .put("callback_url", server.url() + "/pay/callback/" + orderId);
        String amount = request.body.getJSONObject("store_info").optString("price");
        switch (type) {
            case "ALI_PAY":
                String content = new JSONObject().put("out_trade_no", paymentId).put("total_amount", amount)
                        .put("subject", order.getString("item_id")).toString();
                String orderInfo = "app_id=standin&method=alipay.trade.app.pay&biz_content=" + URLEncoder.encode(content, "UTF-8");
                return params.put("order_info", orderInfo + "&sign=" + StandInServer.sha256(orderInfo));
            case "WECHAT_PAY":
                String nonce = StandInServer.sha256(paymentId).substring(0, 16);
                return params.put("appid", "wxstandin").put("partnerid", "1900000001").put("prepayid", "wx" + paymentId)
                        .put("package", "Sign=WXPay").put("noncestr", nonce).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("sign", StandInServer.sha256("wx" + paymentId + nonce));
            case "WEB_ALI_PAY":
            case "WEB_WECHAT_PAY":
                return params.put("mweb_url", server.url() + "/pay/h5?payment_id=" + paymentId).put("referer_domain", server.url());
            case "VIVO_PAY":
                return params.put("app_id", "vivostandin").put("vivo_signature", StandInServer.sha256(paymentId + amount));
            default:
                return params;
        }
    }

    private static JSONObject orderByPayment(StandInServer server, String paymentId) {
        for (JSONObject order : server.orders.values()) {
            if (!paymentId.isEmpty() && paymentId.equals(order.optString("payment_id"))) {
                return order;
            }
        }
        return null;
    }

    // The H5 pay page: it sends the browser on to the pay app, which opens the web cashier.
    private static Object h5Page(StandInServer server, Request request) throws Exception {
        JSONObject order = orderByPayment(server, request.query.getOrDefault("payment_id", ""));
        if (order == null || !server.url().equals(request.header("Referer"))) {
            return new Reply(403, "no such payment".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        String cashier = URLEncoder.encode(server.url() + "/pay/h5/cashier?payment_id=" + order.getString("payment_id"), "UTF-8");
        String app = "WEB_WECHAT_PAY".equals(order.optString("pay_type"))
                ? "weixin://wap/pay?url=" + cashier : "alipays://platformapi/startapp?appId=20000067&url=" + cashier;
        String page = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + app + "\"></head><body></body></html>";
        return new Reply(200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // The web cashier: the user pays the order there, and the vendor's trade number is kept.
    private static Object h5Cashier(StandInServer server, Request request) throws Exception {
        JSONObject order = orderByPayment(server, request.query.getOrDefault("payment_id", ""));
        if (order == null) {
            return new Reply(404, "no such payment".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        order.put("vendor_trade_no", "H5" + order.getString("payment_id"));
        return new Reply(200, "paid".getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    // A vendor payment names the order by its payment id. An app payment (appType) carries the
    // vendor's trade number when the vendor gives one (WeChat answers with none); an H5 payment
    // (webType) is paid only if its cashier was.
    private static Object validateVendor(StandInServer server, Request request, String tradeKey, String appType, String webType) throws Exception {
        JSONObject byPayment = orderByPayment(server, request.body.optString("payment_id"));
        JSONObject order = byPayment == null ? null : orderOf(server, request, byPayment.getString("game_order_id"));
        String trade = request.body.optString(tradeKey);
        boolean paid = order != null && (order.optString("pay_type").equals(appType)
                ? !trade.isEmpty() || "WECHAT_PAY".equals(appType)
                : order.optString("pay_type").equals(webType) && order.has("vendor_trade_no"));
        if (!paid) {
            return StandInServer.fail(5210, "payment not paid");
        }
        paid(server, order.put("vendor_trade_no", trade.isEmpty() ? order.optString("vendor_trade_no") : trade));
        return new JSONObject().put("game_order_id", order.getString("game_order_id"));
    }

    private static void paid(StandInServer server, JSONObject order) throws Exception {
        if (!"PAID".equals(order.getString("state"))) {
            order.put("state", "PAID").put("consume_state", 0).put("purchase_date", System.currentTimeMillis());
            JSONObject account = server.accounts.get(order.getString("account_id"));
            account.put("paid_month", account.optInt("paid_month") + (int) Math.round(Double.parseDouble(order.getString("price"))));
        }
    }

    // The receipt names the order by its developer payload; it must be the order's item.
    private static Object validate(StandInServer server, Request request) throws Exception {
        JSONObject purchase = new JSONObject(request.body.optString("purchase_data", "{}"));
        JSONObject order = orderOf(server, request, purchase.optString("obfuscatedAccountId", null));
        if (order == null || request.body.optString("data_signature").isEmpty()
                || !order.getString("item_id").equals(purchase.optString("productId"))) {
            return StandInServer.fail(5210, "receipt rejected");
        }
        if (!"PAID".equals(order.getString("state"))) {
            order.put("purchase_token", purchase.optString("purchaseToken"));
        }
        paid(server, order);
        return new JSONObject().put("game_order_id", order.getString("game_order_id"));
    }

    private static Object purchased(StandInServer server, Request request) throws Exception {
        JSONObject account = server.accountOf(request);
        if (account == null) {
            return StandInServer.fail(5006, "invalid session");
        }
        JSONArray items = new JSONArray();
        JSONArray subscriptions = new JSONArray();
        for (JSONObject order : server.orders.values()) {
            if (!order.getString("account_id").equals(account.getString("account_id")) || !"PAID".equals(order.getString("state"))) {
                continue;
            }
            if ("1".equals(order.getString("type"))) {
                items.put(new JSONObject().put("item_id", order.getString("item_id")).put("game_order_id", order.getString("game_order_id"))
                        .put("cp_order_id", order.getString("cp_order_id")).put("purchase_date", order.getLong("purchase_date"))
                        .put("consume_date", order.optLong("consume_date")).put("consume_state", order.getInt("consume_state")));
            } else {
                long start = order.getLong("purchase_date");
                subscriptions.put(new JSONObject().put("item_id", order.getString("item_id")).put("game_order_id", order.getString("game_order_id"))
                        .put("valid_time", start).put("invalid_time", start + 30L * 24 * 3600 * 1000)
                        .put("state", System.currentTimeMillis() < start + 30L * 24 * 3600 * 1000 ? 1 : 0));
            }
        }
        return new JSONObject().put("items", items).put("subscriptions", subscriptions);
    }

    private static Object consume(StandInServer server, Request request) throws Exception {
        if (server.consumeBusy.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            return StandInServer.fail(1022, "system busy");
        }
        JSONObject order = orderOf(server, request, request.body.optString("game_order_id"));
        if (order == null || !"PAID".equals(order.getString("state")) || !"1".equals(order.getString("type"))) {
            return StandInServer.fail(5007, "nothing to consume");
        }
        if (order.getInt("consume_state") == 0) {
            order.put("consume_state", 1).put("consume_date", System.currentTimeMillis());
        }
        return new JSONObject().put("game_order_id", order.getString("game_order_id"));
    }
}
