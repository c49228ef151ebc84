package com.ralradex.push.core.api.net.converter.json;

import com.branelin.sdk.network.model.ApiResult;
import com.ralradex.push.core.net.response.ResponseStatus;
import com.ralradex.push.core.net.response.ServerResponse;

import java.lang.reflect.Type;

/**
 * The SDK's reply converter with the push reply type added: a ServerResponse is read from the same
 * wire shape {"state":{"code":0,"msg":".."},"data":<json>} as ApiResult, data kept as JSON text.
 */
public class JsonConverterFactory extends com.branelin.sdk.net.http.converter.json.JsonConverterFactory {

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Object convert(Type type, String text) {
        if (type != ServerResponse.class) {
            return super.convert(type, text);
        }
        ApiResult result = (ApiResult) super.convert(ApiResult.class, text);
        ResponseStatus status = new ResponseStatus();
        status.setCode(result.getStatus().getCode());
        status.setMsg(result.getStatus().getMessage());
        ServerResponse response = new ServerResponse();
        response.setStatus(status);
        if (result.getData() != null) {
            response.setData(result.getData());
        }
        return response;
    }
}
