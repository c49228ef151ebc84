/*
 * Declares a POST call to "invitee/list" that takes only a @FieldMap string map, without a body,
 * and returns Call<ApiResult>.
 */
package com.branelin.sdk.network.api;

import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.annotation.FieldMap;
import com.branelin.sdk.network.http.annotation.Post;
import com.branelin.sdk.network.model.ApiResult;

import java.util.Map;

public interface InviteeListApi {

    @Post("invitee/list")
    Call<ApiResult> request(@FieldMap Map<String, String> params);
}
