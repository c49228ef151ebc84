package com.branelin.attribute;

/**
 * Result of SEAttributeSDK.start: the decrypted attribution data, or the error.
 */
public interface RequestCallBack {

    void attributeDataSuccess(String data);

    void attributeDataFailure(BranelinAttributeError error);
}
