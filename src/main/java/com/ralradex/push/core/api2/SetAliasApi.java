/*
 * Declares the alias-setting endpoint at /v1/setAlias, taking a header map and a string body; the
 * returned HttpCall can be run directly or handed to RetryExecutor.execute for retries.
 */
package com.ralradex.push.core.api2;

import com.ralradex.push.core.api.net.HttpCall;
import com.ralradex.push.core.api.http.annotation.Body;
import com.ralradex.push.core.api.http.annotation.HeaderParam;
import com.ralradex.push.core.api.http.annotation.RequestPath;
import com.ralradex.push.core.net.response.ServerResponse;

import java.util.Map;

public interface SetAliasApi {
    @RequestPath("/v1/setAlias")
    public HttpCall<ServerResponse> setAlias(@HeaderParam Map<String,String> headers,@Body String body);
}
