/*
 * Declares a GET call to "token/verify". It takes a @FieldMap string map and a token string passed
 * through @Query under the name "token".
 */
package com.branelin.sdk.network.api;

import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.annotation.FieldMap;
import com.branelin.sdk.network.http.annotation.Get;
import com.branelin.sdk.network.http.annotation.Query;
import com.branelin.sdk.network.model.ApiResult;

import java.util.Map;

public interface TokenVerifyApi {

    @Get("token/verify")
    Call<ApiResult> request(@FieldMap Map<String, String> params, @Query("token") String token);
}
