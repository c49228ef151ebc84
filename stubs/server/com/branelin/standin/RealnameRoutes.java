// Stand-in routes of the backend's play-time prevention service (addictionPrevent/*): real-name
// verification against the id card's own check digit and birthday, online time, monthly payments.
package com.branelin.standin;

import com.branelin.standin.StandInServer.Request;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

class RealnameRoutes {

    /** A minor's daily play time, in ms, after which the heartbeat reports ADDICTION_PREVENT. */
    static long minorLimitMillis = 90 * 60 * 1000L;

    static void install(StandInServer server) {
        server.route("/addictionPrevent/idCardIdentify", request -> identify(server, request));
        server.route("/addictionPrevent/identifyQuery", request -> query(server, request));
        server.route("/addictionPrevent/heartBeat", request -> heartBeat(server, request));
        server.route("/addictionPrevent/paidAmountQuery", request -> paidAmount(server, request));
    }

    /** The birthday an 18-digit id card number holds, or null when its check digit is wrong. */
    static String birthdayOf(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return null;
        }
        try {
            return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).toString();
        } catch (Exception e) {
            return null;
        }
    }

    static int ageOf(JSONObject account) {
        String birthday = account.optString("birthday");
        return birthday.isEmpty() ? -1 : Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
    }

    private static Object identify(StandInServer server, Request request) throws Exception {
        JSONObject account = server.accountOf(request);
        if (account == null) {
            return StandInServer.fail(1002, "invalid session");
        }
        String id = request.body.optString("id_card_num");
        String birthday = birthdayOf(id);
        if (birthday == null || request.body.optString("real_name").trim().isEmpty()) {
            return StandInServer.fail(5034, "id card illegal");
        }
        for (JSONObject other : server.accounts.values()) {
            if (other != account && id.equalsIgnoreCase(other.optString("id_card"))) {
                return new StandInServer.Reply(200, new JSONObject().put("state", new JSONObject().put("code", 5031).put("msg", "id card exists"))
                        .put("data", new JSONObject().put("birthday", birthday)).toString());
            }
        }
        account.put("id_card", id).put("birthday", birthday);
        return new JSONObject().put("birthday", birthday);
    }

    private static Object query(StandInServer server, Request request) throws Exception {
        JSONObject account = server.accountOf(request);
        if (account == null) {
            return StandInServer.fail(1002, "invalid session");
        }
        if (!account.has("birthday")) {
            return StandInServer.fail(5024, "not authenticated");
        }
        return new JSONObject().put("birthday", account.getString("birthday"));
    }

    private static Object heartBeat(StandInServer server, Request request) throws Exception {
        JSONObject account = server.accountOf(request);
        if (account == null) {
            return StandInServer.fail(1002, "invalid session");
        }
        long total = account.optLong("online_ms") + Math.max(0, request.body.optLong("accumulate"));
        account.put("online_ms", total);
        int age = ageOf(account);
        boolean limited = age < 18 && total >= minorLimitMillis;
        return new JSONObject().put("total_time", total).put("total_time_idcard", total)
                .put("status", limited ? "ADDICTION_PREVENT" : "NORMAL");
    }

    private static Object paidAmount(StandInServer server, Request request) throws Exception {
        JSONObject account = server.accountOf(request);
        if (account == null) {
            return StandInServer.fail(1002, "invalid session");
        }
        int amount = request.body.optInt("amount");
        int month = account.optInt("paid_month");
        int age = ageOf(account);
        String status = "NORMAL";
        if (age >= 0 && age < 8) {
            status = "FORBIDDEN_USER_UNDER_EIGHT";
        } else if (age >= 8 && age < 18) {
            int once = age < 16 ? 50 : 100;
            int total = age < 16 ? 200 : 400;
            status = amount > once ? "FORBIDDEN_ONCE_EXCEED_LIMIT" : month + amount > total ? "FORBIDDEN_AMOUNT_EXCEED_LIMIT" : "NORMAL";
        }
        return new JSONObject().put("amount", month).put("status", status);
    }
}
