/*
 * A deprecated interface with the same POST path, "identifyQuery", and the same single @FieldMap
 * map parameter as IdentifyQueryApi.
 */
package com.branelin.sdk.network.api;

import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.annotation.FieldMap;
import com.branelin.sdk.network.http.annotation.Post;
import com.branelin.sdk.network.model.ApiResult;

import java.util.Map;

@Deprecated
public interface IdentifyQueryDeprecatedApi {

    @Post("identifyQuery")
    Call<ApiResult> request(@FieldMap Map<String, String> params);
}
