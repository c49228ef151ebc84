/*
 * Declares a POST call to "identifyQuery" that takes only a @FieldMap string map, with no body,
 * returning Call<ApiResult>.
 */
package com.branelin.sdk.network.api;

import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.annotation.FieldMap;
import com.branelin.sdk.network.http.annotation.Post;
import com.branelin.sdk.network.model.ApiResult;

import java.util.Map;

public interface IdentifyQueryApi {

    @Post("identifyQuery")
    Call<ApiResult> request(@FieldMap Map<String, String> params);
}
