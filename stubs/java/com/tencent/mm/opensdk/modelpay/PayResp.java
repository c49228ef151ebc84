// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): only the members this SDK calls.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;
}
