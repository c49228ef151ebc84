/*
 * Converts a reply body to the type an API method returns. Only ApiResult is parsed. Every other
 * type gets the raw text back.
 */
package com.branelin.sdk.net.http.converter.json;

import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.ResultStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * Turns a reply body into the type an API method returns: ApiResult from the wire shape
 * {"state":{"code":0,"msg":".."},"data":<json>}, with data kept as JSON text; String as it is.
 */
public class JsonConverterFactory {

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    public Object convert(Type type, String text) {
        // Type matching is by identity, so any type other than ApiResult, including String, gets
        // the text unchanged.
        if (type != ApiResult.class) {
            return text;
        }
        ApiResult result = new ApiResult();
        ResultStatus status = new ResultStatus();
        result.setStatus(status);
        try {
            JSONObject object = new JSONObject(text);
            // The key "state" is read if present, otherwise "status". A non-object "state" yields
            // null with no fallback to "status".
            JSONObject state = object.has("state") ? object.optJSONObject("state") : object.optJSONObject("status");
            if (state != null) {
                // A status without a code gets -1, which counts as a code like any other.
                status.setCode(state.optInt("code", -1));
                // "msg" is preferred over "message". When both are missing, optString returns "".
                status.setMessage(state.has("msg") ? state.optString("msg") : state.optString("message"));
            }
            Object data = object.opt("data");
            // An absent or JSON-null data leaves data unset. Object or array data is kept as its
            // JSON text, for example {"items":[]}.
            if (data != null && data != JSONObject.NULL) {
                result.setData(data.toString());
            }
        } catch (JSONException e) {
            // A body that isn't JSON keeps its text as the status message, and the code stays at
            // ResultStatus's default.
            status.setMessage(text);
        }
        return result;
    }
}
