/*
 * Declares a POST call to "inviteCode/create" whose only parameter is a @FieldMap string map named
 * nullParams, with no body argument.
 */
package com.branelin.sdk.network.api;

import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.annotation.FieldMap;
import com.branelin.sdk.network.http.annotation.Post;
import com.branelin.sdk.network.model.ApiResult;

import java.util.Map;

public interface InviteCodeCreateApi {

    @Post("inviteCode/create")
    Call<ApiResult> request(@FieldMap Map<String, String> nullParams);
}
