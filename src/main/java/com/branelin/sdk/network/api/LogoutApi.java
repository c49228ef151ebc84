/*
 * Declares a POST call to "logout" taking only a @FieldMap string map and returning
 * Call<ApiResult>.
 */
package com.branelin.sdk.network.api;

import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.annotation.FieldMap;
import com.branelin.sdk.network.http.annotation.Post;
import com.branelin.sdk.network.model.ApiResult;

import java.util.Map;

public interface LogoutApi {
    @Post("logout")
    Call<ApiResult> request(@FieldMap Map<String, String> params);
}
