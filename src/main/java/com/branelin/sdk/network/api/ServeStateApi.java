/*
 * Declares a POST call to "serveState". Its @FieldMap map is named paramsMap and its @Body string
 * is named bodyJson, returning Call<ApiResult>.
 */
package com.branelin.sdk.network.api;

import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.annotation.Body;
import com.branelin.sdk.network.http.annotation.FieldMap;
import com.branelin.sdk.network.http.annotation.Post;
import com.branelin.sdk.network.model.ApiResult;

import java.util.Map;

public interface ServeStateApi {

    @Post("serveState")
    Call<ApiResult> request(@FieldMap Map<String, String> paramsMap, @Body String bodyJson);
}
