// Stand-in for ByteDance AppLog's GameReportHelper: the game events the SDK reports, dropped.
package com.bytedance.applog;

/**
 * Each method has an empty body, so calls have no effect and nothing is recorded, unlike AppLog's
 * helper, which records the event.
 */
public class GameReportHelper {

    public static void onEventRegister(String method, boolean success) {
    }

    public static void onEventLogin(String method, boolean success) {
    }

    public static void onEventAccessAccount(String appName, boolean success) {
    }

    public static void onEventCreateGameRole(String roleName) {
    }

    public static void onEventAccessPaymentChannel(String payChannel, boolean success) {
    }

    public static void onEventCheckOut(String orderID, String productID, String productName, int productCount,
                                       boolean isVirtualCurrency, String virtualCurrencyAmount, String currencyType,
                                       boolean isSuccess, int amount) {
    }

    public static void onEventPurchase(String orderID, String productID, String productName, int count,
                                       String currencyType, String payChannel, boolean isVirtualCurrency, int amount) {
    }

    public static void onEventAddCart(String productID, String productName, String productCat, int productCount,
                                      boolean isVirtualCurrency) {
    }

    public static void onEventAddToFavorite(String productID, String productName, String productCat, int productCount,
                                            boolean isVirtualCurrency) {
    }

    public static void onEventQuest(String questID, String questType, String questName, int questNo,
                                    boolean isFinished, String rewardType) {
    }

    public static void onEventUpdateLevel(int level) {
    }
}
