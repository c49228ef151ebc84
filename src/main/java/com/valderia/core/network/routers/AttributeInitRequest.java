package com.valderia.core.network.routers;

import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.annotation.FieldMap;
import com.branelin.sdk.network.http.annotation.Post;
import com.branelin.sdk.network.model.ApiResult;

import java.util.Map;

/**
 * First attribution of an install: params os, pn, puid; data {"secret": ..}.
 */
public interface AttributeInitRequest {

    @Post("attribute/init")
    Call<ApiResult> init(@FieldMap Map<String, String> params);
}
