package com.branelin.sdk.customer;

import com.base.IPublic;

import java.util.Map;

/**
 * Receives the customer-service unread counts (name of the count to number of unread messages)
 * and the deletion of the account from the customer service.
 */
public interface BranelinSDKCustomerUnreadMessageCallback extends IPublic {

    void onUnreadMessageUpdate(Map<String, Integer> unreadMessage);

    void deleteAccountSuccess();
}
