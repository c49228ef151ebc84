package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;

import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.ArrayList;

/**
 * The payment list screen that PaymentListManager opens while ACTIVITY_PAY is set. It is shown as
 * the PaymentListDialog overlay on the calling activity: start shows it loading, refresh fills in
 * the methods and stop takes it down.
 */
public class PaymentListActivity {

    public static void start(Activity activity) {
        PaymentListDialog dialog = PaymentListDialog.getInstance();
        // A list still on screen from an earlier order is taken down before the overlay is built
        // again for this activity.
        dialog.dismiss();
        dialog.initPaymentDialog(activity);
        dialog.show();
    }

    public static void stop() {
        PaymentListDialog.getInstance().dismiss();
    }

    public static void refresh(Context context, BranelinSDKPaymentItemDetails details, String sdkOrderId,
                               ArrayList<BranelinSDKPaymentMethods> list, PaymentListManager.PaymentListAction action) {
        PaymentListDialog.getInstance().refreshDialog(context, sdkOrderId, list, action);
    }
}
