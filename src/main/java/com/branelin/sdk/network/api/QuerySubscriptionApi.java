/*
 * Declares a POST call to "querySubscriptionByReceipt", a path unlike the interface name. Its
 * @Body string parameter is named receipt and sits beside the @FieldMap map.
 */
package com.branelin.sdk.network.api;

import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.annotation.Body;
import com.branelin.sdk.network.http.annotation.FieldMap;
import com.branelin.sdk.network.http.annotation.Post;
import com.branelin.sdk.network.model.ApiResult;

import java.util.Map;

public interface QuerySubscriptionApi {

    @Post("querySubscriptionByReceipt")
    Call<ApiResult> request(@FieldMap Map<String, String> params, @Body String receipt);
}
