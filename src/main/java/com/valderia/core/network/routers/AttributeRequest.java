package com.valderia.core.network.routers;

import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.annotation.Body;
import com.branelin.sdk.network.http.annotation.FieldMap;
import com.branelin.sdk.network.http.annotation.Post;
import com.branelin.sdk.network.model.ApiResult;

import java.util.Map;

/**
 * The attribution itself: params os, pn, puid; body {"encrypt_data": ..}; data the encrypted result.
 */
public interface AttributeRequest {

    @Post("attribute/attribute")
    Call<ApiResult> attribute(@FieldMap Map<String, String> params, @Body String body);
}
