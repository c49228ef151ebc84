/*
 * Declares one POST call to "validateVivoPayResult". It passes a @FieldMap string map together
 * with a @Body string and returns Call<ApiResult>.
 */
package com.branelin.sdk.network.api;

import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.annotation.Body;
import com.branelin.sdk.network.http.annotation.FieldMap;
import com.branelin.sdk.network.http.annotation.Post;
import com.branelin.sdk.network.model.ApiResult;

import java.util.Map;

public interface ValidateVivoPayResultApi {

    @Post("validateVivoPayResult")
    Call<ApiResult> request(@FieldMap Map<String, String> params, @Body String body);
}
