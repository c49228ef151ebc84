/*
 * Deprecated callback for ID card verification: an error, or success with no data.
 */
package com.branelin.sdk.addiction;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

@Deprecated
public interface BranelinSDKVerifyIdCardCallback extends IPublic {
    void onFail(BranelinSDKError e);

    void onSuccess();
}
