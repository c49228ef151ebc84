package com.branelin.sdk.realname;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKFetchPaidAmountCallback extends IPublic {

    /**
     * Fail to fetch the paid amount
     *
     * @param e The failed reason for fetching paid amount
     */
    void onFail(BranelinSDKError e);

    /**
     * Success to fetch the total amount of payment
     *
     * @param amountInfo The total amount of payment
     */
    void onSuccess(BranelinSDKRealnamePaidAmountInfo amountInfo);
}
