/*
 * Declares one POST call to "emailAuthCode/send". It pairs a @FieldMap string map with a @Body
 * string and yields a Call of ApiResult.
 */
package com.branelin.sdk.network.api;

import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.annotation.Body;
import com.branelin.sdk.network.http.annotation.FieldMap;
import com.branelin.sdk.network.http.annotation.Post;
import com.branelin.sdk.network.model.ApiResult;

import java.util.Map;

public interface EmailAuthCodeSendApi {

    @Post("emailAuthCode/send")
    Call<ApiResult> request(@FieldMap Map<String, String> params, @Body String body);
}
