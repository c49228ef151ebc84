/*
 * Runs the first stage of a purchase: it shows a loading picker and asks the server for the
 * available payment methods. It then either fills the picker or goes straight to the single Google
 * Play method. The static ACTIVITY_PAY flag picks PaymentListActivity or the overlay
 * PaymentListDialog for each display step. Results go back through the PaymentListAction given to
 * showPaymentListUI, kept in a field with the server's order ID so refreshListUI can pass both to
 * the picker.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;

import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentMethods;
import com.branelin.sdk.purchase.BranelinSDKPaymentConfig;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.special_popup.BasePopup;
import com.branelin.util.NetworkUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentListManager {
    private String sdkOrderId;
    private PaymentListAction action;

    /**
     * A mutable global read on each display step; changing it between showing and refreshing would
     * send the refresh to the other UI.
     */
    public static boolean ACTIVITY_PAY = true;

    private PaymentListManager(){}

    private static class Instance {
        static PaymentListManager instance = new PaymentListManager();
    }

    public static PaymentListManager getInstance() {
        return Instance.instance;
    }

    public void initPaymentList(Context context) {
        PaymentListDialog.getInstance().initPaymentDialog(context);
    }

    public void showPaymentListUI(final Activity activity, final String distributor, final BranelinSDKPaymentItemDetails details,
                                  final BranelinSDKPaymentInfo paymentInfo, final PaymentListAction action) {
        this.action = action;

        // Without a network no request is sent. The hint's dismiss listener calls this method
        // again with the same arguments, so the user can retry until connected.
        if (!NetworkUtil2.isNetworkAvailable(activity)) {
            String mainContent = activity.getResources().getString(R.string.mobile_payment_retry_title);
            String btnText = activity.getResources().getString(R.string.mobile_payment_retry_btn_text);
            new PaymentCommonHintPopup(activity, mainContent, btnText, new BasePopup.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showPaymentListUI(activity, distributor, details, paymentInfo, action);
                }
            }).show();
            return;
        }

        if(!ACTIVITY_PAY) {
            PaymentListDialog.getInstance().show();
        } else {
           PaymentListActivity.start(activity);
        }

        // Read from preferences with a default of 0 and sent as the last argument of the request.
        int totalCount = PreferencesUtil.getInt(activity, "user_total_login_count", 0);

        // The price must parse as a long and details.getType() as an int. Otherwise a
        // NumberFormatException is thrown after the loading UI is already up and before any
        // request is made.
        CmdPurchaseGetPaymentMethods cmdGetPaymentMethods = new CmdPurchaseGetPaymentMethods();
        cmdGetPaymentMethods.getPaymentMethods(
                new CmdPurchaseGetPaymentMethods.GetPaymentMethodsListener() {
                    @Override
                    public void onSucceed(final String sdkOrderId, final BranelinSDKPaymentConfig config) {
                        // Stored before switching threads so refreshListUI, which runs on the main
                        // thread, hands this order ID to the picker.
                        PaymentListManager.this.sdkOrderId = sdkOrderId;
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                action.getPaymentList(true, null);

                                // With exactly one method and the GOOGLE_PLAY distributor, the
                                // picker is closed and that method is chosen at once; any other
                                // case shows the full list. distributor must not be null here.
                                if(config.getMethodsList().size() == 1 && distributor.equals("GOOGLE_PLAY")) {
                                    PaymentListActivity.stop();
                                    action.onItemClick(sdkOrderId, (BranelinSDKPaymentMethods) config.getMethodsList().get(0));
                                } else {
                                    refreshListUI(activity, details, config.getMethodsList());
                                }

                                // Saved so PaymentGuideManager can later decide on its guide
                                // popup.
                                PaymentGuideManager.getInstance().setGuideInfo(config.getGuideInfo());
                            }
                        });

                        BranelinSDKEvents.logSDKInfo("SDK_getPaymentMethodsSuc", new HashMap<String, String>(){{
                            put("gameOrderID", sdkOrderId);
                        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                    }
                    @Override
                    public void onFail(final BranelinSDKError error) {
                        LogUtil.e("get payment list fail:" + error.toString());
                        // The loading UI closes at once, and the hint popup is then built on the
                        // main thread.
                        PaymentListDialog.getInstance().dismiss();
                        PaymentListActivity.stop();

                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                String mainContent;
                                String btnText;
                                final boolean isNetworkError;
                                // Only this exact client message counts as a network failure, and
                                // its popup retries the whole flow on dismiss. Every other error
                                // shows the configuration message and then reports
                                // getPaymentList(false, error).
                                if ("purchaseGetPaymentMethodsNetworkError".equals(error.getClientMessage())) {
                                    mainContent = activity.getResources().getString(R.string.mobile_payment_retry_title);
                                    btnText = activity.getResources().getString(R.string.mobile_payment_retry_btn_text);
                                    isNetworkError = true;
                                }else {
                                    mainContent = activity.getResources().getString(R.string.mobile_payment_config_error_title);
                                    btnText = activity.getResources().getString(R.string.mobile_payment_config_error_btn_text);
                                    isNetworkError = false;
                                }

                                new PaymentCommonHintPopup(activity, mainContent, btnText, new BasePopup.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        if (isNetworkError) {
                                            showPaymentListUI(activity, distributor, details, paymentInfo, action);
                                        }else {
                                            action.getPaymentList(false, error);
                                        }
                                    }
                                }).show();
                            }
                        });

                        BranelinSDKEvents.logSDKError("SDK_getPaymentMethodsFailed", new HashMap<String, String>(){{
                            put("itemID", paymentInfo.getItemID());
                        }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                    }
                },
                paymentInfo.getSdkOrderID(),
                paymentInfo.getCpOrderID(),
                paymentInfo.getItemID(),
                Long.parseLong(paymentInfo.getPrice()),
                paymentInfo.getCurrency(),
                Integer.parseInt(details.getType()),
                paymentInfo.getCharacterName(),
                paymentInfo.getCharacterID(),
                paymentInfo.getServerID(),
                paymentInfo.getServerName(),
                paymentInfo.getCpExtraData(),
                paymentInfo.getLevel(),
                totalCount
        );

        // Logged once the request call has been issued.
        BranelinSDKEvents.logSDKInfo("SDK_startGetPaymentMethodsNetwork", new HashMap<String, String>(){{
            put("itemID", paymentInfo.getItemID());
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    private void refreshListUI(final Context context, final BranelinSDKPaymentItemDetails details, List<BranelinSDKPaymentMethods> list) {
        if (ACTIVITY_PAY) {
            // The cast needs the list to really be an ArrayList; any other List implementation
            // throws ClassCastException.
            PaymentListActivity.refresh(context, details, sdkOrderId, (ArrayList<BranelinSDKPaymentMethods>) list, action);
        } else {
            PaymentListDialog.getInstance().refreshDialog(context, sdkOrderId, list, action);
        }
    }

    /**
     * Converts dp to whole pixels, rounding to nearest: 90 dp at density 2.75 is 247.5, and adding
     * 0.5 before truncating gives 248.
     */
    static int dp2px(final Context context, final float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Within this class, getPaymentList receives true with a null error once methods load, and
     * false with the error after a configuration failure. onCancel is never called here.
     */
    public interface PaymentListAction {
        void getPaymentList(boolean state, BranelinSDKError error);
        void onItemClick(String sdkOrderId, BranelinSDKPaymentMethods methods);
        void onCancel(BranelinSDKError error);
    }
}
