/*
 * Declares a GET call, not a POST, to "init". It takes only a @FieldMap string map and returns
 * Call<ApiResult>.
 */
package com.branelin.sdk.network.api;

import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.annotation.FieldMap;
import com.branelin.sdk.network.http.annotation.Get;
import com.branelin.sdk.network.model.ApiResult;

import java.util.Map;

public interface InitApi {
    @Get("init")
    Call<ApiResult> request(@FieldMap Map<String, String> params);
}
